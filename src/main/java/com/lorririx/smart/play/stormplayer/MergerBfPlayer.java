/*
 * Joins the cracked segments into one "|"-separated path and plays it on the base player as one
 * timeline. A switch to another base player replays that path from the current position, except a
 * switch to the system player, which the host must handle by replacing this player.
 */
package com.lorririx.smart.play.stormplayer;

import android.content.Context;
import android.text.TextUtils;

import com.lorririx.smart.common.utils.LogHelper;
import com.lorririx.smart.play.baseplayer.BasePlayer;
import com.lorririx.smart.play.view.StormSurface;

/**
 * Plays all segments of a video through one play path, which the base player plays as one
 * timeline: the segments' play paths joined by "|".
 */
abstract class MergerBfPlayer extends ComplexBfPlayer {

	private static final String SEGMENT_SEPARATOR = "|";

	public MergerBfPlayer(Context context, StormSurface stormSurface, int playerType) {
		super(context, stormSurface, playerType);
	}

	protected String getOnlinePlayUrl() {
		StringBuilder path = new StringBuilder();
		// Reads keys 0 to size-1, as fillSubItems numbers them; segments with play paths A and B
		// give "A|B".
		for (int i = 0; i < getSubItemMap().size(); i++) {
			if (i > 0) {
				path.append(SEGMENT_SEPARATOR);
			}
			path.append(getSubItemPlayPath(getSubItemMap().get(i)));
		}
		return path.toString();
	}

	@Override
	protected void playOnCrackSuccess() {
		// When initSubItems fails, this method stops without raising an error of its own.
		if (!initSubItems()) {
			return;
		}
		String url = getOnlinePlayUrl();
		if (TextUtils.isEmpty(url)) {
			onError(10311);
			return;
		}
		// With an ad, the real video starts loading once the ad has finished.
		if (!isPlayAd()) {
			onStartLoadRealVideo();
		}
		// Plays from getPlayTime, which a base-player switch sets to the switch position.
		if (!getBasePlayer().play(url, getUserAgent(), getPlayTime())) {
			onError(10311);
		}
	}

	/**
	 * The system player can't play a merged path, so a switch to it is left to the host, which
	 * replaces this player with a multi-segment one. Other base players play the merged path
	 * again from the current position.
	 */
	@Override
	protected boolean _switchBasePlayer(int newBasePlayerType) {
		int oldPlayerType = getBasePlayer().getBasePlayerType();
		int position = getSwitchPosition();
		if (newBasePlayerType == 1) {
			if (!onSwitchPlayer(getWebItem(), position)) {
				return false;
			}
			onInfoSwitchBasePlayer(oldPlayerType);
			return true;
		}
		BasePlayer switchPlayer = getBasePlayerFactory().switchPlayer(getBasePlayer(), newBasePlayerType);
		if (switchPlayer == null) {
			LogHelper.e(TAG, "fail to switch basePlayer to " + newBasePlayerType);
			return false;
		}
		setBasePlayer(switchPlayer);
		switchPlayer.setBasePlayerListener(this);
		onInfoSwitchBasePlayer(oldPlayerType);
		// playOnCrackSuccess reads this time, so playback resumes where the switch happened.
		setPlayTime(position);
		// Returns true even if this replay fails; such a failure surfaces through onError.
		playOnCrackSuccess();
		return true;
	}
}
