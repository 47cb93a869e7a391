/*
 * Abstract base for video players that render to a Surface or SurfaceTexture. It keeps the
 * playback flags, the path, the start time and the user agent. play() checks its parameters, then
 * either starts a background redirect lookup for remote http paths or calls doPlay(), which asks
 * the subclass's openVideo() to decode. Readiness is layered: isReady() needs both the ready flag
 * and the prepared flag, and canStart() and canSeekTo() are built on these. Events reach the
 * BaofengPlayerListener through onInfo, onPrepared, onCompletion and onSeekToComplete. Screen mode
 * and user agent are static fields shared by every instance, and reset() restores them. 3D, audio
 * and HLS calls go to playerCore or to static PlayerCore state, with fallback values when
 * playerCore is null.
 */
package com.lorririx.smart.play.baseplayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.lorririx.smart.common.utils.LogHelper;
import com.lorririx.smart.common.utils.NetUtils;
import com.lorririx.smart.common.utils.ScreenSize;
import com.lorririx.smart.common.utils.ScreenSizeUtil;
import com.lorririx.smart.core.PlayerCore;
import com.lorririx.smart.play.call.BaofengPlayerListener;
import com.lorririx.smart.utils.MediaAudioInfo;
import com.lorririx.smart.utils.MediaVideoInfo;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class BaseSurfacePlayer extends ImpIBaofengPlayer {

	public final static String noSubInfo = "NULL";
	
	/** 当前播放器的TAG */
	protected final String TAG = getClass().getSimpleName() + " tag ";
	/**
	 * Evaluated once at class load: true on API 21 and above. Together with isOpen3DAudio it gates
	 * every 3D audio call further down.
	 */
	public static boolean isHighVersion = Build.VERSION.SDK_INT >= 21;
	/** 当前播放器播放状态 */
	protected enum PlayState {
		Init, Prepared, Start, Error, Stop
	}

	/**
	 * Every new player starts in Init.
	 */
	protected PlayState state = PlayState.Init;

	/*--------------------PlayInfo底层传递的一些状态和值-----------------------*/
	/** codec信息 */
	public static final int STP_JNI_NTFY_CODEC_TYPE = 0x0020;
	/** 播放状态准备好 */
	public static final int STP_JNI_NTFY_READY = 0x0002;
	public static final int STP_JNI_NTFY_PLAY_SUCCESS = 0x0003;
	/** SeekPos完成 */
	public static final int STP_JNI_NTFY_SEEK = 0x0004;
	/** 播放完成 */
	public static final int STP_JNI_NTFY_COMPLETE = 0x0005;
	public static final int STX_JNI_NTFY_PREPARE_BEFORE = 0x000d;
	/** 拉流告警 */
	public static final int STP_JNI_NTFY_WARNING = 0x0006;
	/** 打开播放文件失败 */
	public static final int STX_JNI_NTFY_OPENFAIL = 0x0007;

	public static final int STP_JNI_NTFY_MULSEG_INFO = 0x0111;
	/**
	 * These small extra values overlap other extra codes (0 is also NET_LOAD_FAILED and
	 * NET_LOADING_END), so they only have meaning next to the notification code they arrive with.
	 */
	public static final int STP_JNI_NTFY_SEEK_ALWAYS_NOT_SUPPORT = 0;
	public static final int STP_JNI_NTFY_SEEK_TEMP_NOT_SUPPORT = 1;
	public static final int STP_JNI_NTFY_SEEK_SEEK_FAILED = -1;
	
	/**
	 * These three values are separate single bits (bit 16, bit 20, bit 24), so they can be
	 * combined in one int and tested with masks.
	 */
	public static final int NOTIFY_ANOTHER_SEG = 0x00010000;
	public static final int NOTIFY_ANOTHER_SEG_END = 0x100000;
	public static final int NOTIFY_CURRENT_SEG_COMPLETE = 0x1000000;
	public static final int STP_JNI_NTFY_SEEK_CURRENT_SEGMENT_END = 2;
	public static final int STP_JNI_NTFY_NET_LOAD = 0x0010;
	
	public static final int STP_JNI_NTFY_NET_LOAD_FAILED = 0;
	public static final int STP_JNI_NTFY_NET_LOAD_SUCCESS = 1;
	
	public static final int STP_JNI_NTFY_NET_LOADING_END = 0;
	public static final int STP_JNI_NTFY_NET_LOADING_START = 1;
	public static final int STP_JNI_NTFY_NET_BUFFERING = 0x0012;

	public static final int STP_UI_NTFY_SEEK_FINISH = 0x0013;
	public static final int STP_UI_NTFY_CODEC_SWITCH = 0x0014;
    public static final int STP_UI_NTFY_HPLUS         = 0x023c;


	/** 播放核心相关参数 */
	protected Activity mContext;
	protected String mPath;
	SurfaceHolder holder;
	protected SurfaceTexture mSurfaceTexture;
	protected Surface mSurface;
	protected PlayerCore playerCore;

	private boolean isPlayerPrepared;	//播放器是否已准备好
	private boolean isReady;			//底层是否ready
	/**
	 * While false, the set3D* methods skip checkMode and ignore native results, and only update
	 * the static PlayerCore state.
	 */
	protected boolean coreContextInited;  // playerCore 是否已经初始化

	private boolean isAttatched;	//是否已绑定显示窗口

	/** 网络相关参数 */
	private String path;
	/**
	 * Start position recorded by play(); setVideoPath(uri, playTime) also writes it.
	 */
	private int playTime;
	private String videoID;
	/**
	 * Static and shared by all players. play() replaces it only when given a non-empty value, so
	 * an empty argument keeps the previous agent. reset() installs a default.
	 */
	private static String httpUserAgent;

	private boolean isUnSeekableVideo = false;
	private boolean isStartToPlayAlreadyCalled; //是否开始播放
	/**
	 * At most one redirect thread is referenced at a time; redirectOnlineUrl() and stop() both
	 * cancel the old one first.
	 */
	private GetRedirectUrlThread redirectThread;

	protected OnBHDListener bhdListener;
	private int windowWidth;
	private int windowHeight;
	/**
	 * Scaled by 65536 to give a pixel aspect ratio in setScreenMode. doPlay() zeroes it, which
	 * means a ratio of 1.0 until it is set again.
	 */
	protected int mAspect;
	/**
	 * set3DMode() applies 3D directly when this is 0, and otherwise switches base player.
	 */
	protected int decoderType = 1;
	private boolean hasReportPrepare;
	private boolean isSurfaceCreated;

	/** UI播放状态和屏幕尺寸 */
	private static int screenMode;

	public BaseSurfacePlayer(Activity context, int platform) {
		mContext = context;
        this.platform = platform;
	}
	
	/**
	 * Field initializers run before the constructor body even though this line comes after it, so
	 * the platform passed to the constructor is kept.
	 */
	private int platform = 0;
	
	/*--------------------抽象接口-----------------------*/
	/** 初始playerCore的各种参数 */
	protected abstract void init();

	/** 用于初始化各种Flag */
	protected boolean playInit() {

		// Fails only when there is no context; otherwise every per-play flag is cleared so a
		// reused player starts fresh.
		LogHelper.i(TAG, "playInit");

		if (null == mContext) {
			LogHelper.e(TAG, "context = " + mContext);
			return false;
		}

		initFlags();

		return true;
	}

	protected void initFlags(){

		// Only flags are reset here; path, play time, screen mode and user agent survive.
		setIsPlayerPrepared(false);
		setIsReady(false);
		setIsAttatched(false);
		setUnSeekableVideo(false);
		setIsStartToPlayAlreadyCalled(false);
		setHasReportPrepare(false);
	}

	/** 判断是系统内核 */
	public boolean isSystemPlayer() {
		// Base player types 1 and 3 count as system kernels.
		return (getBasePlayerType() == 1 || getBasePlayerType() == 3);
	}

	/** 绑定显示窗口, 抽象类根据底层实现设置Surface */
	public abstract void setSurface(Surface surface);

	/** 绑定显示窗口，抽象类根据底层实现设置surfaceTexture */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
		// Only stores the texture; binding it to the decoder is left to the subclass.
		this.mSurfaceTexture = surfaceTexture;
	}

	/**
	 * 播放一个视频
	 * @param url    视频url
	 * @param userAgent  请求视频时的user-agent
	 * @param time   视频开始播放时间
	 */
	public boolean play(String url, String userAgent, int time) {

		// Flow: validate and reset, count the attempt, then either redirect (remote http) or
		// decode at once.
		LogHelper.d(TAG, "play " + this);

		if (!playInit(url, userAgent, time)) {
			LogHelper.e(TAG, "invalid play params");
			return false;
		}

		// Counted before the redirect decision, so every accepted call is reported, including
		// those that go through a redirect.
		onPlayTryCount();

		// 网络文件的时候要判断需不需要重定向
		if (needRedirect()) {
			// Returns before any decoding; the thread later passes the resolved URL to
			// onRedirected().
			redirectOnlineUrl();
			return true;
		}

		// 本地文件就直接播放
		doPlay();
		return true;
	}

	/** play()接口时，需要初始化的一些参数 */
	private final boolean playInit(String path, String httpUserAgent, int playTime) {

		// The path is checked before playInit(), so an empty path fails without clearing the
		// previous flags.
		if (TextUtils.isEmpty(path)) {
			LogHelper.e(TAG, "path = " + path);
			return false;
		}
		if (!playInit()) {
			return false;
		}

		// 参数的初始化
		setPath(path);

		LogHelper.d("dev_a", "playInit 新播放器设置播放进度 " + playTime);

		setPlayTime(playTime);

		if(!TextUtils.isEmpty(httpUserAgent)) {
			BaseSurfacePlayer.httpUserAgent = httpUserAgent;
		}


		return true;
	}

	/**
	 * Reports 1021 with extra 1, then reapplies the stored screen mode, or mode 0 while an ad
	 * plays.
	 */
	public void start() {
		// 通知上层：播放中
		onInfo(1021, 1);
		setScreenMode();
	}

	public void pause() {
		// 通知上层：暂停
		onInfo(1021, 0);
	}

	public void stop() {

		LogHelper.d(TAG, "stop " + this);

		// Clears readiness but not isPlayerPrepared, so a later play() is needed to reset the full
		// state.
		setIsReady(false);
		cancelRedirectThread();
	}

	/** 绑定底层对应的显示窗口 */
	protected abstract boolean attatchSurface();

	protected abstract void detatchSurface();

	/**判断能不能开始播放，底层是否准备好了，listener是否有阻塞 */
	protected boolean canStart() {

		if (!isPlayerPrepared()) {
			LogHelper.w(TAG, "not prepared,cannot start now");
			return false;
		}
		if (!isReady()) {
			LogHelper.w(TAG, "not ready,cannot start now");
			return false;
		}
		if (null != listener) {
			if (!listener.canStart()) {
				return false;
			}
		}
		return true;
	}

	/** 底层ready重置 */
	public void seekTo(int msec) {
		// Readiness stays false until onSeekToComplete() sets it again.
		setIsReady(false);
	}

	/** 判断能不能Seek到一个时间，并做相应的容错处理 */
	protected boolean canSeekTo(int msec) {

		if (!isPlayerPrepared()) {
			LogHelper.e(TAG, "not prepared, cannot seek");
			return false;
		}
		if (isUnSeekableVideo()) {
			LogHelper.e(TAG, "video is unseekable:" + msec);
			return false;
		}
		if (msec > getDuration()) {
			LogHelper.e(TAG, "seekTime is too larger:" + msec);
			return false;
		}

		return true;
	}

	public abstract boolean isPlaying();

	/** 返回当前播放位置 */
	public abstract int getCurrentPosition();

	public abstract int getDuration();

	public abstract int getVideoWidth();

	public abstract int getVideoHeight();

	public abstract MediaVideoInfo[] getMediaVideoInfo();

	public abstract MediaAudioInfo[] getMediaAudioInfo();

	public abstract void release();

	/*------------------------自定义功能---------------------*/
	public final void setIsReady(boolean isReady) {
		this.isReady = isReady;
		LogHelper.d(TAG, "set isReady = " + isReady);
	}

	public boolean isReady() {
		// Both flags are required, so a ready signal that arrives before preparation still reads
		// false.
		return isReady && isPlayerPrepared();
	}

	protected final void setIsStartToPlayAlreadyCalled(boolean isStartToPlayAlreadyCalled){
		this.isStartToPlayAlreadyCalled = isStartToPlayAlreadyCalled;
	}

	private final boolean isStartToPlayAlreadyCalled(){
		return isStartToPlayAlreadyCalled;
	}

	protected boolean isLocalVideoPath() {
		// The default of true makes needRedirect() return false, so this class always plays
		// directly unless a subclass overrides this.
		return true;
	}

	private final boolean needRedirect() {

		if(isLocalVideoPath()) {
			return false;
		}

		// Loopback and ":30010/UTF8/" paths skip the lookup; any other remote path needs an http
		// scheme.
		if(path.contains("127.0.0.1")) {
			return false;
		}

		if(path.contains(":30010/UTF8/")) {
			return false;
		}

		return isHttpPath();
	}


	private final boolean isHttpPath() {
		URL url = null;
		try {
			url = new URL(path);
			String scheme 	= url.getProtocol();
			if(!scheme.equalsIgnoreCase("http")) {
				return false;
			}
		} catch (MalformedURLException e) {
			return false;
		}

		return true;
	}

	/**
	 * 设置全屏和非全屏
	 */
	@SuppressLint("NewApi") public boolean setScreenMode(int screenMode) {

		if (!(mContext instanceof Activity)) {
			return false;
		}

		if(!isValidMode(screenMode)) {
			return false;
		}

		int videoHeight = getVideoHeight();
		int videoWidth = getVideoWidth();

		if (videoWidth == 0 || videoHeight == 0) {

			if (isPlayAd()) {
				return false;
			}

			if(isPlayerPrepared()) {
				return false;
			}

		} else {
			int screenWidth = 0;
			int screenHeight = 0;

			// A window size set by the caller wins over the physical screen size, but only when
			// both dimensions are non-zero.
			if(windowHeight!=0&&windowWidth!=0){
				screenWidth = windowWidth;
				screenHeight = windowHeight;
			}else{
				ScreenSize screenSize = new ScreenSize();
				ScreenSizeUtil.getScreenSize(mContext, screenSize);
				screenWidth = screenSize.getScreenWidth();
				screenHeight = screenSize.getScreenHeight();
			}
			double pixelratio = 1.0;

			if (mAspect > 0) {
				// 解码后的参数，得到视频宽高比
				pixelratio = mAspect / 65536.0;
			}

			int dw = screenWidth;
			int dh = screenHeight;

			// Example: video 1920x1080 on a 1080x1920 window gives sar ≈ 1.778 and dar 0.5625.
			// Modes 0 and 1 fit to dw 1080 and dh ≈ 607. Mode 3 fills with dw ≈ 3413 and dh 1920.
			// Mode 4 clamps each side to the video size, giving dw 1080 and dh 1080. Modes above 4
			// keep the full window.
			double sar = videoWidth * pixelratio / videoHeight;
			double dar = (double) screenWidth / (double) screenHeight;

			switch (screenMode) {
				case 0:
				case 1:

					if (dar < sar) {
						dh = (int) (screenWidth / sar);
					} else {
						dw = (int) (screenHeight * sar);
					}

					break;
				case 2:
					dw = screenWidth;
					dh = screenHeight;

					break;
				case 3:

					if (dar < sar) {
						dw = (int) (screenHeight * sar);
					} else {
						dh = (int) (screenWidth / sar);
					}

					break;
				case 4:

					if (videoHeight < screenHeight) {
						dh = videoHeight;
					}

					if (videoWidth < screenWidth) {
						dw = videoWidth;
					}
					break;
			}

			LogHelper.d(TAG, "setScreenMode = " + screenMode + " dw = " + dw + " dh = " + dh);
		}

		// While an ad plays, the mode is not stored, so the user's choice survives the ad.
		if(!isPlayAd()) {
			BaseSurfacePlayer.screenMode = screenMode;
		}

		return true;
	}

	public final int getScreenMode() {
		return screenMode;
	}

	public abstract boolean setLeftEyeMode(int leftEyeMode);

	public abstract int getLeftEyeMode();

	public abstract boolean setRightEarMode(int rightEarMode);

	public abstract int getRightEarMode();

	public abstract void setSubTitleType(int type);

	public abstract int getSubTitleType();

	public abstract boolean setSubTitleIndex(int index);

	public abstract int getSubTitleIndex();

	public abstract boolean setSubTitleFilePath(String path);

	public abstract String getSubTitleFilePath();

	public abstract void disableSub();

	public abstract int seekToSub(int time);

	public abstract void setDecoderType(int type);

	public abstract int getDecoderType();

	public abstract int getThumbNail(String path);

	/** 视频开始解码，返回解码是否成功 */
	public abstract boolean openVideo();

	public abstract boolean hasVideoStream();


	/*------------------------具体实现方法------------------------*/

	/**开始播放，参数设置完成，开始解码*/
	protected void doPlay() {

		LogHelper.d(TAG, "doPlay");
		// Guards against decoding twice per play(); the flag is cleared only by initFlags().
		if (isStartToPlayAlreadyCalled()) {
			LogHelper.i(TAG, "startToPlay is already called before");
			return;
		}

		LogHelper.i("dev_b", "播放地址为" + path + "起始时间为" + playTime);

		// Clears the aspect left over from a previous video so setScreenMode assumes square pixels
		// until it is set again.
		mAspect = 0;
		
		setIsStartToPlayAlreadyCalled(true);
		
		// The flag stays set after a failure, so a repeated doPlay() does not retry until the next
		// play(). This class's onError() does nothing.
		if (!openVideo()) {
			onError(10000);
			return;
		}

	}
	
	protected void onError(int errType) {
	}
	
	protected void onSeekToComplete() {
		// With no listener, readiness is not restored after a seek.
		if (null == listener) {
			LogHelper.e(TAG, "listener = null");
			return;
		}
		setIsReady(true);
		listener.onSeekToComplete(this);
		
	}

	/**播放过程中回调给上层*/
	protected void onInfo(int what, int extra) {
		// Converts the int extra to its decimal string, e.g. 1 becomes "1".
		onInfo(what, extra + "");
	}

	/*-----------------定时上报相关接口-----------------------------*/
	protected void onPlayTryCount() {
		onInfo(902, 0);
	}

	protected void onPlayErrorCount(int errorReason) {
		onInfo(903, errorReason);
	}


	/*-----------------redirect相关接口-----------------------------*/
	private void redirectOnlineUrl() {

		// The old thread is cancelled before a new one is created, so only the newest lookup stays
		// referenced.
		cancelRedirectThread();

		redirectThread = new GetRedirectUrlThread(path);
		redirectThread.start();
	}

	private void cancelRedirectThread() {
		if (null != redirectThread) {
			LogHelper.d(TAG, "cancelTask " + redirectThread);
			redirectThread.cancelTask();
			redirectThread = null;
		}
	}

	/**
	 * Runs on the redirect thread. A null or empty result keeps the original path.
	 */
	public void onRedirected(String url) {
		LogHelper.d(TAG, "redirected..." + this);

		if (!TextUtils.isEmpty(url)) {
			path = url;
		}
	}

	/*-----------------参数检查相关接口-----------------------------*/
	protected final int getDefaultMode() {
		return -1;
	}

	protected final boolean isValidMode(int mode) {
		// The default is -1, so every mode of 0 or more is valid.
		if (mode <= getDefaultMode()) {
			return false;
		}
		return true;
	}

	public boolean isPlayerPrepared() {
		return isPlayerPrepared;
	}

	protected final void setIsPlayerPrepared(boolean isPlayerPrepared) {
		this.isPlayerPrepared = isPlayerPrepared;
	}

	/*-----------------Get/set-----------------------------*/
	protected final Context getContext() {
		return mContext;
	}

	protected final String getPath() {
		return path;
	}

	protected final void setPath(String _path) {
		path = _path;
	}

	protected final int getPlayTime() {
		return playTime;
	}

	public final void setPlayTime(int _playTime) {
		playTime = _playTime;
	}

	public String getVideoID() {
		return videoID;
	}

	public void setVideoID(String videoID) {
		this.videoID = videoID;
	}

	protected final boolean isAttatched() {
		return isAttatched;
	}

	protected final void setIsAttatched(boolean isAttatched) {
		this.isAttatched = isAttatched;
	}

	protected final String getHttpUserAgent() {
		return httpUserAgent;
	}

	public final String getSite() {
		// Returns an empty string with no listener, so callers never get null from this check.
		if(null == listener) {
			return "";
		}

		return listener.getSite();
	}

	public final boolean isUnSeekableVideo() {
		return isUnSeekableVideo;
	}

	protected final void setUnSeekableVideo(boolean isUnSeekableVideo) {
		this.isUnSeekableVideo = isUnSeekableVideo;
	}


    public void setBHDListener(OnBHDListener listener) {
        bhdListener = listener;
    }

	public void setIsPlayAd(boolean isPlayAd) {

    }

	public void setIsPlayVideo(boolean isPlayVideo) {

	}

	/**
	 * Default without ads: the ad branches in setScreenMode are only reached when a subclass
	 * overrides this.
	 */
	public boolean isPlayAd() {
		return false;
	}

	public boolean isPlayVideo() {
		return true;
	}

	public int getM3u8Mode() {
		return 0;
	}

	public void setM3u8Mode(int m3u8Mode) {

	}

	public int getM3u8Time() {
		return 0;
	}

	public void setM3u8Time(int m3u8Time) {

	}

	/**
	 * Ads always use mode 0; other playback reapplies the shared static mode.
	 */
	private void setScreenMode() {

		if(isPlayAd()) {
			setScreenMode(0);
		} else {
			setScreenMode(screenMode);
		}
	}

	/*-----------------内部类-----------------------------*/
	private class GetRedirectUrlThread extends Thread {
		private String url;
		private boolean cancelled;

		public GetRedirectUrlThread(String url) {
			this.url = url;
			this.cancelled = false;
			LogHelper.d(TAG, "new GetRedirectUrlThread " + this
					+ ",url = " + url);
		}

		public void cancelTask() {
			// Interrupts a blocked lookup and also sets a flag, so the cancel is seen even if the
			// interrupt status has already been consumed.
			interrupt();
			cancelled = true;
		}

		private boolean isCancelled() {
			// interrupted() is the static check on the current thread and clears its status; it
			// refers to this thread because it is called from run().
			if (cancelled || interrupted()) {
				LogHelper.d(TAG, "isCancelled = true," + this);
				return true;
			}

			return false;
		}

		public void run() {
			if (isCancelled()) {
				return;
			}

			LogHelper.d(TAG, "redirecting..." + this);

			// Reads the static user agent at run time, so a later play() call may change the agent
			// used.
			String redirectUrl = NetUtils.getRedirectUrl(url, httpUserAgent);

			if (isCancelled()) {
				return;
			}

			onRedirected(redirectUrl);

			LogHelper.d(TAG, "redirected..." + this);
		}
	}

	public void setWindowWidth(int windowWidth) {
		this.windowWidth = windowWidth;
	}

	public void setWindowHeight(int windowHeight) {
		this.windowHeight = windowHeight;
	}

	/**
	 * Getter method for the field hasReportPrepare.
	 *
	 * @return the hasReportPrepare
	 */
	protected boolean isHasReportPrepare() {
		return hasReportPrepare;
	}

	/**
	 * Setter method for the field hasReportPrepare.
	 *
	 * @param hasReportPrepare the hasReportPrepare to set
	 */
	protected void setHasReportPrepare(boolean hasReportPrepare) {
		this.hasReportPrepare = hasReportPrepare;
	}

	/**
	 * Getter method for the field isSurfaceCreated.
	 *
	 * @return the isSurfaceCreated
	 */
	protected boolean isSurfaceCreated() {
		return isSurfaceCreated;
	}

	/**
	 * Setter method for the field isSurfaceCreated.
	 *
	 * @param isSurfaceCreated the isSurfaceCreated to set
	 */
	protected void setSurfaceCreated(boolean isSurfaceCreated) {
		this.isSurfaceCreated = isSurfaceCreated;
	}


	/**set 3D glasses status*/
	public abstract boolean set3DGlassesStatus(int status);

	public abstract void setInit3DNormal();

	public void setReturnRawData(boolean bReturnRawData) {
	}
	
	public abstract String readSubInfo(int index);
	
	public abstract int getSubTitlePlugList(int index);
	
	protected abstract void resetSubTitlePlugList();
	
	protected abstract void subContextDone();
	
	protected abstract void OpenSubtitleCallback(int type, int flag, int subType);
	
	public abstract boolean isContainSubTitlePlugPostion(int time);
	
	public boolean hasSubTitle() {
		return true;
	}

	public abstract void setSubTitle (boolean isChecked);
	
	protected abstract void clearSubTitle();
	
	
	/** 播放器解码的上下回调接口 */
	protected BaofengPlayerListener listener;

	public BaofengPlayerListener getListener() {
		return listener;
	}

	public void setListener(BaofengPlayerListener listener) {
		this.listener = listener;

	}

	public abstract boolean setVideoPath(String uri);

	public boolean setVideoPath(String uri, int playTime) {
		setPlayTime(playTime);
		return setVideoPath(uri);
	}


	/*---------------播放器播放中回调函数---------------------------*/

	protected void onCompletion() {
		System.out.println("onCompletion");
		listener.onCompletion(this);
	}

	protected void onInfo(int what, String extra) {

		System.out.println(TAG + " oninfo " + what + " " + extra);

		listener.onInfo(this, what, extra);
	}

	protected void onPrepared() {

		listener.onPrepared(this);
	}

	public static void reset() {
		// Restores mode 0 and the default agent for all instances.
		screenMode = 0;
		httpUserAgent = "Mozilla/5.0 (Linux; U; Android 4.0.2; en-us; Galaxy Nexus Build/ICL53F) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";
	}

	public boolean set3DMode(int layoutMode,int DisplayMode) {
		// With decoder 0, 3D is applied on this player. Otherwise 4096 means nothing to do; any
		// other layout writes the static PlayerCore state and needs a switch to base player 2.
		if (decoderType == 0) {
			// reset left eye mode
			PlayerCore.resetLeftEyeMode();
			
			// set display mode
			set3DDisplayMode(DisplayMode);
			
			LogHelper.d(TAG, "set3DMode layoutMode = " + layoutMode + ", displayMode = " + DisplayMode);
			
			// 4096 is the "3D off" value, the same one get3DLayoutMode() returns when the status
			// is 0.
			if (layoutMode == 4096) {

				// 关闭3D
				LogHelper.d(TAG, "set3DMode 关闭3D");
				set3DStatus(0);
			}
			else {
				if(!set3DLayoutMode(layoutMode)) {
					return false;
				}
				

				// 开启redblue 模式
				LogHelper.d(TAG, "set3DMode 开启红蓝模式, displayMode = " + DisplayMode);
								
				set3DStatus(1);
			}
			
			return true;

		} else {
			if(layoutMode == 4096) {
				return true;
			}


			PlayerCore.resetLeftEyeMode();
			PlayerCore.set3DLayoutMode(layoutMode);
			PlayerCore.set3DStatus(0, 0);
			PlayerCore.set3DDisplayMode(DisplayMode);

			// 切换到软解播放器
			if(switchBasePlayer(2)) {
				return true;
			}

			LogHelper.e(TAG, "fail to switch to softPlayer for 3D");
			return false;
		}
	}



	public boolean set3DDisplayMode(int DisplayMode) {
		// Without an initialized core, validation and the native result are skipped, but
		// playerCore must still be non-null.
		if (coreContextInited && !checkMode(DisplayMode)) {
			return false;
		}

		if (playerCore == null) {
			return false;
		}
		boolean result = playerCore.Set3DDisplayMode(DisplayMode);
		if (coreContextInited && !result) {
			LogHelper.e(TAG, "fail to set Set3DColorMode:" + DisplayMode);
			return false;
		}

		PlayerCore.set3DDisplayMode(DisplayMode);
		LogHelper.d(TAG, "succeed to Set3DColorMode:" + DisplayMode);
		return true;
	}

	protected boolean checkMode(int mode) {
		if (!isValidMode(mode)) {
			return false;
		}

		// Requires preparation and a video stream in addition to a non-negative mode.
		if (!isPlayerPrepared()) {
			return false;
		}

		if (!playerCore.mbHasVideo) {
			return false;
		}

		return true;
	}

	public boolean set3DStatus(int Status) {
		if (coreContextInited && !checkMode(Status)) {
			return false;
		}
		// The layout is captured before the change and sent with code 1001, so listeners get the
		// previous value.
		int oldLayoutMode = get3DLayoutMode();
		
		// When the core is not initialized, playerCore is never touched here, so a null playerCore
		// still succeeds.
		if (coreContextInited && !playerCore.Set3DStatus(Status)) {
			LogHelper.e(TAG, "fail to set3DStatus:" + Status);
			return false;
		}
		PlayerCore.set3DStatus(Status, Status);
		onInfo(1001,oldLayoutMode);
		LogHelper.d(TAG, "succeed to set3DStatus:" + Status);

		return true;
	}

	public int get3DLayoutMode() {
		// Status 0 reports 4096 whatever layout is stored.
		if (get3DStatus() == 0) {
			return 4096;
		}

		return PlayerCore.get3DLayoutMode();
	}

	public int get3DStatus() {
		// A prepared source without a video stream always reports status 0.
		if (isPlayerPrepared() && !hasVideoStream()) {
			return 0;
		}

		return PlayerCore.get3DStatus();
	}

	public boolean set3DLayoutMode(int layoutMode) {
		if (coreContextInited && !checkMode(layoutMode)) {
			return false;
		}
		
		int oldLayoutMode = get3DLayoutMode();
		if (coreContextInited && !playerCore.Set3DLayoutMode(layoutMode)) {
			LogHelper.e(TAG, "fail to set set3DLayoutMode:" + layoutMode);
			return false;
		}
		PlayerCore.set3DLayoutMode(layoutMode);
		onInfo(1001,oldLayoutMode);
		LogHelper.d(TAG, "succeed to set3DLayoutMode:" + oldLayoutMode);
		return true;
	}
	
	public int get3DMode() {
		
		int displayMode = get3DDisplayMode();
		int status = get3DStatus();
		
		// 0: 普通, 1: 3D, 2: VR
		if (status == 0) {
			return 0;
		}
		
		else {
			if (displayMode == 9) {
				return 2;
			}
			else {
				return 1;
			}
		}
	}
	
	
	public int get3DDisplayMode() {
		return PlayerCore.get3DDisplayMode();
	}

	public SurfaceTexture getmSurfaceTexture() {
		return mSurfaceTexture;
	}

	public void setmSurfaceTexture(SurfaceTexture mSurfaceTexture) {
		this.mSurfaceTexture = mSurfaceTexture;
	}


	/********************************* LOG ************************************************************************/
	protected void logd(String t) {
		System.out.println(this.getClass().getSimpleName() + " " + t);
	}

	protected void logUnity(String t) {
		System.out.println("Unity" + " " + t);
		Log.d("Unity",t);
	}

	protected void loge(String t) {

		Log.e(this.getClass().getSimpleName() + " exception", t);
	}

	protected void print(String t) {
		System.out.println(TAG + " " + t);
	}

	public interface OnBHDListener {
		public boolean isBHDFile();
	}


	public String getAudioInfo() {

		// This and the delegates below return null, -1, 0 or "{}" when playerCore is null.
		if(null != playerCore) {
			return playerCore.GetAudioInfo();
		}

		return null;
	}

	public String getMediaDetailInfo() {

		if(null != playerCore) {
			return playerCore.GetMediaDetailInfo();
		}

		return null;

	}

    public int setAudioStream(int streamid) {
        if(null != playerCore) {
            return playerCore.SetAudioStream(streamid);
        }
        return -1;
    }

	public int setAudioPlayOffset(int mode, int value) {
		if(null != playerCore) {
			return playerCore.SetAudioPlayOffset(mode, value);
		}
		return -1;
	}

	public int[] getHlsBandwidths() {

		if(null != playerCore) {
			return playerCore.hlsGetBandwidths();
		}

		return null;
	}

	public int setHlsBandwidths(int auto, int bandw) {

		if(null != playerCore) {
			return playerCore.hlsSetBandwidthMethod(auto, bandw);
		}

		return -1;
	}

	public int openURL3DAudio(String name, String advancedSetting) {
		if(null != playerCore) {
			// The core is still called when 3D audio is off or on older APIs; the last argument is
			// 1 only when both conditions hold.
			return playerCore.OpenURL3DAudio(name, advancedSetting, isHighVersion && isOpen3DAudio ? 1 : 0);
		}
		return -1;
	}

	public int setHeadPosition3DAudio(float[] headPosition) {
		// Unlike openURL3DAudio, these setters return -1 without calling the core unless 3D audio
		// is enabled on API 21+.
		if(null != playerCore && isHighVersion && isOpen3DAudio) {
			return playerCore.SetHeadPosition3DAudio(headPosition);
		}
		return -1;
	}

	public int setSoundDistances3DAudio(float[] distances) {
		if(null != playerCore && isHighVersion && isOpen3DAudio) {
			return playerCore.SetSoundDistances3DAudio(distances);
		}
		return -1;
	}

	public int setStereoSpread3DAudio(float stereoSpreadInDegree) {
		if(null != playerCore && isHighVersion && isOpen3DAudio) {
			return playerCore.SetStereoSpread3DAudio(stereoSpreadInDegree);
		}
		return -1;
	}

	private boolean isOpen3DAudio;

	public boolean isOpen3DAudio() {
		return isOpen3DAudio;
	}

	public void setOpen3DAudio(boolean open3DAudio) {
		isOpen3DAudio = open3DAudio;
	}

	/**
	 * 获取加载进度
	 */
	public int getDownloadPercent(){

		if(null != playerCore) {
			// Scales the core's value by 100 and truncates: 0.457 becomes 45.
			return (int)(playerCore.getDownloadPercent() * 100);
		}

		return 0;
	}

	/**
	 * 获取平均网速
	 */
	public int getAverageSpeed(){

		if(null != playerCore) {
			return playerCore.getAverageSpeed();
		}

		return 0;
	}


	public String hlsPlayListInfo(){
		if(null != playerCore) {
			return playerCore.hlsPlayListInfo();
		}
		// Returns an empty JSON object rather than null when there is no core.
		return "{}";
	}

    protected int getPlatform() {
        return platform;
    }
}
