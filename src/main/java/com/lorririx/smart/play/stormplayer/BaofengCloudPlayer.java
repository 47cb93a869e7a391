/*
 * playPath starts a cloud task for the path instead of playing it. The engine reports states on
 * its own thread, and these are posted to this player's handler. A ready state makes the base
 * player play the local stream URL from the requested time. stop removes posted states and ends
 * the task.
 */
package com.lorririx.smart.play.stormplayer;

import android.content.Context;
import android.os.Handler;

import com.lorririx.smart.common.utils.LogHelper;
import com.lorririx.smart.common.utils.NetUtils;
import com.lorririx.smart.play.utils.LibraryUtils;
import com.lorririx.smart.play.view.StormSurface;

import bf.cloud.android.modules.p2p.P2pImp;

/**
 * Plays a "yun:" (on demand) or "yunlive:" (live) path: the cloud engine serves the stream on a
 * local port and the base player plays it from there.
 */
public class BaofengCloudPlayer extends LocalSimpleBfPlayer {

	/**
	 * Cloud engine states passed on by P2pImp: the stream is served, or it failed.
	 */
	private static final int STATE_STREAM_READY = 2;
	private static final int STATE_STREAM_FAILED = 4;

	private P2pImp p2pImp;
	/**
	 * Handler() binds to the constructing thread's Looper, so the player must be built on a Looper
	 * thread.
	 */
	private Handler handler = new Handler();

	public BaofengCloudPlayer(Context context, StormSurface stormSurface, int basePlayerType) {
		super(context, stormSurface, basePlayerType);
		TAG = "BaofengCloudPlayer";
	}

	@Override
	protected boolean playPath(String path, final int playTime) {
		p2pImp = P2pImp.getInstance(LibraryUtils.getP2PPlayInitPath(getContext()),
				NetUtils.getNetWorkState(getContext()));
		p2pImp.init();
		// On demand unless the path starts with "yunlive:".
		p2pImp.setIsLive(path.startsWith("yunlive:"));
		// The engine calls back on its own thread; the player is driven on this one.
		p2pImp.setCallback(new P2pImp.callback() {
			@Override
			public void stateCallback(final int state) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						onStreamState(state, playTime);
					}
				});
			}
		});
		// Any nonzero result means the task failed, and the play fails with it.
		if (p2pImp.startVodTask(path, "") != 0) {
			LogHelper.e(TAG, "fail to create media handle: " + path);
			return false;
		}
		return true;
	}

	private void onStreamState(int state, int playTime) {
		// Drops a state that arrives while the player is not alive.
		if (!isAlive()) {
			return;
		}
		if (state == STATE_STREAM_READY) {
			String streamUrl = "http://127.0.0.1:" + p2pImp.getStreamPort() + "/";
			if (!getBasePlayer().play(streamUrl, getUserAgent(), playTime)) {
				onError(10000);
			}
		} else if (state == STATE_STREAM_FAILED) {
			onError(10400);
		}
	}

	@Override
	public boolean isLocalVideoPath() {
		return false;
	}

	@Override
	public void stop() {
		super.stop();
		// After super.stop, the null token drops every posted state so none reaches a stopped
		// player.
		handler.removeCallbacksAndMessages(null);
		if (p2pImp != null) {
			p2pImp.stopVodTask();
		}
	}

	@Override
	public int getYunPlayDownloadSpeed() {
		if (p2pImp == null) {
			return 0;
		}
		return p2pImp.getDownloadSpeed();
	}
}
