/*
 * Contract every player fulfils: playback control, screen and 3D modes, subtitles, ads, segment
 * lookup, base-player and source switching, and P2P counters. Callers should check the boolean
 * results. The implementations shown answer false, -1, 0 or an empty value for features they lack.
 */
package com.lorririx.smart.play.call;

import com.lorririx.smart.domain.FileListItem;
import com.lorririx.smart.domain.WebItem;
import com.lorririx.smart.play.domain.P2PExperienceItem;
import com.lorririx.smart.play.domain.P2PProcessItem;
import com.lorririx.smart.utils.MediaAudioInfo;
import com.lorririx.smart.utils.MediaVideoInfo;

/**
 * A player as a caller sees it: what BaofengPlayerFactory hands out, and what every callback
 * names.
 */
public interface IBaofengPlayer {

	Object getLastPlayObject();
	void setUserAgent(String userAgent);
	String getUserAgent();
	int getBasePlayerType();
	int getBfPlayerType();
	void start();
	boolean isReady();
	boolean isPlaying();
	boolean isAlive();
	void pause();
	void stop();
	/**
	 * Position in ms.
	 */
	void seekTo(int msec);
	int getCurrentPosition();
	int getDuration();
	boolean setScreenMode(int screenMode);
	int getScreenMode();
	boolean switchBasePlayer(int newBasePlayerType);
	boolean switchDefinition(int definition);
	boolean switchSite(String site);
	void setBaofengPlayerListener(BaofengPlayerListener listener);
	BaofengPlayerListener getBaofengPlayerListener();
	int getVideoWidth();
	int getVideoHeight();
	MediaVideoInfo[] getMediaVideoInfo();
	MediaAudioInfo[] getMediaAudioInfo();
	void release();
	boolean setLeftEyeMode(int leftEyeMode);
	int getLeftEyeMode();
	boolean setRightEarMode(int rightEarMode);
	int getRightEarMode();
	boolean setSubTitleIndex(int subTitleIndex);
	int getSubTitleIndex();
	boolean setSubTitleFilePath(String subTitleFilePath);
	String getSubTitleFilePath();
	int getThumbNail(String videoPath);
	SegmentInfo getCurrentSegmentInfo();
	/**
	 * The implementations shown read this argument as a position in ms, not as a segment index.
	 */
	SegmentInfo getSegmentInfo(int segId);
	BaofengPlayerAdListener getBaofengPlayerAdListener();
	void setBaofengPlayerAdListener(BaofengPlayerAdListener adListener);
	/**
	 * In ImpIBaofengPlayer this only delegates to set3DMode.
	 */
	boolean set3DModeAndSwitchPlayer(int value3DMode, int displayMode3D);
	boolean set3DMode(int value3DMode, int displayMode3D);
	int get3DMode();
	void skipCurrentAd();
	void skipAllAds();
	/**
	 * Direct players answer -1 here and 0 from getCurrentAdPosition.
	 */
	int getCurrentAdSegIndex();
	int getCurrentAdPosition();
	void setWindowWidth(int width);
	void setWindowHeight(int height);
	void setInit3DNormal();
	boolean set3DGlassesStatus(int status);
	boolean play(WebItem item, int seekTime);
	boolean play(FileListItem item, int seekTime);
	/**
	 * The only form direct players accept; the item forms return false there.
	 */
	boolean play(String localPath, int seekTime);
	P2PProcessItem getP2PPlayProcessCountInfo();
	P2PExperienceItem getP2PPlayExperienceCountInfo();
	int getSubTitleType();
	void setSubTitleType(int subTitleType);
	int getSubTitlePlugList(int index);
	void setReturnRawData(boolean returnRawData);
	String readSubInfo();
	void disableSub();
	int seekToSub(int seekTime);
	boolean isContainSubTitlePlugPostion(int seekTime);
	boolean hasSubTitle();
	void setSubTitle(boolean visible);
	boolean reStartP2PMedia();
	/**
	 * 0 when no cloud stream runs, as BaofengCloudPlayer reports before its engine exists.
	 */
	int getYunPlayDownloadSpeed();
}
