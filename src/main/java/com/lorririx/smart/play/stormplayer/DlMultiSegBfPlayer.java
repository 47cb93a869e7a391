/*
 * A MutilSegBfPlayer whose segments are local, with base-player switches handed to the host.
 */
package com.lorririx.smart.play.stormplayer;

import android.content.Context;

import com.lorririx.smart.play.view.StormSurface;

/**
 * Plays a downloaded video's local segment files one after another.
 */
public class DlMultiSegBfPlayer extends MutilSegBfPlayer {

	public DlMultiSegBfPlayer(Context context, StormSurface stormSurface, int playerType) {
		super(context, stormSurface, playerType);
		TAG = "DlMultiSegBfPlayer";
	}

	@Override
	public boolean isLocalVideoPath() {
		return true;
	}

	/**
	 * The host replays the item on the player for the new base type, from the current position.
	 */
	@Override
	protected boolean _switchBasePlayer(int newBasePlayerType) {
		// Read before the host swaps players, so onInfoSwitchBasePlayer gets the old type; if the
		// host refuses, nothing is reported.
		int oldPlayerType = getBasePlayer().getBasePlayerType();
		if (!onSwitchPlayer(getWebItem(), getSwitchPosition())) {
			return false;
		}
		onInfoSwitchBasePlayer(oldPlayerType);
		return true;
	}
}
