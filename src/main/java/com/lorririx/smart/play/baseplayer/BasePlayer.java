/*
 * Base class for media players that share one play flow: play checks the path and resets the
 * per-session flags, then either starts a background redirect lookup for plain http URLs or calls
 * doPlay, which runs the subclass's startToPlay. Subclasses report playback events through
 * onPrepared, onCompletion, onError, onInfo and onSeekToComplete. Each of these goes to the ad
 * listener while isPlayAd is true and to the main listener otherwise. Readiness is the isReady
 * flag combined with isPlayerPrepared, and canStart and canSeekTo check these before acting. The
 * screen mode and user agent are static, so every instance shares them. playInit and stop use
 * handler without a null check, so a subclass must assign it before either runs.
 */
package com.lorririx.smart.play.baseplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.lorririx.smart.common.utils.LogHelper;
import com.lorririx.smart.common.utils.NetUtils;
import com.lorririx.smart.common.utils.ScreenSize;
import com.lorririx.smart.common.utils.ScreenSizeUtil;
import com.lorririx.smart.play.view.StereoVideoSurfaceView;
import com.lorririx.smart.play.view.StormSurface;
import com.lorririx.smart.utils.MediaAudioInfo;
import com.lorririx.smart.utils.MediaVideoInfo;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class BasePlayer {
	/**
	 * Shared by all players: reset() sets it to 0, and setScreenMode stores the last mode used for
	 * non-ad playback here.
	 */
	private static int screenMode;

	/**
	 * Static and shared with the redirect thread; play overwrites it only with a non-empty value,
	 * so an empty argument keeps the previous agent.
	 */
	private static String httpUserAgent;

	protected String TAG = "UnKownBasePlayer";


	private StormSurface surfaceFlipper;
	protected SurfaceHolder holder;
	protected SurfaceView surfaceView;
	protected BasePlayerListener listener;
	private BasePlayerAdListener adListener;
	private Context context;
	private String path;
	private String videoID;
	private boolean isPlayerPrepared;
	private int playTime;
	private boolean isReady;
	private boolean isAttatched;
	/**
	 * Makes doPlay run startToPlay at most once between two calls to initFlags.
	 */
	private boolean isStartToPlayAlreadyCalled;
	/**
	 * onRedirected posts doPlay to this handler, so its looper decides which thread starts
	 * playback after a redirect.
	 */
	protected Handler handler;
	private GetRedirectUrlThread redirectThread;
	private boolean isUnSeekableVideo;
	protected OnBHDListener bhdListener;
	/**
	 * Pixel aspect in 16.16 fixed point, where 65536 means square pixels; 0 or less means a ratio
	 * of 1, and doPlay clears it before each start.
	 */
	protected int mAspect;
	/**
	 * When both window sizes are nonzero, setScreenMode uses them instead of the measured screen
	 * size.
	 */
	private int windowWidth;
	private int windowHeight;
    private boolean hasReportPrepare;
    private boolean isSurfaceCreated;

	public interface OnBHDListener{
		public boolean	isBHDFile();
	}

	public BasePlayer(Context context) {
		this.context = context;
	}

	public BasePlayer(Context context, StormSurface surfaceFlipper) {
		this.context = context;
		this.surfaceFlipper = surfaceFlipper;
	}

	/**
	 * Clears the flags and any pending handler messages, such as a doPlay posted after an earlier
	 * redirect, so they cannot act on the new path.
	 */
	protected boolean playInit() {
		LogHelper.i(TAG, "playInit");
		if(context == null) {
			LogHelper.e(TAG, "context = null");
			return false;
		}

		initFlags();
		handler.removeCallbacksAndMessages(null);
		return true;
	}

	/**
	 * isSurfaceCreated is not reset here, because it follows the surface's life rather than the
	 * playback session.
	 */
	protected void initFlags() {
		setIsPlayerPrepared(false);
		setIsReady(false);
		setIsAttatched(false);
		setUnSeekableVideo(false);
		setIsStartToPlayAlreadyCalled(false);
        setHasReportPrepare(false);
	}

	/**
	 * Player types 1 and 3 count as system players; type 3 also makes isNotSysPlayer return true,
	 * because that check excludes only type 1.
	 */
	public final boolean isSystemPlayer() {
		return getBasePlayerType() == 1
				|| getBasePlayerType() == 3;
	}

	public final boolean isNotSysPlayer() {
		return (getBasePlayerType() != 1);
	}

	public abstract int getBasePlayerType();

    public abstract boolean isSupported(String path);
	public abstract boolean setNextPlaySegment(String path);

	/*
	 * 设置播放地址和播放进度
	 */
	public boolean play(String path, String httpUserAgent, int playTime) {
		LogHelper.d(TAG, "play " + this);

		if(!playInit(path, httpUserAgent, playTime)) {
			LogHelper.e(TAG, "invalid play params");
			return false;
		}

		onPlayTryCount();

		if(needRedirect()) {
			redirectOnlineUrl();
			// The redirect thread calls onRedirected, which posts doPlay, so playback starts
			// asynchronously.
			return true;
		}

		doPlay();

		return true;
	}

	/**
	 * Fails on a null or empty path, or when context is missing.
	 */
	private final boolean playInit(String path, String httpUserAgent,int playTime) {
		if(TextUtils.isEmpty(path)) {
			LogHelper.e(TAG, "path = " + path);
			return false;
		}

		if(!playInit()) {
			return false;
		}

		setPath(path);
		
		LogHelper.d("czy", "playInit 新播放器设置播放进度 " + playTime);
		setPlayTime(playTime);

		if(!TextUtils.isEmpty(httpUserAgent)) {
			BasePlayer.httpUserAgent = httpUserAgent;
		}
		
		// Hands the video surface to the flipper only when both exist.
		if(surfaceFlipper != null &&  surfaceView != null) {
			surfaceFlipper.setDisplaySurface(surfaceView);
		}
		
		return true;
	}

	public void start() {
		// Info 1021 with extra 1 marks playing and 0 marks paused; the screen mode is applied
		// again afterwards so the layout matches the current video size.
		onInfo(1021, 1);
        setScreenMode();
	}

	public void pause() {
		onInfo(1021, 0);
	}

	/**
	 * Clears only isReady, not isPlayerPrepared, and cancels the redirect so a late result cannot
	 * start playback after stop.
	 */
	public void stop() {
		LogHelper.d(TAG, "stop " + this);
		this.setIsReady(false);
		cancelRedirectThread();
		handler.removeCallbacksAndMessages(null);
	}

	protected abstract boolean attatchSurface();
	protected abstract void detatchSurface();

	/**
	 * Checks run in this order: prepared, surface attached, ready, listener veto. Attaching the
	 * surface is a side effect of this check and is skipped when there is no surface view or no
	 * video stream.
	 */
	protected boolean canStart() {
		if(!isPlayerPrepared()) {
			LogHelper.w(TAG, "not prepared,cannot start now");
			return false;
		}

		if(needAttatchSurface() && !attatchSurface()) {
			LogHelper.w(TAG, "surface not attached,cannot start now");
			return false;
		}

		if(!isReady()) {
			LogHelper.w(TAG, "not ready,cannot start now");
			return false;
		}

		if(listener != null && !listener.canStart()) {
			return false;
		}

		return true;
	}

	/**
	 * The base version only marks the player not ready; onSeekToComplete sets it ready again.
	 */
	public void seekTo(int msec) {
		setIsReady(false);
	}

	protected boolean canSeekTo(int msec) {
		if(!isPlayerPrepared()) {
			LogHelper.e(TAG, "not prepared, cannot seek");
			return false;
		}

		if(isUnSeekableVideo()) {
			LogHelper.e(TAG, "video is unseekable:" + msec);
			return false;
		}

		// A seek exactly to the duration is allowed, and this check does not reject negative
		// values.
		if(msec > getDuration()) {
			LogHelper.e(TAG, "seekTime is too larger:" + msec);
			return false;
		}

		return true;
	}

	public abstract boolean isPlaying();
	public abstract int getCurrentPosition();
	public abstract int getDuration();
	public abstract int getVideoWidth();
	public abstract int getVideoHeight();
	public abstract MediaVideoInfo[] getMediaVideoInfo();
	public abstract MediaAudioInfo[] getMediaAudioInfo();
	public abstract boolean release();

    public abstract boolean set3DGlassesStatus(int glassesStatus);
    public abstract void setInit3DNormal();

	final public void setIsReady(boolean isReady) {
		this.isReady = isReady;
		LogHelper.d(TAG, "set isReady = " + isReady);
	}

	/**
	 * Both isReady and isPlayerPrepared must be true, so onPrepared alone is not enough until the
	 * subclass marks the player prepared.
	 */
	public boolean isReady() {
		return isReady && isPlayerPrepared();
	}

	protected final void setIsStartToPlayAlreadyCalled(boolean isStartToPlayAlreadyCalled) {
		this.isStartToPlayAlreadyCalled = isStartToPlayAlreadyCalled;
	}

	private final boolean isStartToPlayAlreadyCalled() {
		return isStartToPlayAlreadyCalled;
	}

	public final boolean isLocalVideoPath() {
		if(listener == null) {
			return false;
		}
		return listener.isLocalVideoPath();
	}

	private final boolean needRedirect() {
		if(isLocalVideoPath()) {
			return false;
		}
		// path is non-empty here because play checked it first.
		if(path.contains("127.0.0.1")) {
			return false;
		}
		if(path.contains(":30010/UTF8/")) {// 离线播放标记
			return false;
		}
		return isHttpPath();
	}

	private final boolean isHttpPath() {
		try {
			URL url = new URL(path);
			String protocol = url.getProtocol();
			if (!protocol.equalsIgnoreCase("http")) {
				return false;
			}
		} catch (MalformedURLException e) {
			return false;
		}
		return true;
	}

	public abstract void setPhysicalSize(double displayInches);

    public void setReturnRawData(boolean returnRawData) {
    }
	//设置监听器*****************************************************************************
	public final void setBasePlayerListener(BasePlayerListener listener) {
		this.listener = listener;
	}

	protected BasePlayerListener getBasePlayerListener() {
		return listener;
	}

	public final void setBasePlayerAdListener(BasePlayerAdListener adListener) {
		this.adListener = adListener;
	}

	//****************************************************************************************

	@SuppressLint("NewApi")
    public final boolean setScreenMode(int screenMode) {
		if(!(context instanceof Activity)) {
			return false;
		}

		if(!isValidMode(screenMode)) {
			return false;
		}

		int videoHeight = getVideoHeight();
		int videoWidth = getVideoWidth();

		// When the video size is still unknown, the mode is only saved for later, and only before
		// preparation; after preparation, or during an ad, nothing is stored.
		if (0 == videoWidth || 0 == videoHeight) {
            // 如果是广告，不保存screenMode
            if (isPlayAd()) {
                return  false;
            }

			if (!isPlayerPrepared()) {
				BasePlayer.screenMode = screenMode;
				return true;
			}

			return false;
		}

		int dw = 0;
		int dh = 0;
		int screenWidth = 0;
		int screenHeight = 0;

		if (windowHeight != 0 && windowWidth != 0) {
			screenWidth = windowWidth;
			screenHeight = windowHeight;
		} else {
			ScreenSize screenSize = new ScreenSize();
			ScreenSizeUtil.getScreenSize((Activity) this.context, screenSize);
			screenWidth = screenSize.getScreenWidth();
			screenHeight = screenSize.getScreenHeight();
		}
		double pixelratio = 1;
		// Example: mAspect 87381 (about 65536 times 4/3) gives a ratio of about 1.333, so a
		// 720x576 frame yields sar 1.667 instead of 1.25.
		if(mAspect > 0) {
			pixelratio = mAspect / 65536.0;
		}
		dw = screenWidth;
		dh = screenHeight;

		double sar = videoWidth * pixelratio / videoHeight;
		double dar = (double) screenWidth / screenHeight;

		switch(screenMode) {
			case 0 :
			case 1 :
				if(dar < sar) {
					dh = (int) (screenWidth / sar);
				}else {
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
				// 原始分辨率，非比例，手机只能小不能大
				if (videoHeight < screenHeight) {
					dh = videoHeight;
				}

				if (videoWidth < screenWidth) {
					dw = videoWidth;
				}
				break;
		}

		LogHelper.d(TAG, "setScreenMode = " + screenMode
				+ " dw = " + dw
				+ " dh = " + dh);

		// surfaceView is non-null because isValidMode checked it. A stereo view takes ratios of
		// the screen (1440/1920 gives 0.75); other views get pixel sizes through their layout
		// params.
		if (surfaceView.isShown()) {
			if(this.surfaceView instanceof StereoVideoSurfaceView) {
				float xRatio = (float)dw / screenWidth;
				float yRatio = (float)dh / screenHeight;
				((StereoVideoSurfaceView) surfaceView).setScreenRatio(xRatio, yRatio);
			} else {
				ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
				params.width = dw;
				params.height = dh;
				surfaceView.setLayoutParams(params);
			}
		}

		// Ad sizing is not stored, so the mode 0 used for ads does not overwrite the user's mode
		// for the main video.
		if (!isPlayAd()) {
			BasePlayer.screenMode = screenMode;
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

	public abstract void setSubTitleType(int subTitleType);
	public abstract int getSubTitleType();

	public abstract boolean setSubTitleIndex(int subTitleIndex);
	public abstract int getSubTitleIndex();

	public abstract boolean setSubTitleFilePath(String subTitleFilePath);
	public abstract String getSubTitleFilePath();

	public abstract void disableSub();
	/**
	 * Delegates to subContextDone rather than to disableSub.
	 */
	public void disabldeSUBs() {
		subContextDone();
	}
	
	public abstract int seekToSub(int time);
	public abstract String readSubInfo(int index);
	
	public abstract int getSubTitlePlugList(int position);
	protected abstract void resetSubTitlePlugList();
	protected abstract void subContextDone();
	protected abstract void OpenSubtitleCallback(int ucOpencc,int allTime,int uiRec);
	
	public abstract boolean isContainSubTitlePlugPostion(int position);
	public abstract boolean hasSubTitle();
    public abstract void setSubTitle(boolean visible);
	
    protected abstract void clearSubTitle();
    
    protected abstract void removeSurfaceHolderCallback();
    
	public abstract boolean set3DStatus(int status);
	public abstract int get3DStatus();

	public abstract boolean set3DDisplayMode(int displayMode);
	public abstract int get3DDisplayMode();

	public abstract boolean set3DLayoutMode(int layoutMode);
	public abstract int get3DLayoutMode();

	public void setBHDListener(OnBHDListener listener) {
		this.bhdListener = listener;
	}
	
	public abstract void setDecoderType(int type);
	public abstract int getDecoderType();

	public abstract int getThumbNail(String path);
	
	/**
	 * 设置SurfaceHolder
	 */
	public void setHolder(SurfaceHolder holder) {
		this.holder = holder;
	}
	
	
	protected void setSurfaceAspect(int aspect) {
		if(holder == null) {
			return;
		}
		
	}

	/**
	 * Skips stereo views and any non-positive size.
	 */
	protected void setSurfaceSize(int width, int height) {
		if(holder == null ||
				surfaceView instanceof StereoVideoSurfaceView) {
			return;
		}

		if(width > 0 && height > 0) {
			LogHelper.d(TAG, "setSurfaceSize" + ",holder:" + holder + ",width:" + width + ",height:" + height);
			holder.setFixedSize(width, height);
			// 设置完holder的fixed size后，surfaceView的大小不会立即更改，这里需要手动触发setScreenMode
			// 以触发surfaceView的大小更改
			setScreenMode();
		}
	}

	public abstract boolean hasVideoStream();

	/**
	 * Attaching is needed only when there is a surface view and the media has a video stream, so
	 * audio-only playback skips it.
	 */
	protected boolean needAttatchSurface() {
		if(surfaceView == null) {
			return false;
		}

		if(!hasVideoStream()) {
			return false;
		}

		return true;

	}

	protected abstract boolean startToPlay();

	/**
	 * The flag is set before startToPlay, so a call back into doPlay during the start returns
	 * early. mAspect is cleared first so the subclass can set it for the new media.
	 */
	protected void doPlay() {
		LogHelper.d(TAG, "doPlay");
		if(isStartToPlayAlreadyCalled()) {
			LogHelper.i(TAG, "startToPlay is already called before");
			return;
		}
		LogHelper.i("shz", "播放地址为" + path  + "起始时间为" + playTime);
		mAspect = 0;
		setIsStartToPlayAlreadyCalled(true);
		if(!startToPlay()) {
			onError(10000);
		}
	}

	/**
	 * isReady is set before the listener is notified, so the listener can call start from its
	 * callback once the subclass has also marked the player prepared.
	 */
	protected void onPrepared() {
	    setIsReady(true);
		setHasReportPrepare(true);
		if(isPlayAd()) {
			if(this.adListener != null) {
				LogHelper.d(TAG, "ad prepare");
				this.adListener.onAdPrepared(this);
			}
		} else {
			if(this.listener != null) {
				LogHelper.d(TAG, "video prepare");
				this.listener.onPrepared(this);
			}
		}
	}

	protected void onCompletion() {
		if(isPlayAd()) {
			if(this.adListener != null) {
				LogHelper.d(TAG, "ad complete");
				this.adListener.onAdCompletion(this);
			}
		} else {
			if(this.listener != null) {
				LogHelper.d(TAG, "video complete");
				this.listener.onCompletion(this);
			}
		}
	}

	/**
	 * For non-ad playback the error is counted as info 903 before onError, and only when a
	 * listener is set; ad errors are not counted.
	 */
	protected final void onError(int what) {
		if(isPlayAd()) {
			if(this.adListener != null) {
				this.adListener.onAdError(this, what);
			}
		} else {
			if(this.listener != null) {
				onPlayErrorCount(what);
				this.listener.onError(this, what);
			}
		}
	}

	protected final void onSeekToComplete() {
		if(this.listener == null) {
			LogHelper.e(TAG, "listener = null");
			return;
		}

		// Non-system players pause after a seek when the listener vetoes starting, so the seek
		// does not resume playback on its own.
		if(!isSystemPlayer() && listener != null && !listener.canStart()) {
			this.pause();
		}

		setIsReady(true);

		this.listener.onSeekToComplete(this);
	}

	/**
	 * Dropped unless an ad is playing.
	 */
	protected final void onAdInfo(int what, int extra) {
		if(!isPlayAd()) {
			return;
		}

		if(this.adListener != null) {
			this.adListener.onAdInfo(this,
					what,
					extra);
		}
	}



	protected final void onInfo(int what, int extra) {
		if(isPlayAd()) {
			if(this.adListener != null) {
				this.adListener.onAdInfo(this,
						what,
						extra);
			}

		} else {
			if(this.listener != null) {
				this.listener.onInfo(this,
						what,
						extra);
			}
		}
	}

	protected final void onInfo(int what, String extra) {
		if(isPlayAd()) {
			if(this.adListener != null) {
				this.adListener.onAdInfo(this, what, extra);
			}
		} else {
			if(this.listener != null) {
				this.listener.onInfo(this, what, extra);
			}
		}
	}

	protected final void onPlayTryCount() {
		onInfo(902, 0);
	}

	protected final void onPlayErrorCount(int what) {
		onInfo(903, what);
	}

	/**
	 * Cancels any earlier lookup so that only the newest path can trigger onRedirected.
	 */
	private void redirectOnlineUrl() {
		cancelRedirectThread();

		this.redirectThread = new GetRedirectUrlThread(this.path);
		this.redirectThread.start();
	}


	private void cancelRedirectThread() {
		if(this.redirectThread != null) {
			LogHelper.d(TAG, "cancelTask " + this.redirectThread);
			this.redirectThread.cancelTask();
			this.redirectThread = null;
		}
	}

	/**
	 * Runs on the redirect thread. A null or empty result keeps the original path, and doPlay is
	 * posted to the handler so playback starts on the handler's thread.
	 */
	public void onRedirected(String redirectUrl) {
		LogHelper.d(TAG, "redirected..." + this);
		if(!TextUtils.isEmpty(redirectUrl)) {
			this.path = redirectUrl;
		}

		handler.post(new Runnable() {
			public void run() {
				doPlay();
			}
		});
	}

	protected final int getDefaultMode() {
		return -1;
	}

	/**
	 * Valid modes are 0 or above and need a surface view.
	 */
	protected final boolean isValidMode(int mode) {
		if(mode <= getDefaultMode()) {
			return false;
		}

		if(surfaceView == null) {
			return false;
		}

		return true;
	}

	/**
	 * A player with no surface view is treated as audio only.
	 */
	protected final boolean isMusic() {
		return surfaceView == null;
	}

	protected final void resetSurfaceView() {
		if(surfaceFlipper != null) {
			surfaceFlipper.resetDisplayChild();
		}
	}

	public void setWindowWidth(int windowWidth) {
		this.windowWidth = windowWidth;
	}

	public void setWindowHeight(int windowHeight) {
		this.windowHeight = windowHeight;
	}

	protected StormSurface getSurfaceFlipper() {
		return this.surfaceFlipper;
	}

	public boolean isPlayerPrepared() {
		return isPlayerPrepared;
	}

	protected final void setIsPlayerPrepared(boolean isPlayerPrepared) {
		this.isPlayerPrepared = isPlayerPrepared;
	}

	protected final Context getContext() {
		return context;
	}

	protected final String getPath() {
		return path;
	}

	protected final void setPath(String path) {
		this.path = path;
	}

	public String getVideoID() {
		return videoID;
	}

	public void setVideoID(String videoID) {
		this.videoID = videoID;
	}

	protected final int getPlayTime() {
		return playTime;
	}

	public final void setPlayTime(int playTime) {
		this.playTime = playTime;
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

	protected final SurfaceHolder getHolder() {
		LogHelper.d(TAG, "getHolder holder = " + holder);
		return this.holder;
	}

	public final String getSite() {
		if(listener == null) {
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

    public void setIsPlayVideo(boolean isPlayVideo) {
		// 子类重写
	}

	public void setIsPlayAd(boolean isPlayAd) {
		// 子类重写
	}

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

	protected BasePlayerAdListener getAdListener() {
		return adListener;
	}

	/**
	 * Resolves a redirect off the calling thread. cancelTask sets a flag and interrupts the
	 * thread. The checks before and after the blocking lookup keep a cancelled lookup from calling
	 * onRedirected.
	 */
	private class GetRedirectUrlThread extends Thread {
		private String url;
		private boolean cancelled;

		public GetRedirectUrlThread(String url) {
			this.url = url;
			this.cancelled = false;
			LogHelper.d(TAG, "new GetRedirectUrlThread " + this + ",url = " + url);
		}

		public void cancelTask() {
			this.interrupt();
			cancelled = true;
		}

		private boolean isCancelled() {
			// Thread.interrupted clears the interrupt status, so the cancelled flag is what keeps
			// later checks true.
			if(this.cancelled || Thread.interrupted()) {
				LogHelper.d(TAG, "isCancelled = true," + this);
				return true;
			}
			return false;
		}

		@Override
		public void run() {
			if(isCancelled()) {
				return;
			}
			LogHelper.d(TAG, "redirecting..." + this);
			String redirectedUrl = NetUtils.getRedirectUrl(this.url, httpUserAgent);

			if(isCancelled()) {
				return;
			}
			onRedirected(redirectedUrl);
			LogHelper.d(TAG, "redirected..." + this);
		}
	}

	/**
	 * Ads always use mode 0, while the video uses the shared stored mode.
	 */
	private void setScreenMode() {
		if (isPlayAd()) {
			this.setScreenMode(0);
		} else {
			this.setScreenMode(screenMode);
		}
	}

	/**
	 * Restores the shared defaults for every instance: screen mode 0 and the built-in user agent.
	 */
	public static void reset() {
		screenMode = 0;
		httpUserAgent = "Mozilla/5.0 (Linux; U; Android 4.0.2; en-us; Galaxy Nexus Build/ICL53F) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";

	}

	protected void setHasReportPrepare(boolean hasReportPrepare) {
		this.hasReportPrepare = hasReportPrepare;
	}

	protected boolean isHasReportPrepare() {
		return hasReportPrepare;
	}

    protected boolean isSurfaceCreated() {
        return isSurfaceCreated;
    }

    protected void setSurfaceCreated(boolean isSurfaceCreated) {
        this.isSurfaceCreated = isSurfaceCreated;
    }

}
