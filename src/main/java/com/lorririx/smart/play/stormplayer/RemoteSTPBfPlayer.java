/*
 * Plays a peer's shared file through the local-file player. Its only changes are answering that
 * the path is not local and that the play is remote, which other code reads through isRemotePlay.
 */
package com.lorririx.smart.play.stormplayer;

import android.content.Context;

import com.lorririx.smart.play.view.StormSurface;

/**
 * Plays a file shared by a peer on the LAN, at the path the peer's listing gives.
 */
public class RemoteSTPBfPlayer extends LocalSimpleBfPlayer {

	public RemoteSTPBfPlayer(Context context, StormSurface stormSurface, int basePlayerType) {
		super(context, stormSurface, basePlayerType);
		TAG = "RemoteSTPBfPlayer";
	}

	@Override
	public boolean isLocalVideoPath() {
		return false;
	}

	@Override
	public boolean isRemotePlay() {
		return true;
	}
}
