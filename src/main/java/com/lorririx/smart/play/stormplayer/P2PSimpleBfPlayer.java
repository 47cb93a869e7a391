/*
 * Plays one qstp path in two stages: playPath opens a P2P engine session for the path, then points
 * the base player at the engine's local server path, so the media is read through the engine
 * rather than from the qstp URL. isP2PStarted records whether a session is open. stopP2P is the
 * one place that ends a session, and it runs both before each new start and from stop. The
 * listener hears info 2001 before a play, 2003 once prepared and 2002 after an error.
 */
package com.lorririx.smart.play.stormplayer;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lorririx.smart.common.utils.LogHelper;
import com.lorririx.smart.common.utils.NetUtils;
import com.lorririx.smart.common.utils.P2pUtils;
import com.lorririx.smart.core.P2P;
import com.lorririx.smart.domain.P2pInfo;
import com.lorririx.smart.play.baseplayer.BasePlayer;
import com.lorririx.smart.play.utils.LibraryUtils;
import com.lorririx.smart.play.view.StormSurface;

/**
 * Plays one "qstp:" path: the P2P engine caches it and the base player plays it from the engine.
 */
public class P2PSimpleBfPlayer extends LocalSimpleBfPlayer {

	/**
	 * The engine instance for this context, used for every size query, start and stop.
	 */
	private P2P p2pManager;
	/**
	 * True only between a startPlay that returned true and the next stopP2P, so stopPlay is never
	 * sent for a session that is not open.
	 */
	private boolean isP2PStarted;

	public P2PSimpleBfPlayer(Context context, StormSurface stormSurface, int basePlayerType) {
		super(context, stormSurface, basePlayerType);
		p2pManager = P2P.getInstance(context);
		// The construction time is where the qstp timing starts; playPath measures getqstptm from
		// it.
		userClickedTime = System.currentTimeMillis();
		TAG = "P2PSimpleBfPlayer";
	}

	@Override
	protected boolean _play(Object playObject, int playTime) {
		// Like the multi-segment P2P player, this refuses to play above API 21.
		if (Build.VERSION.SDK_INT > 21) {
			return false;
		}
		// Sent before super._play, so the listener gets it even when the base play then fails.
		if (listener != null) {
			listener.onInfo(this, 2001, null);
		}
		return super._play(playObject, playTime);
	}

	@Override
	protected boolean playPath(String qstpPath, int playTime) {
		// Closes any session from an earlier path and leaves isP2PStarted false, so a failure in
		// the block below always reads as not started.
		stopP2P();
		getqstp = 1;
		getqstptm = System.currentTimeMillis() - userClickedTime;
		try {
			// The bytes still to fetch go on to getP2pInfo: a 100 MB file with 30 MB already
			// downloaded gives 70 MB, which is weighed against free storage.
			int downloadSize = p2pManager.getDownloadSizeNoTask(qstpPath);
			int fileSize = p2pManager.getFileSize(qstpPath);
			P2pInfo p2pInfo = P2pUtils.getP2pInfo(getContext(), qstpPath, fileSize - downloadSize);
			p2pManager.setNetStatus(NetUtils.getNetWorkState(getContext()));
			qstpUrl = p2pInfo.getQstpUrl();
			isP2PStarted = p2pManager.startPlay(qstpUrl, LibraryUtils.getP2pDownloadPath(getContext()),
					p2pInfo.getAvailableSize(), 1);
			httpServerEndTime = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.e(TAG, "p2pStart error!");
		}
		if (!isP2PStarted) {
			// Reports 10400 through onError and returns true without starting the base player.
			onError(10400);
			return true;
		}
		// The base player opens the engine's fixed server path, not qstpUrl itself.
		return getBasePlayer().play(P2pInfo.P2P_PLAY_SERVER_PATH, getUserAgent(), playTime);
	}

	@Override
	public boolean isLocalVideoPath() {
		return false;
	}

	@Override
	public void onPrepared(BasePlayer player) {
		if (listener != null) {
			listener.onInfo(this, 2003, null);
		}
		onP2pPrepareStatistic();
		super.onPrepared(player);
	}

	@Override
	public void onError(BasePlayer player, int what) {
		// The base error handling runs first, then info 2002.
		super.onError(player, what);
		if (listener != null) {
			listener.onInfo(this, 2002, null);
		}
	}

	@Override
	public void onInfo(int what, Object extra) {
		super.onInfo(what, extra);
		onInfoStatistic(what);
	}

	@Override
	public void stop() {
		super.stop();
		// Statistics are taken before stopP2P closes the session.
		onP2pStopStatistic();
		stopP2P();
		// Only a play that got as far as setting qstpUrl sends onPlayerStop.
		if (!TextUtils.isEmpty(qstpUrl) && listener != null) {
			listener.onPlayerStop();
		}
	}

	private void stopP2P() {
		if (isP2PStarted) {
			p2pManager.stopPlay();
			isP2PStarted = false;
		}
	}
}
