/*
 * _play resolves the play object to a path, lets the BaofengPlayer base start, keeps the path and
 * hands it to the base player. _switchBasePlayer reuses that kept path on a new base player from
 * the current position. The file counts as one segment, and media type, definition and site
 * switches are refused.
 */
package com.lorririx.smart.play.stormplayer;

import android.content.Context;
import android.text.TextUtils;

import com.lorririx.smart.common.utils.LogHelper;
import com.lorririx.smart.domain.FileListItem;
import com.lorririx.smart.play.baseplayer.BasePlayer;
import com.lorririx.smart.play.call.SegmentInfo;
import com.lorririx.smart.play.view.StormSurface;

/**
 * Plays one local file, given as a path or a FileListItem, on its base player.
 */
public class LocalSimpleBfPlayer extends BaofengPlayer {

	/**
	 * Path of the last accepted play, reused by _switchBasePlayer.
	 */
	private String playPath;

	public LocalSimpleBfPlayer(Context context, StormSurface stormSurface, int basePlayerType) {
		super(context, stormSurface, basePlayerType);
		TAG = "LocalSimpleBfPlayer";
	}

	@Override
	protected boolean _play(Object playObject, int playTime) {
		if (!playInit()) {
			return false;
		}
		String path = getPlayPath(playObject);
		// Also reached for play objects other than String or FileListItem, which resolve to null.
		if (TextUtils.isEmpty(path)) {
			LogHelper.e(TAG, "play path is empty");
			return false;
		}
		if (!super._play(playObject, playTime)) {
			return false;
		}
		// Stored only after the base class accepts the play, so a rejected play keeps the previous
		// path for switches.
		playPath = path;
		return playPath(playPath, playTime);
	}

	/**
	 * Hands the path to the base player, from playTime ms.
	 */
	protected boolean playPath(String path, int playTime) {
		return getBasePlayer().play(path, getUserAgent(), playTime);
	}

	protected final String getPlayPath(Object playObject) {
		if (playObject instanceof String) {
			return (String) playObject;
		}
		if (playObject instanceof FileListItem) {
			return ((FileListItem) playObject).getPath(getContext());
		}
		return null;
	}

	protected final String getPlayPath() {
		return playPath;
	}

	@Override
	public boolean isLocalVideoPath() {
		return true;
	}

	/**
	 * Another path is another video, so its prepare reaches the listener again.
	 */
	@Override
	protected void checkPlayObjectChange(Object newPlayObject) {
		// TextUtils.equals treats two nulls as equal, so replaying the same path raises no change.
		if (!TextUtils.equals(getPlayPath(newPlayObject), getPlayPath(getLastPlayObject()))) {
			onPlayObjectChanged(newPlayObject);
		}
	}

	/**
	 * Plays the same path on the new base player from the current position.
	 */
	@Override
	protected boolean _switchBasePlayer(int newBasePlayerType) {
		// Checked first, so an unsupported switch changes nothing.
		if (!getBasePlayerFactory().isSwitchPlayerSupported(getBasePlayer(), newBasePlayerType, playPath)) {
			return false;
		}
		int oldPlayerType = getBasePlayerType();
		// Taken before the swap, while the old base player still holds the position.
		int position = getSwitchPosition();
		BasePlayer switchPlayer = getBasePlayerFactory().switchPlayer(getBasePlayer(), newBasePlayerType);
		if (switchPlayer == null) {
			return false;
		}
		setBasePlayer(switchPlayer);
		// Rebinds events so the new base player reports to this one.
		switchPlayer.setBasePlayerListener(this);
		onInfoSwitchBasePlayer(oldPlayerType);
		// Example: a switch at 45000 ms replays the path from 45000; the switch's result is this
		// play's result.
		return playPath(playPath, position);
	}

	@Override
	protected boolean _switchMediaType() {
		return false;
	}

	@Override
	protected boolean _switchDefinition(int definition) {
		return false;
	}

	@Override
	protected boolean _switchSite(String site) {
		return false;
	}

	@Override
	public SegmentInfo getCurrentSegmentInfo() {
		return getSegmentInfo(getCurrentPosition());
	}

	/**
	 * A single file is one segment covering the whole duration.
	 */
	@Override
	public SegmentInfo getSegmentInfo(int position) {
		return setSegmentInfo(0, 1, position, 0, getDuration(), null);
	}
}
