/*
 * Online merged-stream player that applies the web item's m3u8 mode and time to the base player
 * when building the play URL and tracks whether an ad has completed. After an ad completes,
 * notifyPrepare hides the base player's ready state from the parent call. For URLs containing
 * m3u8, onAdCompletion stops the base player and plays the real URL again from the play time.
 */
package com.lorririx.smart.play.stormplayer;

import android.content.Context;
import android.text.TextUtils;

import com.lorririx.smart.common.utils.LogHelper;
import com.lorririx.smart.play.baseplayer.BasePlayer;
import com.lorririx.smart.play.view.StormSurface;

public class OnlineMergerBfPlayer extends MergerBfPlayer {
	private boolean isAdCompleted;

	public OnlineMergerBfPlayer(Context context, StormSurface surface, int playerType) {
		super(context, surface, playerType);
		TAG = "OnlineMergerBfPlayer";
	}

	@Override
	protected void notifyPrepare() {
		// The base player is marked not ready only for the length of the parent call, then set
		// back to ready.
		if (isAdCompleted) {
			LogHelper.w(TAG, "AdPlayComplete,cann't call start");
			getBasePlayer().setIsReady(false);
			super.notifyPrepare();
			getBasePlayer().setIsReady(true);
		} else {
			super.notifyPrepare();
		}
	}

	@Override
	protected String getOnlinePlayUrl() {

		// Cleared on every URL request.
		isAdCompleted = false;

		String videoPath = super.getOnlinePlayUrl();

		getBasePlayer().setM3u8Mode(getWebItem().getM3u8Mode());
		getBasePlayer().setM3u8Time(getWebItem().getM3u8Time());

		if (!isPlayAd()) {
			return videoPath;
		}

		String adPlayPath = null;
		if (TextUtils.isEmpty(adPlayPath)) {
			setPlayAd(false);
			return videoPath;
		}

		String path = "{\"VIDEOURL\":\"" + videoPath + "\"," + adPlayPath + "}";
		getBasePlayer().setIsPlayAd(true);
		getBasePlayer().setIsPlayVideo(true);

		// m3u8源在广告阶段不播放真视频
		if (!isAdCompleted && videoPath.indexOf("m3u8") != -1) {
			getBasePlayer().setIsPlayVideo(false);
		}

		getBasePlayer().setBasePlayerAdListener(this);

		setCurrentAdSegIndex(0);
		setFakeCurrentPosition(0);

		return path;
	}

	@Override
	public void onAdCompletion(BasePlayer player) {

		isAdCompleted = true;

		String url = getOnlinePlayUrl();
		if (!TextUtils.isEmpty(url) && url.indexOf("m3u8") != -1) {
			// m3u8源广告结束后重新播放真视频
			stopBasePlayer();
			super.onAdCompletion(player);
			// Playback restarts at getPlayTime, and a failed restart is reported as 10311.
			if (!getBasePlayer().play(getOnlinePlayUrl(), getUserAgent(), getPlayTime())) {
				onError(10311);
			}
		} else {
			super.onAdCompletion(player);
		}
	}

}
