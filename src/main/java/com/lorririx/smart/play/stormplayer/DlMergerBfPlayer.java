/*
 * Same merged playback as MergerBfPlayer; only isLocalVideoPath differs, reporting true because
 * the segments are local files.
 */
package com.lorririx.smart.play.stormplayer;

import android.content.Context;

import com.lorririx.smart.play.view.StormSurface;

/**
 * Plays a downloaded video's local segment files as one timeline.
 */
public class DlMergerBfPlayer extends MergerBfPlayer {

	public DlMergerBfPlayer(Context context, StormSurface stormSurface, int playerType) {
		super(context, stormSurface, playerType);
		TAG = "DlMergerBfPlayer";
	}

	@Override
	public boolean isLocalVideoPath() {
		return true;
	}
}
