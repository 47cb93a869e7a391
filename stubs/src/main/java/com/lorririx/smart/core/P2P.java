package com.lorririx.smart.core;

import android.content.Context;
import android.view.Surface;
import com.lorririx.smart.play.soft.PlayerInterface;
import com.lorririx.smart.utils.*;

/** TEMPORARY SKELETON */
public class P2P {
	private static P2P instance = new P2P(); public static P2P getInstance(Context context) { return instance; }
	public void init(Context context, String initPath) {  }
	public void uninit() {  }
	public void setP2pStateListener(P2PDownloadStateListener listener) {  }
	public void setPlayPos(int position) {  }
	public int getDownloadSizeNoTask(String path) { return 0; }
	public int getFileSize(String path) { return 0; }
	public void setNetStatus(int netStatus) {  }
	public boolean startPlay(String qstpUrl, String savePath, double availableSize, int taskType) { return false; }
	public void stopPlay() {  }
	public String p2pGetPlayTimeInfo() { return null; }
	public String p2pQstpGetGcid(String qstpUrl) { return null; }
	public int getErrorCode() { return 0; }
	void onP2PPrepared(P2P p2p, int taskType) {  }
	void p2pDownloadIdle(int playPos) {  }
	void onP2PError(int i, P2P p2p, int how) {  }
	void onP2PComplete(P2P p2p, int taskType) {  }
	public interface P2PDownloadStateListener {
		void onP2PPrepared(P2P p2p, int taskType);
		void p2pDownloadIdle(int playPos);
		void onP2PError(int i, P2P p2p, int how);
		void onP2PComplete(P2P p2p, int taskType);
	}
}
