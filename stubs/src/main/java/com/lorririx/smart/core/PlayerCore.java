package com.lorririx.smart.core;

import android.content.Context;
import android.view.Surface;
import com.lorririx.smart.play.soft.PlayerInterface;
import com.lorririx.smart.utils.*;

/** TEMPORARY SKELETON */
public class PlayerCore {
	public boolean mbHasVideo;
	public static PlayerCore getInstance(Context context) { return null; }
	public boolean loadLibrarySuccess() { return false; }
	public void setPlayAd(boolean isPlayAd) {  }
	public void setDecoderType(int decoderType) {  }
	public void setPhysicalScreenSize(double size) {  }
	public boolean playerInit() { return false; }
	public void RegPlayerListener(PlayerInterface listener) {  }
	public void regListener(PlayerInterface listener, Surface surface) {  }
	public int Prepare(String attributes, String path) { return 0; }
	public int OpenURL3DAudio(String attributes, String path, int open3DAudio) { return 0; }
	public boolean AttachSurface(Object player, Surface surface, int width, int height) { return false; }
	public void DetachSurface() {  }
	public void SetCodecSurface(Surface surface, boolean flag) {  }
	public int GetVideoWidth() { return 0; }
	public int GetVideoHeight() { return 0; }
	public int PlayerDone() { return 0; }
	public void Play() {  }
	public void Pause() {  }
	public void Stop() {  }
	public int SeekTo(int msec) { return 0; }
	public int GetCurrentPosition() { return 0; }
	public int GetDuration() { return 0; }
	public boolean IsPlaying() { return false; }
	public boolean GetMediaInfo() { return false; }
	public String GetSubInfo() { return null; }
	public MediaVideoInfo getCoreVideoInfo() { return null; }
	public MediaVideoInfo[] GetMediaVideoInfo() { return null; }
	public MediaAudioInfo[] GetMediaAudioInfo() { return null; }
	public int GetThumbNail(String url) { return 0; }
	public String ReadSub(int time, int subTitleType, int subTitleIndex) { return null; }
	public void DisableSub(int subTitleType, int subTitleIndex) {  }
	public int SeekToSub(int time) { return 0; }
	public int OpenPlugSub(String path) { return 0; }
	public void SubContextInit(Object player) {  }
	public void SubContextDone() {  }
	public boolean SetLeftEyeMode(int mode) { return false; }
	public int SetRightEar(String params) { return 0; }
	public boolean Set3DGlassesStatus(int status) { return false; }
	public boolean Set3DStatus(int status) { return false; }
	public boolean Set3DDisplayMode(int mode) { return false; }
	public boolean Set3DLayoutMode(int mode) { return false; }
	public String GetAudioInfo() { return null; }
	public String GetMediaDetailInfo() { return null; }
	public int SetAudioStream(int streamId) { return 0; }
	public int SetAudioPlayOffset(int mode, int value) { return 0; }
	public int[] hlsGetBandwidths() { return null; }
	public int hlsSetBandwidthMethod(int auto, int bandwidth) { return 0; }
	public String hlsPlayListInfo() { return null; }
	public int SetHeadPosition3DAudio(float[] headPosition) { return 0; }
	public int SetSoundDistances3DAudio(float[] distances) { return 0; }
	public int SetStereoSpread3DAudio(float degrees) { return 0; }
	public double getDownloadPercent() { return 0; }
	public int getAverageSpeed() { return 0; }
	public static void setSubTitleType(int type) {  }
	public static int getSubTitleType() { return 0; }
	public static void setSubTitleIndex(int index) {  }
	public static int getSubTitleIndex() { return 0; }
	public static void setSubTitleFilePath(String path) {  }
	public static String getSubTitleFilePath() { return null; }
	public static boolean isContainSubTitlePlugPostion(int position) { return false; }
	public static int getSubTitlePlugList(int index) { return 0; }
	public static void resetSubTitlePlugList() {  }
	public static void setSubTitle(int type, int index, boolean visible) {  }
	public static void clearSubTitle() {  }
	public static boolean hasSubTitle(int type, int index) { return false; }
	public static void setReturnRawData(boolean returnRawData) {  }
	public static void resetLeftEyeMode() {  }
	public static void setLeftEyeMode(int mode, int value) {  }
	public static int getLeftEyeMode() { return 0; }
	public static void reset3DStatus() {  }
	public static void set3DStatus(int status, int value) {  }
	public static int get3DStatus() { return 0; }
	public static void set3DLayoutMode(int mode) {  }
	public static int get3DLayoutMode() { return 0; }
	public static void set3DDisplayMode(int mode) {  }
	public static int get3DDisplayMode() { return 0; }
}
