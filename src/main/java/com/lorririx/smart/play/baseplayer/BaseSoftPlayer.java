/*
 * Plays media through the native PlayerCore with software decoding, behind the BaseSurfacePlayer
 * API, and pairs it with a CodecEngine that owns the output surface. The constructor runs init,
 * which sets up the core once and registers a SimplePlayerInterface. That interface posts native
 * notifications to the UI thread, where softDecodeNotify dispatches them. Preparation is
 * asynchronous: setVideoPath hands JSON attributes and a JSON path to Prepare, and a later READY
 * notification sets isPlayerPrepared, attaches the surface and reports to the listener. Most
 * controls and queries return early, or return a sentinel, until the library has loaded and
 * preparation has finished. seekTo, the notification handler and onPlayerSeekComplete share seek
 * state through isSeekCompleteMsgMissing and seekWhenPaused.
 */
package com.lorririx.smart.play.baseplayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import com.lorririx.bfprotocol.core.ProtocolSystem;
import com.lorririx.smart.common.utils.LogHelper;
import com.lorririx.smart.common.utils.ScreenSize;
import com.lorririx.smart.common.utils.ScreenSizeUtil;
import com.lorririx.smart.core.CodecEngine;
import com.lorririx.smart.core.PlayerCore;
import com.lorririx.smart.play.prefs.PlayerCorePreferences;
import com.lorririx.smart.play.soft.PlayerInterface;
import com.lorririx.smart.play.utils.PlayCheckUtil;
import com.lorririx.smart.utils.MediaAudioInfo;
import com.lorririx.smart.utils.MediaVideoInfo;

public class BaseSoftPlayer extends BaseSurfacePlayer {
	/**
	 * MsgValue that comes with STP_JNI_NTFY_CODEC_TYPE when software decoding starts; it triggers
	 * the default right-ear setup.
	 */
	public static final int STP_JNI_NTFY_V_DEC_SOFT = 0;
	protected PlayerCorePreferences playerPreferences;
	protected double mPhysicalSize;
	/**
	 * Set from the result of playerCore.AttachSurface. Only detatchSurface clears it, and
	 * attatchSurface returns early while it is true.
	 */
	protected boolean isAttatched;
	/**
	 * Set by onPrepared. checkHasReportPrepare reads it to choose between reporting preparation
	 * and starting playback directly.
	 */
	protected boolean hasReportPrepare;
	/**
	 * Set just before SeekTo is sent. While it is set, a READY or PLAY_SUCCESS notification counts
	 * as the seek's completion, and onPlayerSeekComplete clears it.
	 */
	protected boolean isSeekCompleteMsgMissing;
	protected CodecEngine mCodecEngine;
	/**
	 * True when seekTo resumed a paused player so the seek could run; onPlayerSeekComplete pauses
	 * again and clears it.
	 */
	protected boolean seekWhenPaused;
	protected AudioManager audioManager = null;
	private int lastPos = -1;

	public BaseSoftPlayer(Activity context, int platform) {
		super(context, platform);
		init();
	}

    /**
     * Set true only in the READY handler, after GetMediaInfo succeeds. The public
     * isPlayerPrepared() also requires the native library to be loaded.
     */
    protected boolean isPlayerPrepared;
	@Override
	protected void init() {
		System.out.println(TAG+ " initsoft");
		// setScreenMode(4) runs before preparation, so the video size is still 0 and it returns
		// true without computing anything.
		decoderType = 0;
		setScreenMode(4);
		getPhysicalResolution();
		playerPreferences = PlayerCorePreferences.getInstance(mContext);
		ProtocolSystem.getInstance(mContext).contextInit(getPlatform());

		// UnsatisfiedLinkError is caught so a native failure leaves the player uninitialised
		// instead of crashing the constructor.
		try {
			// If the library failed to load, init stops before applying any settings, and
			// coreContextInited stays false.
			if(playerCore == null){
				playerCore = PlayerCore.getInstance(mContext);
				if (!playerCore.loadLibrarySuccess()) {
					return;
				}
			}
			playerCore.setPlayAd(false);
			playerCore.setDecoderType(decoderType);
			playerCore.setPhysicalScreenSize(mPhysicalSize);

			if (!playerCoreInited()) {				
				return;
			}
			// coreContextInited stops playerInit from running twice on the same core.
			if (coreContextInited) {
				LogHelper.d(TAG, "coreContextInited = true, cann't init again");
				return;
			}
			if (!playerCore.playerInit()) {
				LogHelper.e(TAG, "playerCore.contextInit failed");
				return;
			}
			// The flag is set only after playerInit and registration succeed, so a failed init
			// leaves it false and a later init can try again.
			playerCore.RegPlayerListener(initPlayInterface());
			coreContextInited = true;
			
			LogHelper.d(TAG, "init end");
			

		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	private boolean playerCoreInited() {
		return playerCore != null && playerCore.loadLibrarySuccess();
	}

	@Override
	public boolean isPlayerPrepared() {
		return playerCoreInited() && isPlayerPrepared;
	}
	
	/**
	 * Diagonal size in inches is sqrt(w²+h²)/densityDpi; for example, 1080x1920 at 480 dpi gives
	 * 2202.9/480 ≈ 4.59. A density that is not positive falls back to 4.5, which avoids dividing
	 * by zero.
	 */
	private void getPhysicalResolution() {
		DisplayMetrics dm = new DisplayMetrics();
		Display display = mContext.getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		int densityDpi = dm.densityDpi;
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		if (densityDpi <= 0) {
			mPhysicalSize = 4.5;
		} else {
			mPhysicalSize = Math.sqrt(width * width + height * height)
					/ densityDpi;
		}
	}

	@Override
	public boolean setVideoPath(String path) {
		mPath = path;
		boolean r = openVideo();
		System.out.println(TAG + "open " + path + " " + r);
		return r;
	}

	protected String getVideoPath() {
		return mPath;
	}

	@Override
	public void setSurface(Surface surface) {
		mSurface = surface;
		// A new CodecEngine is created on every call, once the previous one is destroyed. If
		// listener registration fails, the surface is stored but never attached.
		if (mCodecEngine != null) {
			mCodecEngine.CodecEngineDetroy();
		}
		mCodecEngine = new CodecEngine();
		if (mCodecEngine.CodecEngineRegListener() != 0) {
			Log.e(TAG, "CodecEngineRegListener fail");
			return;
		}
		 mCodecEngine.SetCodecType(3);
		// Before preparation attatchSurface returns false; onPlayerPrepared and onPrepared attach
		// the stored surface later.
		if(!isAttatched){
			attatchSurface();			
		}
		// The surface reaches the codec engine whether or not the core attach succeeded.
		mCodecEngine.setSurface(surface, true);

	}

	@Override
	public boolean openVideo() {
		LogHelper.i(TAG, "openVideo");
		// A null path returns false without touching the core. Any nonzero result from Prepare
		// counts as failure.
		if (mPath == null) {
			return false;
		}
		try {
			if (playerCore.Prepare(formatPlayAttributes(),
					formatPlayPath()) != 0) {
				LogHelper.e(TAG, "StxPlayerPrepare Failed");
				return false;
			}
			LogHelper.d(TAG, "doPlay end");
			return true;
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@SuppressLint("NewApi")
	@Override
	protected boolean attatchSurface() {
		LogHelper.i(TAG, "attatchSurface " + (Thread.currentThread().getName()));
		// Checks run in order: already attached returns true, not prepared returns false, and only
		// then is the SurfaceTexture sized and the core attach tried.
		if (isAttatched) {
			return true;
		}
		if (!isPlayerPrepared) {
			return false;
		}
		LogHelper.i(TAG, "attatchSurface3 " + mSurface + " " + mSurfaceTexture);	
		int videoWidth = getVideoWidth();
		int videoHeight = getVideoHeight();
		if(mSurfaceTexture != null){
			setSurfaceSize(videoWidth,videoHeight);
		}
		// With decoderType 1 this returns true without calling AttachSurface or setting
		// isAttatched; the MULSEG_INFO handler gives the surface to the codec engine instead.
		if(decoderType==1)return true;
		if (mSurface == null) {
			
			return false;
		}
		isAttatched = playerCore
				.AttachSurface(this,mSurface, videoWidth, videoHeight);
		LogHelper.d(TAG,
				"AttachSurface," + "w=" + videoWidth + ",h=" + videoHeight
						+ " ret=" + isAttatched);
		return isAttatched;
	}

	@Override
	protected void detatchSurface() {
		// Detaches only when the surface is attached, the library is loaded, the core reports
		// video and both dimensions are positive; otherwise isAttatched stays true.
		if(!isAttatched)return;
		if (!this.playerCoreInited()) {
			return;
		}
		if (!playerCore.mbHasVideo) {
			return;
		}
		
		if (playerCore.GetVideoWidth() > 0 && playerCore.GetVideoHeight() > 0) {
			LogHelper.d(TAG, "detatchSurface");
			playerCore.DetachSurface();
			isAttatched = false;
			LogHelper.d(TAG, "detatchSurface End");
		}
	}

	/**
	 * Returns -1 if the library is missing, 0 if the context was never initialised, and otherwise
	 * PlayerDone's result. Subtitle state is cleared before PlayerDone runs.
	 */
	private int coreContextDone() {
		LogHelper.d(TAG, "ContextDone start " + this);
		if (!playerCoreInited()) {
			return -1;
		}
		if (!coreContextInited) {
			LogHelper.d(TAG, "coreContextInited = false, cann't coreContextDone");
			return 0;
		}
		resetSubTitlePlugList();
		clearSubTitle();
		subContextDone();
		System.out.println("RELEASED "+ Thread.currentThread().getName()+ " "+ mSurface);
		if (playerCore == null) {
			return -1;
		}
		int ret =  playerCore.PlayerDone();
		System.out.println("playerCore.PlayerDone " + playerCore  + " " +ret);
		// coreContextInited is cleared only on success; after a failed teardown, init still
		// refuses to initialise again.
		if(ret == 0){
			coreContextInited = false;
			
		}else{
			LogHelper.e(TAG, "playerCore.ContextDone failed, ret = " + ret);
		}
		LogHelper.d(TAG, "ContextDone End " + this);
		return ret;
	}

	@Override
	public void start() {
		// Calls made before preparation are ignored.
		if (!isPlayerPrepared()) {
			return;
		}

		LogHelper.d(TAG, "start play");
		if (playerCore != null) {
			playerCore.Play();
		}
		System.out.println(TAG + "start End");
	}

	@Override
	public void pause() {
		if (!isPlayerPrepared()) {
			return;
		}

		if (playerCore != null) {
			playerCore.Pause();
		}
	}

	@Override
	public void stop() {
		// Unlike start and pause, stop does not wait for preparation.
		if (playerCore != null) {
			playerCore.Stop();
			
		}
	}

	@TargetApi(14)
	@Override
	public void release() {
		if (!playerCoreInited()) {
			return;
		}
		// Teardown order: detach the surface from the core, end the core context, destroy the
		// codec engine, then release the Surface.
		detatchSurface();
		

		coreContextDone();
		
		if (mCodecEngine != null) {
			mCodecEngine.CodecEngineDetroy();
		}
		if (null != mSurface) {
			mSurface.release();
		}
		// Clearing the reference means a later setSurface creates a new engine instead of
		// destroying this one a second time.
		mCodecEngine = null;

		
	}

	@Override
	public void seekTo(int msec) {
		
		if (!isPlayerPrepared()) {
			return;
		}		

		// A rejected seek still reports completion, so callers waiting for it are not left
		// hanging.
		if (!canSeekTo(msec)) {
			onPlayerSeekComplete();
			return;
		}
		
		super.seekTo(msec);			
		
		LogHelper.d(TAG, "seekto " + msec);

		if (playerCore == null) {
			return;
		}

		// A paused player is set playing first, and a background thread waits 150 ms. If playback
		// still has not started, the seek completes without calling SeekTo; otherwise it sends
		// SeekTo with the pending flag set. onPlayerSeekComplete pauses again afterwards because
		// seekWhenPaused is set.
		if (!isPlaying()) {
			seekWhenPaused = true;
			playerCore.Play();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						Thread.sleep(150);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (!isPlaying()) {
						onPlayerSeekComplete();
					} else {
						isSeekCompleteMsgMissing = true;
						int result = playerCore.SeekTo(msec);
						LogHelper.d(TAG, "seek result:" + result);	
						
					}
				}
			}).start();	
			
			
		} else {			
			// A player that is already playing seeks directly; completion arrives later through a
			// notification.
			LogHelper.d(TAG, "Playing Seek:"+msec);
			seekWhenPaused = false;
			isSeekCompleteMsgMissing = true;
			playerCore.SeekTo(msec);			
		}

	}

	@Override
	public int getCurrentPosition() {
		// Returns -1 only when the library is missing; unlike getDuration it does not require
		// preparation.
		if (!playerCoreInited()) {
			return -1;
		}
		if (playerCore == null) {
			return 0;
		}
		System.out.println( "!!!!!!! " + playerCore.GetCurrentPosition() + "  " + playerCore.GetDuration());
		
		if (playerCoreInited()) {			
			return playerCore.GetCurrentPosition();			
		}
		return -1;				
	}

	@Override
	public int getDuration() {
		// Returns -1 until preparation finishes, which canSeekTo relies on.
		if(!isPlayerPrepared()){
			return -1;
		}
		if (playerCore == null) {
			return 0;
		} 

		return playerCore.GetDuration();
	}

	@Override
	public boolean isPlaying() {
		return isPlayerPrepared() && playerCore != null && playerCore.IsPlaying();
	}

	/**
	 * Receives native callbacks. PlayerNotify is synchronized only while it posts to the UI
	 * thread. ErrorNotify reports code 10200, and NotifyRawData forwards frame data to the
	 * listener on the calling thread.
	 */
	public class SimplePlayerInterface implements PlayerInterface {
		@Override
		public synchronized void PlayerNotify(final int MsgId, final int MsgValue) {
			LogHelper.d(TAG + " PlayerNotify" , "MsgId = " + MsgId);
			System.out.println(TAG + " PlayerNotify" + "MsgId = " + MsgId +  "MsgValue" + MsgValue);

			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					softDecodeNotify(MsgId, MsgValue);
				}
			});
		}

		@Override
		public void ErrorNotify(String strMsg) {
			LogHelper.w(TAG, "ErrorNotify strMsg = " + strMsg);

			onError(10200);
		}

		@Override
		public void NotifyRawData(int y, int u, int v, int stride, int width,
								  int height, int aspect) {
			
			System.out.println("  adad " + y + "__" + aspect + " " + width + " " + height);
			if (listener != null) {
				listener.onVideoInfo(y, u, v, stride, width, height, aspect);
			}
		}
	}
	/**
	 * Runs on the UI thread and does nothing if the library is not loaded. Any exception from a
	 * handler is printed and swallowed, and ids it does not know are passed to onInfo with value
	 * 0.
	 */
	private void softDecodeNotify(int MsgId, int MsgValue) {
		System.out.println(TAG+"softDecodeNotify, MsgId="+Integer.toHexString(MsgId)+","+"MsgValue="+MsgValue);

		if (!playerCoreInited()) {
			return;
		}
		try {
			switch (MsgId) {
				case STP_JNI_NTFY_COMPLETE: {
					LogHelper.i(TAG, " complete");
					onCompletion();
				}
				break;
				// A MsgValue of 0 means the pre-prepare step succeeded and the URL is opened next;
				// a failed open or a nonzero value reports error 10000.
				case STX_JNI_NTFY_PREPARE_BEFORE:
					if (0 == MsgValue) {
						if (openURL3DAudio(formatPlayAttributes(), formatPlayPath()) != 0) {
							LogHelper.e(TAG, "OpenURL Failed");
							onError(10000);
						}
					} else {
						LogHelper.e(TAG, "PREPARE_Before Failed");
						onError(10000);
					}
					break;
				// This id is used twice: the first time it completes preparation, and once
				// prepared it completes a pending seek.
				case STP_JNI_NTFY_READY:
					if (!isPlayerPrepared()) {
						if (playerCore.GetMediaInfo()) {
							LogHelper.i(TAG, "SoftPlayer prepare succeed");
							isPlayerPrepared = true;

							onPlayerPrepared();
						} else {
							LogHelper.e(TAG, "SoftPlayer prepare failed");
						}
					}else{ 
						// After preparation this id completes a pending seek.
						if(isSeekCompleteMsgMissing){
							isSeekCompleteMsgMissing = false;
							LogHelper.i(TAG, "SoftPlayer seekcomplete");							
							onPlayerSeekComplete();
						}	
						
					}
					break;
				// Each of the three sub-values is handled on its own. The always-unsupported value
				// marks the video unseekable, completes the seek and reports info 1015; failed
				// seeks also complete.
				case STP_JNI_NTFY_SEEK:
					if (STP_JNI_NTFY_SEEK_ALWAYS_NOT_SUPPORT == MsgValue) {
						setUnSeekableVideo(true);
						onPlayerSeekComplete();
						onInfo(1015,0);
					} else if (STP_JNI_NTFY_SEEK_CURRENT_SEGMENT_END == MsgValue) {
						onInfo(713,0);
					}else if(STP_JNI_NTFY_SEEK_SEEK_FAILED==MsgValue){
						onPlayerSeekComplete();
					}
					break;
				case STP_JNI_NTFY_PLAY_SUCCESS:{
					LogHelper.d("zzz", "SoftPlayer softDecodeNotify PLAY_SUCCESS");
					// A pending seek takes priority here, and subtitle info is not queried on this
					// notification.
					if(isSeekCompleteMsgMissing){
						onPlayerSeekComplete();
						break;
					}					
					if (PlayCheckUtil.isSupportLeftEye(mContext)) {
						subInfo = playerCore.GetSubInfo();
						onInfo(1023, subInfo);
					}
					
				}
					break;
				case STX_JNI_NTFY_OPENFAIL:
					System.out.println(TAG + "open failds");
					onError(7);
					break;
				case STP_UI_NTFY_CODEC_SWITCH:
					if(listener!=null){						
						listener.onInfo(this,STP_UI_NTFY_CODEC_SWITCH,"STP_UI_NTFY_CODEC_SWITCH");
					}
					break;
				// Id 19 is ignored on purpose, so it does not reach the default onInfo forwarding.
				case 19:

					break;
				case STP_JNI_NTFY_CODEC_TYPE:// 软解解码开始的标志
					if(STP_JNI_NTFY_V_DEC_SOFT == MsgValue){	
						LogHelper.i(TAG, "SoftPlayer dec soft");				
						setRightEarModeFromSystemPlayer();
					}
					break;	
				case STP_JNI_NTFY_NET_BUFFERING:
					if (STP_JNI_NTFY_NET_LOADING_END == MsgValue) {// 缓冲结束
						LogHelper.i(TAG, "SoftPlayer buffer end");
						onInfo(702, 0);
					} else if (STP_JNI_NTFY_NET_LOADING_START == MsgValue) {// 缓冲开始
						LogHelper.i(TAG, "SoftPlayer buffer start");

						onInfo(701, 0);
					}
					break;
				case STP_JNI_NTFY_NET_LOAD:// 联网
					if (STP_JNI_NTFY_NET_LOAD_FAILED == MsgValue) {
						LogHelper.e(TAG, "SoftPlayer net load failed");

						onError(10203);
					} else if (STP_JNI_NTFY_NET_LOAD_SUCCESS == MsgValue) {
						LogHelper.i(TAG, "SoftPlayer net load succeed");
					}
					break;
				case STP_JNI_NTFY_MULSEG_INFO: {
					// For decoderType 1 this is where the surface reaches the codec engine,
					// because attatchSurface skipped AttachSurface.
					if (decoderType == 1) {
						mCodecEngine.setSurface(mSurface, false);
					}
					break;
				}
				// A MsgValue of 0 reports error 7, the same code as STX_JNI_NTFY_OPENFAIL.
				case 572: {
					if(MsgValue==0){
						onError(7);
					}
					break;
				}
				default:{				
					onInfo(MsgId, 0);
				}
			}
		} catch (Exception e) {
			System.out.println(TAG+" excepteion " + e + MsgId + ",MsgValue="+MsgValue) ;
		}
	}
	protected void onPlayerSeekComplete(){
		// The pending flag is cleared first, so a later READY or PLAY_SUCCESS does not report a
		// second completion.
		isSeekCompleteMsgMissing = false;
		if(seekWhenPaused){
			if(playerCore != null)playerCore.Pause();
			seekWhenPaused = false;
		}		
		onSeekToComplete();
	}
	/**
	 * Sets up the subtitle context, attaches a surface that is already set, then either reports
	 * preparation or starts playback.
	 */
	private void onPlayerPrepared() {
		LogHelper.i(TAG, "onPlayerPrepared");
		playerCore.SubContextInit(this);
		if (mSurface != null) {
			attatchSurface();	
		}
		checkHasReportPrepare();
	}
	@Override
	public synchronized int getVideoWidth() {
		// Returns 0 when not prepared, when the core has no video or when video info is missing;
		// setScreenMode and attatchSurface treat 0 as unknown.
		if (playerCore == null || !isPlayerPrepared) {
			return 0;
		}
		if(!playerCore.mbHasVideo){
			return 0;
		}
		MediaVideoInfo videoInfo = playerCore.getCoreVideoInfo();
		if (videoInfo == null) {
			return 0;
		}
		return videoInfo.getWidth();
	}

	@Override
	public int getVideoHeight() {
		if (playerCore == null || !isPlayerPrepared) {
			return 0;
		}
		if(!playerCore.mbHasVideo){
			return 0;
		}
		MediaVideoInfo videoInfo = playerCore.getCoreVideoInfo();
		if (videoInfo == null) {
			return 0;
		}
		return videoInfo.getHeight();
	}
	
	protected int mAspect;	

	/**
	 * Updates the stored video size and resizes the surface when the size or aspect changes.
	 */
	public void C2JChangeSurfaceSize(final int width, final int height,final int aspect) {
	
		System.out.println("C2JChangeSurfaceSize " + width + " " + height);
		if(!isPlayerPrepared()){
			return;
		}
		// Sizes that are not positive are ignored.
		if (width > 0 && height > 0) {
			MediaVideoInfo videoInfo = playerCore.getCoreVideoInfo();
			if (null == videoInfo) {
				return;
			}
			LogHelper.d("shz", "C2JChangeSurfaceSize width:" +width+", height:"+height +", aspect:"+aspect
					+ " mAspect = " + mAspect);
			
			// While mAspect is still 0, the new aspect is compared with the stored video info;
			// after that it is compared with the last stored mAspect.
			if(mAspect == 0){
				if(width == videoInfo.getWidth() && height == videoInfo.getHeight()
						&& videoInfo.getAspect() == aspect){
					mAspect = aspect;
					return;
				}
			}else{
				if(width == videoInfo.getWidth() && height == videoInfo.getHeight()
						&& mAspect == aspect){
					mAspect = aspect;
					return;
				}
			}	
			// Example: stored 1920x1080 and mAspect 65536. A call with (1920,1080,65536) returns
			// early, while (1280,720,65536) updates the info and posts setSurfaceSize(1280,720).
			mAspect = aspect;
			LogHelper.d("shz", "C2JChangeSurfaceSize call");
			videoInfo.setWidth(width);
			videoInfo.setHeight(height);
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setSurfaceSize(width, height);
				}
			});
		}
	}

	@SuppressLint("DefaultLocale")
	private String formatPlayAttributes() {
		
		String site = "";
		if(site!=null&&site.toLowerCase().contains("pptv")){
			site="PPTV";
		}
		site = ",\"SITE\":\""+site +"\"";
		String strAttr = "{\"PLAYTIME\":\"" + getPlayTime() + "\""+
				",\"UA\":\"" + getUserAgent() + "\""+
				site ;
		strAttr += ",\"ISPALYVIDEO\":\"" + 1
				+ "\",\"ISPLAYAD\":\"" + 0
				+ "\",\"ISCANWRITEAD\":\"" + 1
				+ "\",\"ISHLSPIECEPLAY\":\"" + 0
				+ "\",\"HLSINTERVALTIME\":\"" + 0
				+ "\",\"ISXLIVE\":\"" + 0
				+ "\",\"VIDEOID\":\"" + getVideoID() +"\""
				+ "}";

		LogHelper.d(TAG, strAttr);
		return strAttr;
	}

	private String formatPlayPath() {
		String playPath = getVideoPath();
		// A path that already starts with "{" is treated as a ready-made JSON descriptor and
		// passed through unchanged. Anything else is wrapped as VIDEOURL with empty ADURL and
		// ADSAVEURL, its quotes and backslashes escaped.
		if (!playPath.startsWith("{")) {
			// Example: a"b\c becomes {"VIDEOURL":"a\"b\\c","ADURL":"","ADSAVEURL":""}. Backslashes
			// are escaped before quotes, so the escapes added for quotes are not doubled.
			playPath = "{\"VIDEOURL\":\"" + playPath.replace("\\", "\\\\").replace("\"", "\\\"")
					+ "\",\"ADURL\":\"\",\"ADSAVEURL\":\"\"}";
		}
		LogHelper.d(TAG, playPath);
		return playPath;
	}

	@Override
	public void onError(int what) {
		// Requires listener to be set.
		listener.onError(this, what);
	}
	protected void checkHasReportPrepare() {
		if(!isPlayerPrepared){
			return;
		}
		// If preparation was already reported, playback starts directly; otherwise onPrepared is
		// posted to the UI thread.
		if (hasReportPrepare) {			
			start();
		} else {
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					onPrepared();
				}
			});
		}
	}
	@Override
	protected  void onPrepared() {
		hasReportPrepare = true;
		LogHelper.d(TAG, "video prepare");
		playPrepared();
		if (mSurface != null) {
			attatchSurface();				
		}
	}

	private void playPrepared() {
		if (null != listener) {
			listener.onPrepared(this);
		}
	}
	@Override
	public boolean setScreenMode(int screenMode) {
		// Returns false for a mode below -1, and for a prepared player without dimensions; before
		// preparation it returns true. The computed size is only logged.
		if (screenMode < -1) {
			return false;
		}
		int videoHeight = getVideoHeight();
		int videoWidth = getVideoWidth();
		if (videoWidth == 0 || videoHeight == 0) {
			if (isPlayerPrepared) {
				return false;
			}else {
				return true;
			}
		}
		int screenWidth = 0;
		int screenHeight = 0;
		// The window size is read from the screen once and then cached in windowWidth and
		// windowHeight.
		if(windowHeight == 0 || windowWidth == 0){
			ScreenSize size = new ScreenSize();
			ScreenSizeUtil.getScreenSize(mContext, size);
			windowWidth = size.getScreenWidth();
			windowHeight = size.getScreenHeight();
		}
		screenWidth  = windowWidth;
		screenHeight = windowHeight;
		
		double pixelratio = 1.0;
		// mAspect divided by 65536 scales the width: with 65536 the ratio is 1.0, and with 0 it
		// defaults to 1.0.
		if (mAspect > 0) {
			pixelratio = mAspect / 65536.0;
		}
		double sar = videoWidth * pixelratio / videoHeight;
		double dar = (double) screenWidth / (double) screenHeight;
		switch (screenMode) {
			// Fit mode: video 1920x1080 on a 1080x1920 window gives sar≈1.78 > dar 0.5625, so the
			// height becomes 1080/1.78≈607 and the width stays 1080.
			case 0:
			case 1:{
				if (dar < sar) {
					screenHeight = (int)(screenWidth / sar);
				} else {
					screenWidth = (int)(screenHeight * sar);
				}
			}	
			break;
			// Fill mode: the opposite choice, so the same example gives a width of 1920*1.78≈3413
			// with the height 1920.
			case 3:{
				if (dar < sar) {
					screenWidth = (int) (screenHeight * sar);
				} else {
					screenHeight = (int)(screenWidth / sar);
				}			
			}
			break;
			// Example: video 640x360 on a 1920x1080 window gives 640x360; each dimension is
			// clamped on its own.
			case 4:
				// 只要原始视屏大小与窗口大小有一个小于界面大小的就用原始的，否则都设置为界面大小
				if (videoHeight < screenHeight) {
					screenHeight = videoHeight;
				}
				if (videoWidth < screenWidth) {
					screenWidth = videoWidth;
				}
				break;
			default:
				break;
		}		
		LogHelper.d(TAG, "setScreenMode = " + screenMode + " newScreenWidth = "+ screenWidth + " newScreenHeight = " + screenHeight);
		return true;
	}
	private void setRightEarModeFromSystemPlayer() {
		int prefRightEarMode = playerPreferences.getRightEarMode();
		// Only a stored preference of -2 is replaced, with mode 1, and the new value is saved
		// back.
		if (-2 == prefRightEarMode) {
			setRightEarMode(1);
			playerPreferences.setRightEarMode(1);
		}
	}
	protected int rightEarMode ;


	@Override
	public boolean setRightEarMode(int mode) {
		// The mode is stored and sent to the core only if checkMode accepts it.
		if(!checkMode(mode)){
			return false;
		}
		rightEarMode = mode;
		setRightEarParam(mode);
		return true;
	}

	@Override
	public int getRightEarMode() {
		// A prepared player without video reports mode 0.
		if (this.isPlayerPrepared() && !hasVideoStream()) {
			return 0;
		}
		return rightEarMode;
	}	

	/**
	 * Every value is written as a JSON string; for example, mode 1 gives
	 * {"BENABLED":"1","FBASSGAIN":"25","FCLARITYVALUE":"8","FSMARTVOLUMERATIO":"15","FEXPECTEDVOLUME":"5"}.
	 */
	protected String getRightEarParamModle(int bEnabled,int fBassGain,int fClarityValue,int fSmartVolumeRatio,int fExpectedVolume){
		return "{\"BENABLED\":\"" + bEnabled+"\""
				+",\"FBASSGAIN\":\"" +fBassGain +"\""
				+",\"FCLARITYVALUE\":\"" + fClarityValue +"\""
				+",\"FSMARTVOLUMERATIO\":\"" +fSmartVolumeRatio +"\""
				+",\"FEXPECTEDVOLUME\":\"" +fExpectedVolume +"\""
				+ "}";		
	}
	
	protected PlayerInterface initPlayInterface() {
		return new SimplePlayerInterface( );
	}
	@Override
	public boolean hasVideoStream() {
		// Returns true when the library is unavailable and false when the core reports no video;
		// otherwise both dimensions must be nonzero, which needs preparation.
		if(!playerCoreInited()){
			return true;
		}
		if(!playerCore.mbHasVideo){
			return false;
		}
		return (getVideoWidth() != 0 && getVideoHeight() != 0);
	}

	@Override
	public int getSubTitleIndex() {
		// A prepared player without video returns -1; otherwise the index comes from PlayerCore's
		// static state.
		if (this.isPlayerPrepared() && !hasVideoStream()) {
			return -1;
		}
		return PlayerCore.getSubTitleIndex();		

	}			

	@Override
	public boolean setSubTitleFilePath(String subTitlePath) {
		LogHelper.d("zzz", "SoftPlayer setSubTitleFilePath ");
		if (this.isPlayerPrepared() && !hasVideoStream()) {
			return false;
		}
		// The path is stored even when null, before the null check returns false. OpenPlugSub's
		// result is only logged, and true is returned.
		PlayerCore.setSubTitleFilePath(subTitlePath);
		if(subTitlePath == null){
			LogHelper.d("zzz", "SoftPlayer setSubTitleFilePath is null");
			return false;
		}		
		int result = playerCore.OpenPlugSub(subTitlePath);
		LogHelper.d("zzz", "SoftPlayer OpenPlugSub result:"+result);
		LogHelper.d("zzz", "SoftPlayer succeed to set subTitleFilePath:" + subTitlePath);	
		return true;
	}
	

	@Override
	public String getSubTitleFilePath() {
		return null;
	}

	@Override
	public boolean setSubTitleIndex(int index) {
		if (this.isPlayerPrepared() && !hasVideoStream()) {
			return false;
		}
		PlayerCore.setSubTitleIndex(index);
		return true;
	}
	@Override
	public void setDecoderType(int decoderType) {
		return;
	}
	@Override
	public int getDecoderType(){
		return 2;
	}
	@Override
	public int getThumbNail(String strPath) {		
		return 0;
	}
	/* 3D */
	@Override
	public boolean set3DGlassesStatus(int istatus) {
		if (playerCore == null) {
			return false;
		}
		return playerCore.Set3DGlassesStatus(istatus);		
	}
	@Override
	public void setInit3DNormal(){
		PlayerCore.set3DDisplayMode(PlayerCorePreferences.getInstance(mContext).get3DColorMode());
		PlayerCore.set3DStatus(1,0);
	}	
	@Override
	public boolean isContainSubTitlePlugPostion(int postion) {		
		return PlayerCore.isContainSubTitlePlugPostion(postion);
	}

	private String subInfo;
	@Override
	public String readSubInfo(int time) {
		// Returns null when there is no core, no subtitle, or a native link error.
		if (playerCore != null) {
			if (!hasSubTitle()) {
				LogHelper.d(TAG, "zql readSubInfo 无字幕  hasSubTitle() = false");
				return null;
			}
			try {
				return playerCore.ReadSub(time, getSubTitleType(),getSubTitleIndex());
			} catch (UnsatisfiedLinkError e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	@Override
	public String readSubInfo() {		
		// getCurrentPosition can return -1, and that value is passed on unchanged.
		return readSubInfo(getCurrentPosition());
	}	
	@Override
	public void setSubTitle(boolean hassubTitle) {
		PlayerCore.setSubTitle(getSubTitleType(), getSubTitleIndex(), hassubTitle);				
	}
	@Override
	public void clearSubTitle() {
		PlayerCore.clearSubTitle();
	}
	@Override
	public void setSubTitleType(int type) {
		PlayerCore.setSubTitleType(type);
	}
	@Override
	public int getSubTitleType(){
		return PlayerCore.getSubTitleType();
	}
	@Override
	public int getSubTitlePlugList(int postion){
		return PlayerCore.getSubTitlePlugList(postion);
	}	
	@Override
	public void resetSubTitlePlugList(){
		PlayerCore.resetSubTitlePlugList();
	}
	@Override
	public void subContextDone(){
		if (playerCore != null) {
			playerCore.SubContextDone();
		}
	}
	@Override
	public void disableSub() {
		LogHelper.d("zzz", "SoftPlayer setSubTitleIndex CloseSubLanguage getSubTitleIndex:" + getSubTitleIndex() 
				+ "   getSubTitleType: " + getSubTitleType());
		// A missing core shows up as a caught NullPointerException.
		try {
			playerCore.DisableSub(getSubTitleType(), getSubTitleIndex());
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	@Override
	public int seekToSub(int time) {
		if (playerCore != null) {
			return playerCore.SeekToSub(time);
		}
		return -1;
	}
	@Override
	public void OpenSubtitleCallback(int type,int index,int msg){	
		// Packs the values as "type:index:msg", for example 1:2:0, and reports them with info
		// 1025.
		String extra = type + ":" + index + ":" + msg;
		onInfo(1025, extra);
	}	
	public void C2JSubTitle(String iText, int iLen, final int iStyle) {
		C2JSubTitleCommon(null, iText, iStyle);
	}
	public void C2JSubTitle(final byte[] iByte, final int iLen, final int iStyle) {
		C2JSubTitleCommon(iByte, null, iStyle);
	}
	/**
	 * Style 1 decodes the bytes as GBK, and style 0 uses the text. Other styles send info 1024
	 * with null, and decoding errors are caught and printed.
	 */
	private void C2JSubTitleCommon(final byte[] iByte, final String iText, final int iStyle) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					String subText=null;
					if (1 == iStyle) {
						subText = new String(iByte, "GBK");
					} else if (0 == iStyle) {
						subText = iText;
					}					
					if (subText != null) {
						LogHelper.d("zzz", "SoftPlayer C2JSubTitleCommon subText---" + subText + "---iStyle---" + iStyle);
						onInfo(1024, subText);
					} else {
						onInfo(1024, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}	

	@Override
	public boolean setLeftEyeMode(int mode) {
		if(!checkMode(mode)){
			return false;
		}
		// getLeftEyeMode returns 0, so the reported previous mode is "0".
		int oldleftEyeMode = getLeftEyeMode();
		
		if(!playerCore.SetLeftEyeMode(mode)){
			LogHelper.e(TAG, "fail to set lefteyemode:" +mode);
			return false;
		}
		PlayerCore.setLeftEyeMode(mode,mode);
		LogHelper.d(TAG, "succeed to set lefteyemode:" +mode);
		onInfo(1000, oldleftEyeMode+"");
		return true;
	}

	@Override
	public int getLeftEyeMode() {
		return 0;
	}
	
	private boolean initAudioManager() {
		if (mContext == null) {
			return false;
		}
		if (audioManager == null) {
			audioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
			if(audioManager == null){
				return false;
			}
		}
		return true;
	}	
	
	@Override
	protected boolean canSeekTo(int msec){
		if(!isPlayerPrepared()){				
			LogHelper.e(TAG, "not prepared, cannot seek");
			return false;
		}	
		if (isUnSeekableVideo()) {
			LogHelper.e(TAG, "video is unseekable:" + msec);
			return false;
		}
		// A target equal to the duration is allowed; with a duration of 60000, a seek to 60000
		// passes and 60001 is rejected.
		if(msec > getDuration()){
			LogHelper.e(TAG, "seekTime is too larger:" + msec);
			return false;
		}
		return true;
	}
	/**
	 * Window size cached by setScreenMode; 0 means it has not been read yet.
	 */
	protected int windowWidth,windowHeight;
	protected void setRightEarParam(int mode) {
		String rightEarParams = null;
		// Modes 0 to 5 pick fixed presets, and mode 0 disables the effect with all zeros. For any
		// other mode the parameters stay null and null is passed to SetRightEar.
		switch (mode) {
		case 0:
			rightEarParams = getRightEarParamModle(0, 0, 0, 0, 0);
			break;
		case 1:
			rightEarParams = getRightEarParamModle(1, 25, 8, 15, 5);
			break;
		case 2:
			rightEarParams = getRightEarParamModle(1, 25, 8, 18, 5);
			break;
		case 3:
			rightEarParams = getRightEarParamModle(1, 25, 4, 18, 9);
			break;
		case 4:
			rightEarParams = getRightEarParamModle(1, 35, 2, 18, 9);
			break;
		case 5:
			rightEarParams = getRightEarParamModle(1, 15, 8, 18, 2);
			break;
		}
		int isSetRightEarSuccess = playerCore.SetRightEar(rightEarParams);
		LogHelper.d("zzz", "SoftPlayer setRightEarParam----isSetRightEarSuccess:" + isSetRightEarSuccess + "---iMode---" + rightEarParams);
	}
	
	@Override
	public MediaVideoInfo[] getMediaVideoInfo() {
		// Returns null until preparation finishes.
		if(!this.isPlayerPrepared()){
			return null;
		}

		return playerCore.GetMediaVideoInfo();
	}	
	@Override
	public MediaAudioInfo[] getMediaAudioInfo() {
		if(!this.isPlayerPrepared()){
			return null;
		}
		return playerCore.GetMediaAudioInfo();
	}
	
	/**
	 * Resizes the SurfaceTexture buffer when one exists; attatchSurface calls it with the video
	 * dimensions.
	 */
	protected void setSurfaceSize(int width, int height) {
		LogHelper.i(TAG, "setSurfaceSize width = " + width + ", height = " + height);
		setFixedSize(width,height);
		setDefaultBufferSize(width,height);
	}

	private void setFixedSize(int width, int height) {

	}

	@TargetApi(15)
	private void setDefaultBufferSize(int width, int height) {
		if(mSurfaceTexture != null){
			mSurfaceTexture.setDefaultBufferSize(width, height);
		}		
	}	
}
