package com.lorririx.smart.core;

import android.content.Context;
import android.view.Surface;
import com.lorririx.smart.play.soft.PlayerInterface;
import com.lorririx.smart.utils.*;

/** TEMPORARY SKELETON */
public class PlayCorehUtil {
	public PlayCorehUtil(Context context) {}
	public int OpenPlugSub(String path) { return 0; }
	public void disablSub() {  }
	public int SeekToSub(int msec) { return 0; }
	public String readSub(int position) { return null; }
	public void SubContextDone() {  }
}
