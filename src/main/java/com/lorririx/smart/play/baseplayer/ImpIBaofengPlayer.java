/*
 * Abstract base that turns IBaofengPlayer into a one-path player. Subclasses supply the decoder
 * type, listener, setVideoPath and the shared user agent, and this class answers every item, ad,
 * P2P and switch call with a refusal or an empty value. play(String, int) is the only way in: it
 * records the path once setVideoPath accepts it, and that record drives isAlive and
 * getLastPlayObject.
 */
package com.lorririx.smart.play.baseplayer;

import android.text.TextUtils;

import com.lorririx.smart.common.utils.LogHelper;
import com.lorririx.smart.domain.FileListItem;
import com.lorririx.smart.domain.WebItem;
import com.lorririx.smart.play.call.BaofengPlayerAdListener;
import com.lorririx.smart.play.call.BaofengPlayerListener;
import com.lorririx.smart.play.call.IBaofengPlayer;
import com.lorririx.smart.play.call.SegmentInfo;
import com.lorririx.smart.play.domain.P2PExperienceItem;
import com.lorririx.smart.play.domain.P2PProcessItem;

/**
 * The IBaofengPlayer side of the direct players (BaseSysPlayer, BaseSoftPlayer, BaseSYSPLusPlayer)
 * that BaseSurfacePlayer leaves out. A direct player is one decoder playing one path: it plays no
 * ads, no items and no P2P, and cannot switch to another decoder.
 */
public abstract class ImpIBaofengPlayer implements IBaofengPlayer {

	private static final String TAG = "ImpIBaofengPlayer";

	/**
	 * Set only by a successful play(String, int); read by both getLastPlayObject and isAlive.
	 */
	private Object lastPlayObject;
	/**
	 * Per-player override; null until setUserAgent gets a non-empty value.
	 */
	private String userAgent;
	/**
	 * Stored only so getBaofengPlayerAdListener can return it.
	 */
	private BaofengPlayerAdListener adListener;

	// what BaseSurfacePlayer holds: the decoder, the listener, the path and the shared user agent

	public abstract int getDecoderType();

	public abstract BaofengPlayerListener getListener();

	public abstract void setListener(BaofengPlayerListener listener);

	/**
	 * Returning false here leaves lastPlayObject at its previous value.
	 */
	public abstract boolean setVideoPath(String uri, int playTime);

	protected abstract String getHttpUserAgent();

	/** The path last played through play(String, int); null before. */
	@Override
	public Object getLastPlayObject() {
		return lastPlayObject;
	}

	/** An empty user agent keeps the previous one. */
	@Override
	public void setUserAgent(String userAgent) {
		if (!TextUtils.isEmpty(userAgent)) {
			this.userAgent = userAgent;
		}
	}

	/** The one set here, else the one play(url, userAgent, time) or reset() gave every player. */
	@Override
	public String getUserAgent() {
		// Example: after setUserAgent("") the field is still null, so getHttpUserAgent supplies
		// the value.
		return userAgent != null ? userAgent : getHttpUserAgent();
	}

	/** The decoder type: 1 system (BaseSysPlayer), 2 soft (BaseSoftPlayer), 3 sys-plus (BaseSYSPLusPlayer). */
	@Override
	public int getBasePlayerType() {
		return getDecoderType();
	}

	/** 0: a direct player is none of BaofengPlayerFactory's player types. */
	@Override
	public int getBfPlayerType() {
		return 0;
	}

	/** Alive once play(String, int) has started a path. */
	@Override
	public boolean isAlive() {
		// Stays true after a later failed play, since a failed play keeps the recorded path.
		return lastPlayObject != null;
	}

	/** A direct player is its decoder: the app constructs the player of another type. */
	@Override
	public boolean switchBasePlayer(int newBasePlayerType) {
		// Logged at warn level; the caller must build a player of the other type itself.
		LogHelper.w(TAG, "a direct player cannot switch to base player " + newBasePlayerType);
		return false;
	}

	/** A path has one definition. */
	@Override
	public boolean switchDefinition(int definition) {
		return false;
	}

	/** A path has no site. */
	@Override
	public boolean switchSite(String site) {
		return false;
	}

	/** The listener the player reports to, the same as setListener's. */
	@Override
	public void setBaofengPlayerListener(BaofengPlayerListener listener) {
		setListener(listener);
	}

	@Override
	public BaofengPlayerListener getBaofengPlayerListener() {
		return getListener();
	}

	@Override
	public SegmentInfo getCurrentSegmentInfo() {
		return getSegmentInfo(getCurrentPosition());
	}

	/** A path is one segment covering the whole duration. */
	@Override
	public SegmentInfo getSegmentInfo(int position) {
		// A new object each call; segId and segStart keep their default 0. Example: position 30000
		// with duration 120000 gives count 1, pos 30000, end 120000.
		SegmentInfo info = new SegmentInfo();
		info.setSegCount(1);
		info.setSegPos(position);
		info.setSegEnd(getDuration());
		return info;
	}

	@Override
	public BaofengPlayerAdListener getBaofengPlayerAdListener() {
		return adListener;
	}

	/** Kept for the caller; a direct player plays no ads, so it is never called. */
	@Override
	public void setBaofengPlayerAdListener(BaofengPlayerAdListener adListener) {
		this.adListener = adListener;
	}

	/** set3DMode: it already keeps the mode and asks for the soft decoder where this one can't show 3D. */
	@Override
	public boolean set3DModeAndSwitchPlayer(int value3DMode, int displayMode3D) {
		return set3DMode(value3DMode, displayMode3D);
	}

	@Override
	public void skipCurrentAd() {
		// Only logs at error level; with no ads there is nothing to skip.
		LogHelper.e(TAG, "Unimplemented Method: skipCurrentAd");
	}

	@Override
	public void skipAllAds() {
		LogHelper.e(TAG, "Unimplemented Method: skipAllAds");
	}

	@Override
	public int getCurrentAdSegIndex() {
		// -1 marks no ad segment, since a direct player has none.
		return -1;
	}

	@Override
	public int getCurrentAdPosition() {
		return 0;
	}

	/** Items are for BaofengPlayerFactory's players; a direct player plays a path. */
	@Override
	public boolean play(WebItem item, int seekTime) {
		LogHelper.e(TAG, "a direct player plays a path, not a WebItem");
		return false;
	}

	/** Items are for BaofengPlayerFactory's players; a direct player plays a path. */
	@Override
	public boolean play(FileListItem item, int seekTime) {
		LogHelper.e(TAG, "a direct player plays a path, not a FileListItem");
		return false;
	}

	/** setVideoPath(localPath, seekTime). */
	@Override
	public boolean play(String localPath, int seekTime) {
		// lastPlayObject changes only after setVideoPath succeeds, so a failed call keeps the
		// previous path and alive state.
		if (!setVideoPath(localPath, seekTime)) {
			return false;
		}
		lastPlayObject = localPath;
		return true;
	}

	/** Empty counts: a direct player plays no P2P. */
	@Override
	public P2PProcessItem getP2PPlayProcessCountInfo() {
		// A fresh object per call, so callers never share or alter one set of counts.
		return new P2PProcessItem();
	}

	@Override
	public P2PExperienceItem getP2PPlayExperienceCountInfo() {
		return new P2PExperienceItem();
	}

	@Override
	public boolean reStartP2PMedia() {
		// Nothing to restart without P2P.
		return false;
	}

	@Override
	public int getYunPlayDownloadSpeed() {
		// No cloud stream, so no download speed.
		return 0;
	}
}
