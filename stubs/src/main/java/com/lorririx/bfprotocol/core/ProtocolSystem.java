package com.lorririx.bfprotocol.core;

import android.content.Context;
import android.view.Surface;
import com.lorririx.smart.play.soft.PlayerInterface;
import com.lorririx.smart.utils.*;

/** TEMPORARY SKELETON */
public class ProtocolSystem {
	public static ProtocolSystem getInstance(Context context) { return null; }
	public void contextInit(int platform) {  }
}
