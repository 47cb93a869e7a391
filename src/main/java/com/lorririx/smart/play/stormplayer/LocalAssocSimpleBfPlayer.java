/*
 * Behaves exactly as LocalSimpleBfPlayer; the subclass only sets its own TAG, so its logs can be
 * told apart.
 */
package com.lorririx.smart.play.stormplayer;

import android.content.Context;

import com.lorririx.smart.play.view.StormSurface;

/**
 * Plays a local file that is associated with an online video.
 */
public class LocalAssocSimpleBfPlayer extends LocalSimpleBfPlayer {

	public LocalAssocSimpleBfPlayer(Context context, StormSurface stormSurface, int basePlayerType) {
		super(context, stormSurface, basePlayerType);
		TAG = "LocalAssocSimpleBfPlayer";
	}
}
