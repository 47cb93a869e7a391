/*
 * Plays an associated item's online address through the local-file player. Answering false to
 * isLocalVideoPath is its only change, and that answer sends the path down the non-local handling.
 */
package com.lorririx.smart.play.stormplayer;

import android.content.Context;

import com.lorririx.smart.play.view.StormSurface;

/**
 * Plays the online URL of an associated item. It is not a local path, so the base player
 * follows an http URL's redirects before playing.
 */
public class WebAssocSimpleBfPlayer extends LocalSimpleBfPlayer {

	public WebAssocSimpleBfPlayer(Context context, StormSurface stormSurface, int basePlayerType) {
		super(context, stormSurface, basePlayerType);
		TAG = "WebAssocSimpleBfPlayer";
	}

	@Override
	public boolean isLocalVideoPath() {
		return false;
	}
}
