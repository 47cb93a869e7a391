/*
 * Drives a native playback core (PlayerCore) behind the BasePlayer API, forwarding playback,
 * seeking, surface attachment, 3D, ear-mode and subtitle calls to the core once its library is
 * loaded and the player is prepared. Core callbacks arrive through MyPlayerInterface, are wrapped
 * in Result objects and posted to InternalHandler, so softDecodeNotify handles them one at a time
 * on the thread that built the player and turns them into onInfo, onError, onCompletion and
 * prepare events. startToPlay loads the core, initialises its context and calls Prepare. The READY
 * notification then fetches media info, marks the player prepared and attaches the surface before
 * prepare is reported. stop and release detach the surface, tear down the core context and drop
 * the core reference, so the next playback loads it again.
 */
package com.lorririx.smart.play.baseplayer;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorririx.bfprotocol.core.ProtocolSystem;
import com.lorririx.smart.common.utils.LogHelper;
import com.lorririx.smart.core.PlayerCore;
import com.lorririx.smart.play.prefs.PlayerCorePreferences;
import com.lorririx.smart.play.soft.PlayerInterface;
import com.lorririx.smart.play.utils.PlayCheckUtil;
import com.lorririx.smart.play.view.StereoVideoSurfaceView;
import com.lorririx.smart.play.view.StormSurface;
import com.lorririx.smart.utils.MediaAudioInfo;
import com.lorririx.smart.utils.MediaVideoInfo;

import java.io.File;

public class SoftPlayer extends BasePlayer {

    /**
     * Notification ids the core passes as MsgId to PlayerNotify; softDecodeNotify switches on them
     * and ignores any id it has no case for.
     */
    public static final int STP_JNI_NTFY_NONE               = 0;

    public static final int STP_JNI_NTFY_INIT               = 1;        //Player did init
    // for open
    public static final int STP_JNI_NTFY_READY              = 2;        //Player ready to play
    // for play, sync
    public static final int STP_JNI_NTFY_PLAY_SUCCESS       = 3;        //Play success!  For correct file
    public static final int STP_JNI_NTFY_SEEK               = 4;        //Seek operate end, value is state code
    public static final int STP_JNI_NTFY_COMPLETE           = 5;        //Play complete

    public static final int STP_JNI_NTFY_WARNING            = 6;        //Just warning infomation, for example , single media stream decode error, or audio error, etc.
    public static final int STP_JNI_NTFY_ERROR              = 7;        //Play error.  for not correct file

    public static final int STP_JNI_NTFY_AD_SAVE_SUCCESS    = 8;        //ad data save ok
    public static final int STP_JNI_NTFY_LAST_AD_LOAD       = 9;        //last ad load finish
    public static final int STP_JNI_NTFY_LAST_AD_COMPLETE   = 10;       //last ad play finish
    public static final int STP_JNI_NTFY_AD_SAVE_FAIL       = 11;       //ad data save fail

    public static final int STX_JNI_NTFY_PREPARE_BEFORE     = 13;       //Player call Prepare Function Befor Notify information..
    public static final int STP_JNI_NTFY_NET_LOAD           = 16;       //Network stream load state
    public static final int STP_JNI_NTFY_NET_BUF_PERCENT    = 17;       //Network stream buffer percent.  (bufed_percent_value)
    public static final int STP_JNI_NTFY_NET_BUFFERING      = 18;       //For buffering or not..  (0,1)
    public static final int STP_JNI_NTFY_CODEC_TYPE         = 32;

    public static final int STP_JNI_NTFY_MULSEG_INFO        = 0x111;    //value carries a segment notification flag plus the segment index
    public static final int STP_JNI_NTFY_PREPARE_INFO       = 0x200;

    //声道模式
    public static final int STP_JNI_NTFY_RIGHTEAR           = 0x0e;

    //SEEK 操作的返回值
    public static final int STP_JNI_NTFY_SEEK_ALWAYS_NOT_SUPPORT    = 0;    //始终不支持 seek
    public static final int STP_JNI_NTFY_SEEK_TEMP_NOT_SUPPORT      = 1;    //临时不支持 seek
    public static final int STP_JNI_NTFY_SEEK_SEEK_FAILED           = -1;   //seek 失败
    public static final int STP_JNI_NTFY_SEEK_CURRENT_SEGMENT_END   = 2;    //超过当前段 时间范围

    /**
     * The value constants below only mean something next to the MsgId they come with. For example,
     * 0 is "always not supported" for STP_JNI_NTFY_SEEK but "load failed" for
     * STP_JNI_NTFY_NET_LOAD.
     */
    public static final int STP_JNI_NTFY_WARN_NONE          = 0;        //Warning none
    public static final int STP_JNI_NTFY_WARN_V_DEC_ERR     = 1;        //Warning video decode error
    public static final int STP_JNI_NTFY_WARN_A_DEC_ERR     = 2;        //Warning audio decode error

    //视频解码方式枚举值
    public static final int STP_JNI_NTFY_V_DEC_UNKOWN       = -1;       //未知
    public static final int STP_JNI_NTFY_V_DEC_SOFT         = 0;        //软解
    public static final int STP_JNI_NTFY_V_DEC_HW           = 1;        //硬解

    public static final int STP_JNI_NTFY_NET_LOAD_FAILED    = 0;        //网络加载失败
    public static final int STP_JNI_NTFY_NET_LOAD_SUCCESS   = 1;        //网络加载成功

    public static final int STP_JNI_NTFY_NET_LOADING_END    = 0;        //网络加载 结束
    public static final int STP_JNI_NTFY_NET_LOADING_START  = 1;        //网络加载 开始

    //播放内层的 一些切换段操作的通知
    public static final int NOTIFY_ANOTHER_SEG            = 65536;
    /**
     * These three are single-bit flags (0x10000, 0x100000, 0x1000000) that the core adds to a
     * segment index in the MULSEG value. The index is recovered by subtracting the flag, e.g.
     * 65539 gives ANOTHER_SEG with index 3.
     */
    public static final int NOTIFY_ANOTHER_SEG_END        = 1048576;
    public static final int NOTIFY_CURRENT_SEG_COMPLETE   = 16777216;

    /**
     * Null until initSoftPlayer fetches it, and set back to null by release; nearly every caller
     * first checks playerCoreInited or isPlayerPrepared.
     */
    private PlayerCore playerCore;
    
    // soft not support seek when it is paused.
    private boolean isSeekCompleteMsgMissing;
	/**
	 * Set when seekTo starts from a paused state, so that onPlayerSeekComplete pauses the core
	 * again and restores sound. It works with isSeekCompleteMsgMissing, which stays true from the
	 * core SeekTo call until a notification is taken as the end of that seek.
	 */
	private boolean seekWhenPaused;
	/**
	 * Makes main-content completion report only once per playback; initFlags clears it.
	 */
	private boolean completed;
	private double  physicalSize;
	/**
	 * 0 selects soft decoding with softCallback, 1 selects hardware decoding with sysPlusCallback;
	 * it also decides getBasePlayerType and whether attatchSurface does any work.
	 */
	private int decoderType = 0;
	/**
	 * Makes coreContextInit run its setup once and lets coreContextDone skip teardown when nothing
	 * was set up; the 3D setters also skip validation while it is false.
	 */
	private boolean coreContextInited;
	// for ad
	private boolean isPlayAd;
	private boolean isPlayVideo;// 标记是否播放视频内容
	private int m3u8Mode = 0; // 切片下载方式0为不切片1为切片
	/**
	 * Sent to the core as HLSINTERVALTIME multiplied by 1000, e.g. 10 becomes 10000.
	 */
	private int m3u8Time = 0; // 切片时间
	/**
	 * Last string from GetSubInfo, reported with info 1023 after a successful play notification.
	 */
	private String subInfo;
	
	/**
	 * Read and written for the right-ear mode when the core reports soft decoding.
	 */
	private PlayerCorePreferences playerPreferences;

	
    /**
     * Carries the player and the notification id/value through Message.obj, so the static handler
     * can reach the right player.
     */
    private static class Result {
        final SoftPlayer mPlayer;
        final int mMsgId;
        final int mMsgValue;

        Result(SoftPlayer player, int MsgId, int MsgValue) {
            this.mPlayer = player;
            this.mMsgId = MsgId;
            this.mMsgValue = MsgValue;
        }
    }

    /**
     * Created with no Looper argument, so it runs on the Looper of the thread that built the
     * SoftPlayer. Every message it handles must carry a Result in obj, or the cast fails.
     */
    private static class InternalHandler extends Handler {
        public void handleMessage(Message msg) {
            Result result = (Result) msg.obj;
            result.mPlayer.softDecodeNotify(result.mMsgId, result.mMsgValue);
        }
    }

    /**
     * Registered with the core in coreContextInit. The two notify methods only post messages, so
     * all state changes happen later in softDecodeNotify on the handler thread.
     */
    class MyPlayerInterface implements PlayerInterface {  
        public void PlayerNotify(int MsgId, int MsgValue) {
        	Message message = handler.obtainMessage(MsgId, new Result(SoftPlayer.this, MsgId, MsgValue));
        	message.sendToTarget();
        }

        /**
         * The message text is dropped; the error becomes STP_JNI_NTFY_ERROR with value 0, which
         * softDecodeNotify reports as onError(10200).
         */
        public void ErrorNotify(String strMsg) {
            Message message = handler.obtainMessage();
            message.what = STP_JNI_NTFY_ERROR;
            message.obj = new Result(SoftPlayer.this, STP_JNI_NTFY_ERROR, 0);
            message.sendToTarget();

        }   
        /**
         * Unlike the notify callbacks, raw frame data is forwarded straight to the listener on the
         * calling thread instead of being posted.
         */
        public void NotifyRawData(int y, int u, int v, int stride,
        		int width, int height, int aspect) {
        	LogHelper.d(TAG, "NotifyRawData y = " + y + ", u = " + u + ", v = " + v);
        	if (handler == null) {
				return;
			}
        	
        	onVideoRawDataUpdate(y, u, v, stride, width, height, aspect);
        }
    }

    /**
     * The handler is created before any surface work so notifications can be posted as soon as the
     * core is registered. Without a surfaceFlipper no surface view or callback is set here.
     */
    public SoftPlayer(Context context, StormSurface surfaceFlipper) {
    	super(context, surfaceFlipper);

		TAG = "SoftPlayer";
		LogHelper.d("zzz", "---SoftPlayer---");
		
		mContext = context;
		handler = new InternalHandler();
		
		playerPreferences = PlayerCorePreferences.getInstance(context);

		if (surfaceFlipper == null) {
			return;
		}
		
		// Starts on the soft surface, matching the initial decoderType of 0.
		setSurfaceView(surfaceFlipper.getSoftSurface(), softCallback);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
    }

    public SoftPlayer(Context context) {
    	this(context, null);
    }
    
    /**
     * Records the view, its holder and the callback together so removeSurfaceHolderCallback later
     * removes the same callback that was added here.
     */
    protected final void setSurfaceView(SurfaceView view, SurfaceHolder.Callback callback) {
        surfaceView = view;
        holder = surfaceView.getHolder();
        this.callback = callback;
        holder.addCallback(callback); 
    }
    
    @Override
	public boolean isPlayerPrepared() {
		// Needs both a loaded core library and the base prepared flag, so it turns false as soon
		// as release drops playerCore.
		return playerCoreInited() && super.isPlayerPrepared();
	}

    /**
     * Clears the per-playback completion, mute and seek flags on top of the base flags.
     */
    protected void initFlags() {
		super.initFlags();
		
		completed = false;
		needMute = false;
		unMuteRunnable = null;
		seekWhenPaused = false;
		isSeekCompleteMsgMissing = false;
	}

	private boolean playerCoreInited() {
		return ((playerCore != null) && playerCore.loadLibrarySuccess());
	}

	public void start() {
    	LogHelper.d(TAG, "start");
		if (!super.canStart()) {
			return;
		}

		LogHelper.d(TAG, "start play");
		// The core is told to play before the base class updates its own state.
		playerCore.Play();
		LogHelper.d(TAG, "start End");
		
		super.start();
    } 

    /**
     * Does nothing before prepare. If a seek is still waiting for its completion notification,
     * pausing ends it here so the seek-complete event is not left pending.
     */
    public void pause() {
    	LogHelper.d(TAG, "pause");
    	
    	if (!isPlayerPrepared()) {
			return;
		}
    	
    	playerCore.Pause();
    	
    	if (isSeekCompleteMsgMissing) {
			LogHelper.d(TAG, "pause duration seek");
			onPlayerSeekComplete();
		}
    	
    	LogHelper.d(TAG, "pause End");
    	super.pause();
    }

	/**
	 * release drops the core reference, so after stop a new startToPlay has to fetch and
	 * initialise the core again.
	 */
	public void stop() {
		LogHelper.d(TAG, "stop playerCore = " + playerCore+","+this);
		super.stop();
		release();
		LogHelper.d(TAG, "stop end,"+this);
	}    

    public boolean isPlaying() {
		if (!isPlayerPrepared()) {
			return false;
		}
		
        return playerCore.IsPlaying();
    }

	/**
	 * Every path is accepted; failures surface later as onError from the core notifications.
	 */
	@Override
	public boolean isSupported(String path) {
		return true;
	}

	/**
	 * Returns true once the core accepts the request. A Prepare result of 0 only means accepted;
	 * the player becomes prepared later when softDecodeNotify handles STP_JNI_NTFY_READY.
	 */
	protected boolean startToPlay() {
		if (!initSoftPlayer()) {
			LogHelper.e(TAG, "initSoftPlayer Failed");
			return false;
		}
		LogHelper.d(TAG, "startToPlay playerCore = " + playerCore);

		if (0 != playerCore.Prepare(formatPlayAttributes(),formatPlayPath())) {
			LogHelper.e(TAG, "StxPlayerPrepare Failed");
			return false;
		}

		return true;
	}

	/**
	 * Ends a seek. If the seek started while paused, the core is paused again and sound is
	 * restored 500 ms later through unMuteAsync, and only then is seek completion reported.
	 */
	protected void onPlayerSeekComplete() {
		isSeekCompleteMsgMissing = false;
		if (seekWhenPaused) {
			if (playerCore != null) {
				playerCore.Pause();
			}

			unMuteAsync();
			seekWhenPaused = false;
		}
		
		onSeekToComplete();
	}

	/**
	 * When the base class refuses the seek, completion is still reported so callers waiting for it
	 * are released.
	 */
	public void seekTo(final int msec) {
    	if (!canSeekTo(msec)) {
    		onPlayerSeekComplete();
    		return;
		}
    	
		super.seekTo(msec);
		
    	LogHelper.d(TAG, "seekto " + msec);
    	if (playerCore == null) {
			return;
		}
    		
		// Paused path: the core only seeks while playing, so it is muted, told to play, and the
		// seek runs 100 ms later. If it is still not playing by then, the seek ends without a
		// SeekTo call.
		if (!isPlaying()) {
			seekWhenPaused = true;
			mute();
			
			playerCore.Play();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					LogHelper.d(TAG, "Pause Seek:" + msec);
					if (!isPlaying()) {
						onPlayerSeekComplete();
						return;
					}
					
					// Set before SeekTo so that a notification arriving during or after the call
					// is recognised as the end of this seek.
					isSeekCompleteMsgMissing = true;
					int result = playerCore.SeekTo(msec);
					LogHelper.d(TAG, "seek result:" + result);
				}
			}, 100);
			
		} else {
			
			LogHelper.d(TAG, "Playing Seek:" + msec);
			// Playing path: the seek is issued at once and its end is taken from the next READY,
			// PLAY_SUCCESS, segment-end or seek-result notification.
			seekWhenPaused = false;
			isSeekCompleteMsgMissing = true;
			playerCore.SeekTo(msec);
		}
    }

    /**
     * -1 until prepared; afterwards the core's own position value.
     */
    public int getCurrentPosition() {
		if (!isPlayerPrepared()) {
			return -1;
		}
		
        return playerCore.GetCurrentPosition();
    }

    /**
     * -1 until prepared; afterwards the core's duration.
     */
    public int getDuration() {
		if (!isPlayerPrepared()) {
			return -1;
		}
		
        return playerCore.GetDuration();
    }

	/**
	 * 0 when not prepared, when the core reports no video, or when it has no video info; otherwise
	 * the width stored in that info, which C2JChangeSurfaceSize may have updated.
	 */
	@Override
	public synchronized int getVideoWidth() {
		if (!isPlayerPrepared()) { 
			return 0;
		}
		
		if (!playerCore.mbHasVideo) {
			return 0;
		}
		
		MediaVideoInfo info = playerCore.getCoreVideoInfo();
		if (info == null) {
			return 0;
		}

		return info.getWidth();
	}

    /**
     * Same rules as getVideoWidth, returning the stored height.
     */
    public int getVideoHeight() {
		if (!isPlayerPrepared()) { 
			return 0;
		}
		
		if (!playerCore.mbHasVideo) {
			return 0;
		}
		
		MediaVideoInfo info = playerCore.getCoreVideoInfo();
		if (info == null) {
			return 0;
		}

		return info.getHeight();
    }  

    /**
     * Null until prepared; afterwards whatever array the core returns.
     */
    public MediaVideoInfo[] getMediaVideoInfo() {
		if (!isPlayerPrepared()) { 
			return null;
		}
		
        return playerCore.GetMediaVideoInfo();
    }

    public MediaAudioInfo[] getMediaAudioInfo() {
		if (!isPlayerPrepared()) { 
			return null;
		}
		
		return playerCore.GetMediaAudioInfo();
    }

	@Override
	public void setPhysicalSize(double physicalSize) {
		this.physicalSize = physicalSize;
	}

	/**
	 * checkMode requires a valid mode, a prepared player and video. The core setting is applied
	 * first, and only on success is the class-level value stored and info 1000 sent with the
	 * previous mode.
	 */
	@Override
	public boolean setLeftEyeMode(int mode) {
		if (!checkMode(mode)) {
			return false;
		}
		
		// 保存旧值
		int oldMode = getLeftEyeMode();
		
		// 设置新值
		if (!playerCore.SetLeftEyeMode(mode)) {
			LogHelper.e(TAG, "fail to set lefteyemode:" + mode);
			return false;
		}
		
		PlayerCore.setLeftEyeMode(mode, mode);
		LogHelper.d(TAG, "succeed to set lefteyemode:" + mode);
		
		onInfo(1000, oldMode);
		return true;
	}

	/**
	 * Reports 0 for a prepared player without a video stream; otherwise the stored class-level
	 * value, even before prepare.
	 */
	@Override
	public int getLeftEyeMode() {
		if (isPlayerPrepared() && !hasVideoStream()) {
			return 0;
		}
		return PlayerCore.getLeftEyeMode();
	}

	/**
	 * Runs when the core reports soft decoding. A stored preference of -2 is treated as unset, so
	 * it is replaced by mode 1 and saved; any other stored value is left alone.
	 */
	private void setRightEarModeFromSystemPlayer() {
		int rightEarMode = playerPreferences.getRightEarMode();
		if (-2 == rightEarMode) {
			setRightEarMode(1);
			playerPreferences.setRightEarMode(1);
		}
	}

	/**
	 * Last mode accepted by setRightEarMode, reported with info 1022 when the core confirms the
	 * setting.
	 */
	private int rightEarMode;
	@Override
	public boolean setRightEarMode(int mode) {
		if (!checkMode(mode)) {
			return false;	
		}

		rightEarMode = mode;

		setRightEarParam(mode);
		return true;
	}

	@Override
	public int getRightEarMode() {
		if (isPlayerPrepared() && !hasVideoStream()) {
			return 0;
		}
		return rightEarMode;
	}

	/**
	 * Maps the mode to a five-value preset and sends it to the core as JSON. For example, mode 3
	 * sends enabled 1, bass 25, clarity 4, smart-volume ratio 18 and expected volume 9.
	 */
	private void setRightEarParam(int mode) {
    	String rightEarParams = null;

    	// Mode 0 sends the disabled preset. A mode outside 0–5 leaves rightEarParams null when it reaches
    	// SetRightEar.
    	switch (mode) {
			case 5:
				rightEarParams = getRightEarParamModle(1, 15, 8, 18, 2);
				break;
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
		}

		// The core's answer is only logged.
		int isSetRightEarSuccess = playerCore.SetRightEar(rightEarParams);
		LogHelper.d("zzz","SoftPlayer setRightEarParam----isSetRightEarSuccess:" + isSetRightEarSuccess + "---iMode---"+rightEarParams);
	}

	/**
	 * Every value is written as a quoted string, e.g. (1,25,8,15,5) gives
	 * {"BENABLED":"1","FBASSGAIN":"25","FCLARITYVALUE":"8","FSMARTVOLUMERATIO":"15","FEXPECTEDVOLUME":"5"}.
	 */
	private String getRightEarParamModle(int bEnabled, int fBassGain, int fClarityValue, int fSmartVolumeRatio, int fExpectedVolume) {
		return "{\"BENABLED\":\""+bEnabled+"\",\"FBASSGAIN\":\""+fBassGain+"\",\"FCLARITYVALUE\":\""+fClarityValue+"\",\"FSMARTVOLUMERATIO\":\""+fSmartVolumeRatio+"\",\"FEXPECTEDVOLUME\":\""+fExpectedVolume+"\"}";
	}


	/**
	 * Does nothing when the type is unchanged. Otherwise it records the new type even with no
	 * surfaceFlipper or an unknown value, but only 0 and 1 move the holder to another surface and
	 * callback.
	 */
	public void switchSurfaceView(int decoderType) {
        if (decoderType == getDecoderType()) {
			return;
		}

        LogHelper.d(TAG, "switchSurfaceView decoderType = " + decoderType);
        setDecoderType(decoderType);
        // 0: soft decoding, 1: hardware decoding
        if (decoderType == STP_JNI_NTFY_V_DEC_SOFT) {
			if (getSurfaceFlipper() != null) {
				setSurfaceView(getSurfaceFlipper().getSoftSurface(),
						softCallback);
        		getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        	}
		} else if (decoderType == STP_JNI_NTFY_V_DEC_HW) {
			if (getSurfaceFlipper() != null) {
				setSurfaceView(getSurfaceFlipper().getSysPlushSurface(),
						sysPlusCallback);
        		getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        	}
		}
    }

    /**
     * Refused only for a prepared player without video; before prepare the index is still stored.
     */
    public boolean setSubTitleIndex(int index) {
    	LogHelper.d("zzz", "SoftPlayer setSubTitleIndex ");
		if (isPlayerPrepared() && !hasVideoStream()) {
    		return false;
    	}
    	PlayerCore.setSubTitleIndex(index);
    	return true;
    }

    public int getSubTitleIndex(){
    	if (isPlayerPrepared() && !hasVideoStream()) {
    		return -1;
    	}
		return PlayerCore.getSubTitleIndex();
    }
    /**
     * The class-level path is stored even when it is null. Only a non-null path is opened with
     * OpenPlugSub, and null returns false.
     */
    public boolean setSubTitleFilePath(String path) {
    	LogHelper.d("zzz", "SoftPlayer setSubTitleFilePath ");
		if (isPlayerPrepared() && !hasVideoStream()) {
    		return false;
    	}
		PlayerCore.setSubTitleFilePath(path);
		if(path==null){
			LogHelper.d("zzz", "SoftPlayer setSubTitleFilePath is null");
			return false;
    	}
		playerCore.OpenPlugSub(path);
		LogHelper.d("zzz", "SoftPlayer succeed to set subTitleFilePath:" + path);
		return true;
	}
    public String getSubTitleFilePath(){
    	if (isPlayerPrepared() && !hasVideoStream()) {
    		return null;
    	}
		return PlayerCore.getSubTitleFilePath();
    }

    @Override
    public void setDecoderType(int decoderType) {
		this.decoderType = decoderType;
		LogHelper.d(TAG, "setDecoderType decoderType = " + decoderType);
    }

    @Override
    public int getDecoderType() {
		return decoderType;
    }
    
	/**
	 * -1 for an empty url or an unprepared player; otherwise the core's result.
	 */
	public int getThumbNail(String url) {
		if (TextUtils.isEmpty(url)) {
			return -1;
		}
		if (!isPlayerPrepared()) { 
			return -1;
		}
		return playerCore.GetThumbNail(url);
	}   
	
	/**
	 * The ProtocolSystem context init runs on every call, before any check. The core is then
	 * initialised once, registered with a new MyPlayerInterface and the holder's surface (null
	 * when there is no holder), and the flag is set last so a failed playerInit can be retried.
	 */
	private boolean coreContextInit() {
		ProtocolSystem.getInstance(mContext).contextInit(0);

		LogHelper.d(TAG, "coreContextInit start " + this);
		if (!playerCoreInited()) {
			return false;
		}
	
		if (coreContextInited) {
			LogHelper.d(TAG, "coreContextInited = true, cann't init again");
			return true;
		}
		
		if (!playerCore.playerInit()) {
			LogHelper.e(TAG, "playerCore.contextInit failed");
			return false;
		}
		
		Surface surface = null;
		if (getHolder() != null) {
			surface = getHolder().getSurface();
		}
		playerCore.regListener(new MyPlayerInterface(), surface);
		coreContextInited = true;
		LogHelper.d(TAG, "coreContextInit end " + this);
		return true;
	}
	
	/**
	 * Fetched lazily by initAudioManager and kept for later calls.
	 */
	AudioManager audioManager = null;
	/**
	 * True only when mute() actually muted a music stream whose volume was above 0, so unMuteSync
	 * never unmutes a stream this class did not mute.
	 */
	private boolean needMute;
	
	private boolean initAudioManager() {
		if (getContext() == null) {
			return false;
		}
		
		if (audioManager == null) {
			audioManager=(AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
			if (audioManager == null) {
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Needs audioManager to be set; both callers reach it only after initAudioManager has
	 * succeeded.
	 */
	private void mute(boolean mute) {
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
		LogHelper.i(TAG, "MusicMute = " + mute);
	}
	
	/**
	 * Cancels any pending delayed unmute first, so an earlier unMuteAsync cannot undo this mute.
	 */
	private void mute() {
		if (unMuteRunnable != null) {
			handler.removeCallbacks(unMuteRunnable);
			unMuteRunnable = null;
		}
		
		if (initAudioManager()) {
			if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
				needMute = true;
				
				mute(true);
			}
		}
	}
	
	private void unMuteSync() {
		if (needMute) {
			needMute = false;
			mute(false);
		}
	}
	
	private Runnable unMuteRunnable;
	/**
	 * Replaces any pending unmute with a new one that runs 500 ms later and clears its own
	 * reference when done.
	 */
	private void unMuteAsync() {
		if (unMuteRunnable != null) {
			handler.removeCallbacks(unMuteRunnable);
		}
		
		unMuteRunnable = new Runnable() {
			
			@Override
			public void run() {
				unMuteSync();
				unMuteRunnable = null;
			}
		};
		
		handler.postDelayed(unMuteRunnable, 500);
	}
	
	/**
	 * Returns -1 without a loaded core, 0 when no context was set up, otherwise PlayerDone's code.
	 * The flag is cleared only on 0, so a failed teardown is attempted again on a later call.
	 */
	private int coreContextDone() {
		int ret = 0;

		LogHelper.d(TAG, "ContextDone start " + this);
		
		if (!playerCoreInited()) {
			return -1;
		}
		
		if (!coreContextInited) {
			LogHelper.d(TAG, "coreContextInited = false, cann't coreContextDone");
			return 0;
		}
		// Subtitle state is cleared before the core is shut down.
		resetSubTitlePlugList();
		clearSubTitle();
		subContextDone();
		
		// Sound is muted around PlayerDone and restored right after it.
		mute();
		ret = playerCore.PlayerDone();
		unMuteSync();
		
		if (ret == 0) {
			coreContextInited = false;
		} else {
			LogHelper.e(TAG, "playerCore.ContextDone failed, ret = " + ret);
		}
		LogHelper.d(TAG, "ContextDone End " + this);
		return ret;
		
	}
	
    /**
     * The core is fetched once and kept until release; the ad flag, decoder type and screen size
     * are pushed on every call before context init. An UnsatisfiedLinkError from the native side
     * is turned into false.
     */
    private boolean initSoftPlayer() {
    	try {
    		if (playerCore == null) {
    			playerCore = PlayerCore.getInstance(getContext());
    			if (!playerCore.loadLibrarySuccess()) {
    				return false;
    			}
    		}

    		playerCore.setPlayAd(isPlayAd);
    		playerCore.setDecoderType(getDecoderType()) ;
    		playerCore.setPhysicalScreenSize(physicalSize);
    		
    		if (!coreContextInit()) {
				return false;
			}
    		return true;
    	} catch(java.lang.UnsatisfiedLinkError e) {
    		e.printStackTrace();
    		return false;
    	}
    }
    


	/**
	 * Returns true when the core library is not loaded. With a loaded core it needs the video flag
	 * plus a non-zero width and height, and those are 0 before prepare, so it is false until then.
	 */
	public boolean hasVideoStream() {
		if (!playerCoreInited()) {
			return true;
		}
		if(!playerCore.mbHasVideo) {
			return false;
		}			
		int width = getVideoWidth();
		int height = getVideoHeight();
		return width != 0 && height != 0;
	}

    /**
     * Every notification is dropped once the core is gone or never loaded.
     */
    private void softDecodeNotify(int MsgId, int MsgValue) { //called in UI thread
    	LogHelper.d(TAG,"softDecodeNotify, MsgId=" + MsgId + ",MsgValue=" + MsgValue);
    	if (!playerCoreInited()) {
    		return;
    	}
        
        switch (MsgId) {
        // First READY: a GetMediaInfo failure is fatal (10202) unless the content is music,
        // otherwise the player becomes prepared. A later READY restores sound and ends a pending
        // seek.
        case STP_JNI_NTFY_READY:
			if (!isPlayerPrepared()) {
				if (!playerCore.GetMediaInfo()) {
					if (!isMusic()) {
						LogHelper.e(TAG, "SoftPlayer prepare failed");
						onError(10202);
						break;
					}
				}
				
				LogHelper.i(TAG, "SoftPlayer prepare succeed");
				setIsPlayerPrepared(true);
				checkVideoStream();
				onPlayerPrepared();
			} else {
				unMuteSync();
				if (isSeekCompleteMsgMissing) {
					LogHelper.i(TAG, "SoftPlayer seekcomplete");
					onPlayerSeekComplete();
				}
			}
			break;
        case STP_JNI_NTFY_PLAY_SUCCESS:
        	// seek complete
        	if (isSeekCompleteMsgMissing) {
        		onPlayerSeekComplete();
        		return;
			}
        	
        	//获取字幕插件类型和索引
        	
        	LogHelper.d("zzz", "SoftPlayer softDecodeNotify PLAY_SUCCESS");
        	
        	if(PlayCheckUtil.isSupportLeftEye(mContext))
        	{
	    		subInfo = playerCore.GetSubInfo();
	    		onInfo(1023, subInfo);
        	}
        	break;
        case STP_JNI_NTFY_SEEK:
        	// ALWAYS_NOT_SUPPORT marks the video unseekable and ends the seek, and SEEK_FAILED
        	// also ends it. CURRENT_SEGMENT_END only sends info 713 and leaves the seek pending,
        	// and TEMP_NOT_SUPPORT has no branch.
        	if (STP_JNI_NTFY_SEEK_ALWAYS_NOT_SUPPORT == MsgValue) {
				//seek not support
				setUnSeekableVideo(true);
				onPlayerSeekComplete();
	        	onInfo(1015, 0);
			} else if (STP_JNI_NTFY_SEEK_CURRENT_SEGMENT_END == MsgValue) {
        		onInfo(713, 0);
			} else if (STP_JNI_NTFY_SEEK_SEEK_FAILED == MsgValue) {
				onPlayerSeekComplete();
			}
        	break;
        case STP_JNI_NTFY_COMPLETE:
        case STP_JNI_NTFY_LAST_AD_COMPLETE:
        	// Ads report every completion; main content reports once per playback through
        	// completed.
        	if (isPlayAd) {
        		LogHelper.i(TAG, "SoftPlayer preAdcomplete");
        		onCompletion();
        	} else {
        		if (!completed) {
        			LogHelper.i(TAG, "SoftPlayer complete");
        			completed = true;
					onCompletion();
				}
        	}
        	break;
        case STP_JNI_NTFY_WARNING:
			// A video decode error clears the core's video flag and rechecks, which for non-music
			// content resets the surface view and sends info 1013. An audio error sends info 1014
			// and is fatal (10205) only for music.
			if (STP_JNI_NTFY_WARN_V_DEC_ERR == MsgValue) {
				if (playerCoreInited()) {
					playerCore.mbHasVideo = false;
					checkVideoStream();
				}
			} else if (STP_JNI_NTFY_WARN_A_DEC_ERR == MsgValue) {
				onInfo(1014, 0);
				if (isMusic()) {
					onError(10205);
				}
			}
			break;
        case STP_JNI_NTFY_ERROR:
        	LogHelper.e(TAG, "PlayerCoreErrorNotify");
			onError(10200);
        	break;

		case STP_JNI_NTFY_LAST_AD_LOAD:
			if (getAdListener() != null) {
				getAdListener().onAdDownloadComplete(this);
			} 
			break;

		case STP_JNI_NTFY_AD_SAVE_FAIL:
			if (getAdListener() != null) {
				getAdListener().onAdSaveFail(this, MsgValue);
			}
			break;
        case STX_JNI_NTFY_PREPARE_BEFORE:
        	// Value 0 lets opening continue with the same attributes and path as Prepare. An
        	// OpenURL3DAudio result of 0 means waiting for later notifications; anything else, or
        	// a non-zero value, is reported as onError(10000).
        	if (0 == MsgValue) {
        		if (0 == playerCore.OpenURL3DAudio(formatPlayAttributes(),formatPlayPath(), 0)) {
					// wait
				} else {
					LogHelper.e(TAG, "OpenURL Failed");
					onError(10000);
				}
			} else {
				LogHelper.e(TAG, "PREPARE_Before Failed");
				onError(10000);
			}
        	break;
		case STP_JNI_NTFY_RIGHTEAR:
        	LogHelper.d("zzz", "SoftPlayer softDecodeNotify RIGHTEAR SUCCESS=" + getRightEarMode());
        	onInfo(1022, getRightEarMode());
        	break;

		case STP_JNI_NTFY_NET_LOAD:
			if (STP_JNI_NTFY_NET_LOAD_FAILED == MsgValue) {
				LogHelper.e(TAG, "SoftPlayer net load failed");
				onError(10203);
			} else if (STP_JNI_NTFY_NET_LOAD_SUCCESS == MsgValue) {
				LogHelper.i(TAG, "SoftPlayer net load succeed");
			}
			break;
		case STP_JNI_NTFY_NET_BUFFERING:
			if (STP_JNI_NTFY_NET_LOADING_END == MsgValue) {
				LogHelper.i(TAG, "SoftPlayer buffer end");
				onInfo(702, 0);
			} else if (STP_JNI_NTFY_NET_LOADING_START == MsgValue) {
				LogHelper.i(TAG, "SoftPlayer buffer start");
				onInfo(701, 0);
			}
			break;
		case STP_JNI_NTFY_CODEC_TYPE:
			if (STP_JNI_NTFY_V_DEC_SOFT == MsgValue) {
				LogHelper.i(TAG, "SoftPlayer dec soft");
				setRightEarModeFromSystemPlayer();
			} else if (STP_JNI_NTFY_V_DEC_HW == MsgValue) {
				LogHelper.i(TAG, "SoftPlayer dec hw");
			}
			break;
        case STP_JNI_NTFY_MULSEG_INFO:
        	// Flags are tested from the lowest bit up and the index is the value minus that flag,
        	// e.g. 1048578 gives segment end with index 2. For a hardware player the codec surface
        	// is handed to the core again at segment end, and a pending seek ends there too.
        	if (0 != (NOTIFY_ANOTHER_SEG & MsgValue)) {
        		int segIndex = MsgValue - NOTIFY_ANOTHER_SEG;
				onAdInfo(711, segIndex);
        		LogHelper.i(TAG, "NotifyAnotherSeg:" + segIndex);
			} else if (0 != (NOTIFY_ANOTHER_SEG_END & MsgValue)) {
				int segIndex = MsgValue - NOTIFY_ANOTHER_SEG_END;
				onAdInfo(712, segIndex);
        		LogHelper.i(TAG, "NotifyAnotherSegEnd:" + segIndex);
				if (3 == getBasePlayerType()) {
					playerCore.SetCodecSurface(getSurface(), false);
				}
				if (isSeekCompleteMsgMissing) {
					LogHelper.i(TAG, "SoftPlayer seekcomplete");
					onPlayerSeekComplete();
				}
			} else if (0 != (NOTIFY_CURRENT_SEG_COMPLETE & MsgValue)) {
				int segIndex = MsgValue - NOTIFY_CURRENT_SEG_COMPLETE;
				onInfo(714, segIndex);
			}

			break;

		default:
			break;
		}
    }

	/**
	 * Hardware decoding returns true without attaching, because sysPlusCallback hands its surface
	 * to the core. Soft decoding attaches only when the surface exists and matches the video size,
	 * and records the outcome as the attached state.
	 */
	@Override
	protected boolean attatchSurface() {
		if (!isPlayerPrepared()) {
			return false;
		}
		
		if (decoderType == STP_JNI_NTFY_V_DEC_HW) {
			return true;
		}
		
		if (!isSurfaceCreated()) {
			return false;
		}
		
		if (!isSurfaceSizeEqualVideoSize()) {
			return false;
		}
		
		int w = getVideoWidth();
		int h = getVideoHeight();
        boolean ret = playerCore.AttachSurface(this, getSurface(), w, h);
        setIsAttatched(ret);        
        LogHelper.d(TAG,"AttachSurface,w="+w+",h="+h+" ret="+ret);

        return ret;
	}

	/**
	 * Called once a surface is ready. If prepare was already reported the player resumes with
	 * start(), otherwise prepare is reported now.
	 */
	private void checkHasReportPrepare() {
		if (!isPlayerPrepared()) {
			return;
		}
		
		LogHelper.d(TAG, "hasReportPrepare:" + isHasReportPrepare());
		if (isHasReportPrepare()) {
			start();
		} else {
			onPrepared();
		}
	}

	/**
	 * When an ad's video ends, the attached, prepared and reported flags are cleared before the
	 * base completion runs.
	 */
	@Override
	protected void onCompletion() {
		if (isPlayAd() && isPlayVideo()) {
			setIsAttatched(false);
			setIsPlayerPrepared(false);
			setHasReportPrepare(false);
		}

		super.onCompletion();
	}

	/**
	 * With soft decoding and a needed surface, a stereo view is sized to the video and the report
	 * continues. A plain view is attached when it already matches the video size; otherwise a
	 * resize is requested and the report waits for softCallback.surfaceChanged, which attaches and
	 * calls checkHasReportPrepare.
	 */
	protected void onPlayerPrepared() {
		LogHelper.i(TAG, "onPlayerPrepared");
		playerCore.SubContextInit(this);
		if (needAttatchSurface() && decoderType == STP_JNI_NTFY_V_DEC_SOFT) {
			if (surfaceView instanceof StereoVideoSurfaceView) {
				((StereoVideoSurfaceView)surfaceView).setVideoSize(getVideoWidth(), getVideoHeight());
			} else {
				if (isSurfaceSizeEqualVideoSize()) {
					attatchSurface();
				} else {
					setSurfaceSize(getVideoWidth(), getVideoHeight());
					return;
				}
			}
		}
		checkHasReportPrepare();
	}
	
	/**
	 * Soft-decoding surface callbacks. surfaceCreated marks the surface usable only when it is
	 * valid, and a changed size triggers attachment and the deferred prepare report once it
	 * matches the video.
	 */
	private SurfaceHolder.Callback softCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {// called in UI thread
			Surface surface = holder.getSurface();
			if (surface == null) {
			    return;
			}
            
            if (!surface.isValid()) {
            	return;
			}
			LogHelper.d(TAG, "surfaceCreated Softplayer");
			
			setSurfaceCreated(true);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			LogHelper.d(TAG, "surfaceChanged Softplayer");
			// An unchanged size is ignored, so repeated callbacks do not attach twice.
			if (width == surfaceWidth && height == surfaceHeight) {
				return;
			}
			
			surfaceWidth = width;
			surfaceHeight = height;
			
			if (!isSurfaceSizeEqualVideoSize()) {
				return;
			}
			
			if (attatchSurface()) {
				checkHasReportPrepare();
			}
		}
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			LogHelper.d(TAG, "surfaceDestroyed Softplayer");
			setSurfaceCreated(false);
			
			detatchSurface();
			// Zeroing the stored size makes the next surfaceChanged differ from it, so it is never
			// skipped as unchanged.
			surfaceWidth = 0;
			surfaceHeight = 0;
		}
	};
	
	/**
	 * Hardware-decoding callbacks only give the valid surface to the core's codec, or null when it
	 * is destroyed.
	 */
	private SurfaceHolder.Callback sysPlusCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Surface surface = holder.getSurface();
			if (surface == null) {
				return;
			}

			if (!surface.isValid()) {
				return;
			}

			LogHelper.d(TAG, "surfaceCreated 硬解+");

			if (playerCore == null) {
				return;
			}
			playerCore.SetCodecSurface(getSurface(), true);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			LogHelper.d(TAG, "surfaceChanged 硬解+");
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			LogHelper.d(TAG, "surfaceDestroyed 硬解+");
			if (playerCore == null) {
				return;
			}
			playerCore.SetCodecSurface(null, true);
		}

	};

	/**
	 * Stereo views always count as matching. Before prepare the video size is 0x0, so a plain view
	 * matches only a 0x0 surface.
	 */
	private boolean isSurfaceSizeEqualVideoSize() {
		if (surfaceView instanceof StereoVideoSurfaceView) {
			return true;
		}

		int videoWidth = getVideoWidth();
        int videoHeight = getVideoHeight();
        return ((videoWidth == surfaceWidth) 
        		&& (videoHeight == surfaceHeight));
	}

	@Override
	public boolean set3DGlassesStatus(int glassesStatus) {
		if (playerCore == null) {
			return false;
		}
		
		return playerCore.Set3DGlassesStatus(glassesStatus);
	}

    @Override
	public int getBasePlayerType() {
        return getBasePlayerType(getDecoderType());
    }
    
	/**
	 * Soft maps to 2 and hardware to 3; any other decoder type falls back to 2.
	 */
	private int getBasePlayerType(int decoderType) {
		switch (decoderType) {
		case STP_JNI_NTFY_V_DEC_SOFT:
			return 2;
			
		case STP_JNI_NTFY_V_DEC_HW:
			return 3;

		default:
			return 2;
		}
	}
    
	/**
	 * Detaches only when attached, with a loaded core that has video of positive size; in every
	 * other case the attached flag is left as it is.
	 */
	protected void detatchSurface() {
		if (!isAttatched()) {
			return;
		}
		
		if (!playerCoreInited()) {
			return;
		}
		
		if (!playerCore.mbHasVideo) {
			return;
		}			
		
		if ((playerCore.GetVideoWidth() > 0) && (playerCore.GetVideoHeight() > 0)) {
			LogHelper.d(TAG, "detatchSurface");
			playerCore.DetachSurface();
			setIsAttatched(false);
			LogHelper.d(TAG, "detatchSurface End");
		}
	}	
	
	/**
	 * The context is torn down before the reference is dropped. The method returns true whether or
	 * not there was a core.
	 */
	public boolean release() {
		if (playerCoreInited()) {
			detatchSurface();
			coreContextDone();
			playerCore = null;
		}
		
		return true;
	}

    /**
     * Next-segment requests are always refused by this player.
     */
    public boolean setNextPlaySegment(String path) {
		return false;
	}
    
    /**
     * Accepts a mode only when isValidMode passes and a prepared player has video.
     */
    private boolean checkMode(int mode) {
		if (!isValidMode(mode)) {
			return false;
		}
		
		if (!isPlayerPrepared()) {
			return false;
		}
		
		if (!playerCore.mbHasVideo) {
			return false;
		}
		
		return true;
	}

	/**
	 * Before the core context exists, validation and the core call are skipped and only the
	 * class-level status is stored. The previous value sent with info 1001 comes from
	 * get3DLayoutMode.
	 */
	@Override
	public boolean set3DStatus(int status) {
		
		if (coreContextInited && !checkMode(status)) {
			return false;
		}
		
		// 保存旧值
		int oldMode = get3DLayoutMode();
		if (coreContextInited && !playerCore.Set3DStatus(status)) {
			LogHelper.e(TAG, "fail to set3DStatus:" + status);
			return false;
		}
		
		PlayerCore.set3DStatus(status, status);
		onInfo(1001, oldMode);
		
		LogHelper.d(TAG, "succeed to set3DStatus:" + status);
		return true;
	}

	@Override
	public int get3DStatus() {
		if (isPlayerPrepared() && !hasVideoStream()) {
			return 0;
		}
		return PlayerCore.get3DStatus();
	}

	/**
	 * A core object is needed even before context init, but until then its answer is ignored and
	 * the class-level mode is stored anyway.
	 */
	@Override
	public boolean set3DDisplayMode(int mode) {
		if (coreContextInited && !checkMode(mode)) {
			return false;
		}
		
		if (playerCore == null) {
			return false;
		}
		
		boolean ret = playerCore.Set3DDisplayMode(mode);
		if (coreContextInited && !ret) {
			LogHelper.e(TAG, "fail to set Set3DColorMode:" + mode);
			return false;
		}
		
		PlayerCore.set3DDisplayMode(mode);
		LogHelper.d(TAG, "succeed to Set3DColorMode:" + mode);
		return true;
	}

	@Override
	public int get3DDisplayMode() {
		return PlayerCore.get3DDisplayMode();
	}

	@Override
	public boolean set3DLayoutMode(int mode) {
		if (coreContextInited && !checkMode(mode)) {
			return false;
		}
		
		// 保存旧值
		int oldMode = get3DLayoutMode();
		if (coreContextInited && !playerCore.Set3DLayoutMode(mode)) {
			LogHelper.e(TAG, "fail to set set3DLayoutMode:" + mode);
			return false;
		}
		
		PlayerCore.set3DLayoutMode(mode);
		onInfo(1001, oldMode);
		
		LogHelper.d(TAG, "succeed to set3DLayoutMode:" + oldMode);
		return true;
	}

	@Override
	public int get3DLayoutMode() {
		// 4096 is returned whenever the 3D status is 0; otherwise the stored layout mode.
		if (get3DStatus() == 0) {
			return 4096;
		}
		return PlayerCore.get3DLayoutMode();
	}
	
	/**
	 * Music skips the check. Otherwise a missing video stream resets the surface view and sends
	 * info 1013.
	 */
	private void checkVideoStream() {
		if (isMusic()) {
			return;
		}
		
		if (!hasVideoStream()) {
			resetSurfaceView();
			onInfo(1013, 0);
		}
	}

	public void setIsPlayAd(boolean isPlayAd) {
		this.isPlayAd = isPlayAd;
	}

	public void setIsPlayVideo(boolean isPlayVideo) {
		this.isPlayVideo = isPlayVideo;
	}

	@Override
	public boolean isPlayAd() {
		return isPlayAd;
	}

	@Override
	public boolean isPlayVideo() {
		return isPlayVideo;
	}

	public int getM3u8Mode() {
		return m3u8Mode;
	}

	public void setM3u8Mode(int m3u8Mode) {
		this.m3u8Mode = m3u8Mode;
	}

	public int getM3u8Time() {
		return m3u8Time;
	}

	public void setM3u8Time(int m3u8Time) {
		this.m3u8Time = m3u8Time;
	}
	
	/**
	 * The callback last registered by setSurfaceView, which switchSurfaceView changes between
	 * softCallback and sysPlusCallback.
	 */
	private SurfaceHolder.Callback callback;
	@Override
	public final void removeSurfaceHolderCallback() {
		if (holder != null) {
			holder.removeCallback(callback);
		}
	}
	
	/**
	 * A stereo view supplies its own surface; any other view uses its holder's surface.
	 */
	private Surface getSurface() {
		if (surfaceView instanceof StereoVideoSurfaceView) {
			return ((StereoVideoSurfaceView)surfaceView).getViewSurface();
		}
		
		return getHolder().getSurface();
	}

	/**
	 * 1 when external storage exists and is writable, else 0; sent as ISCANWRITEAD.
	 */
	private int getSDCardCanWrite() {
		File file = Environment.getExternalStorageDirectory();
		if (file == null || !file.canWrite()) {
			return 0;
		}

		return 1;
	}

	private String formatPlayPath() {
		String path = getPath();
		// A path that starts with "{" is passed through as an already formed request. Otherwise it
		// is wrapped, e.g. /sdcard/a.mp4 becomes
		// {"VIDEOURL":"/sdcard/a.mp4","ADURL":"","ADSAVEURL":""}, quotes and backslashes escaped.
		if (!path.startsWith("{")) {
			path = "{\"VIDEOURL\":\"" + getPath().replace("\\", "\\\\").replace("\"", "\\\"")
					+ "\",\"ADURL\":\"\",\"ADSAVEURL\":\"\"}";
		}

		LogHelper.d(TAG, path);
		return path;
	}
	
	/**
	 * As a side effect, any non-ad playback sets isPlayVideo to true. The site "IMGO" becomes
	 * "mangguo", any site containing "pptv" in any case becomes "PPTV", and a null site is written
	 * as the text null.
	 */
	private String formatPlayAttributes() {
        if(!isPlayAd())
        {
            setIsPlayVideo(true);
        }
        
        String strSite = getSite();
		if ("IMGO".equals(strSite)) {
			strSite = "mangguo";
		}
        
        if(strSite != null && strSite.toLowerCase().contains("pptv"))
        {
        	strSite = "PPTV";
        }

		String siteAttr = ",\"SITE\":\"" + strSite + "\"";
		
		// Every field is written as a quoted string, booleans as 1 or 0, e.g. ISPLAYAD "1" for an
		// ad.
		String strAttr = new StringBuilder()
		.append("{\"PLAYTIME\":\"").append(getPlayTime()).append("\"")
		.append(",\"UA\":\"").append(getHttpUserAgent()).append("\"")
		.append(siteAttr)
		.append(",\"ISPALYVIDEO\":\"").append((isPlayVideo()? 1 : 0)).append("\"")
		.append(",\"ISPLAYAD\":\"").append((isPlayAd()? 1 : 0)).append("\"")
		.append(",\"ISCANWRITEAD\":\"").append(getSDCardCanWrite()).append("\"")
		.append(",\"ISHLSPIECEPLAY\":\"").append(getM3u8Mode()).append("\"")
		.append(",\"HLSINTERVALTIME\":\"").append(getM3u8Time()*1000).append("\"")
		.append(",\"ISXLIVE\":\"").append(isRemotePlay()).append("\"")
		.append(",\"VIDEOID\":\"").append(getVideoID()).append("\"")
		.append("}").toString();
		
		LogHelper.d(TAG, strAttr);
		return strAttr;
	}

	/**
	 * 0 when no base listener is set.
	 */
	private int isRemotePlay() {
		if (getBasePlayerListener() != null) {
			return getBasePlayerListener().isRemotePlay() ? 1 : 0;
		}

		return 0;
	}

	/**
	 * Last size reported to softCallback.surfaceChanged, reset to 0 when the surface is destroyed.
	 */
	private int surfaceWidth;
	private int surfaceHeight;
	
	private void onVideoRawDataUpdate(int y, int u, int v, int stride,
			int width, int height, int aspect) {
		if (listener != null) {
			listener.onRawVideoDataUpdate(y, u, v, stride, width, height, aspect);
		}
	}
	
	/**
	 * The 3D display mode comes from the stored color preference, and the status is set with the
	 * values 1 and 0.
	 */
	@Override
	public void setInit3DNormal () {
		PlayerCore.set3DDisplayMode(PlayerCorePreferences.getInstance(getContext()).get3DColorMode());
		PlayerCore.set3DStatus(1, 0);
	}
	
	
	@Override
	public void setSubTitleType(int index){
		PlayerCore.setSubTitleType( index );
	}

	@Override
	public int getSubTitleType(){
		return PlayerCore.getSubTitleType();
	}

	@Override
	public int getSubTitlePlugList(int index){
		return PlayerCore.getSubTitlePlugList( index );
	}

	@Override
	public void resetSubTitlePlugList(){
		PlayerCore.resetSubTitlePlugList();
	}

	@Override
	public void subContextDone(){
		
		playerCore.SubContextDone();
	}
	/**
	 * Ignored before prepare or for a non-positive size. When mAspect is 0 the new values are
	 * compared with the core info's aspect, otherwise with mAspect, and an unchanged size only
	 * records the aspect. For example, info 1280x720 and a call with 1920x1080 updates the info in
	 * place and resizes the view to 1920x1080.
	 */
	public void C2JChangeSurfaceSize(final int width,final int height,int aspect) {
		if (!isPlayerPrepared()) {
			return;
		}
		
		if (width <= 0 || height <= 0) {
			return;
		}
		
		MediaVideoInfo info = playerCore.getCoreVideoInfo();
        if (info == null) {
			return;
		}
		
		LogHelper.d(TAG, "C2JChangeSurfaceSize width:"+width+", height:"+height+", aspect:"+aspect+" mAspect = "+mAspect);
		if (mAspect == 0) {
	        if (width == info.getWidth() && height == info.getHeight() && info.getAspect() == aspect) {
				mAspect = aspect;
	        	return;
	        }
		} else {
			if (width == info.getWidth() && height == info.getHeight() && mAspect == aspect) {
				mAspect = aspect;
				return;
			}
		}

		mAspect = aspect;

		LogHelper.d(TAG, "C2JChangeSurfaceSize call");
		info.setWidth(width);
		info.setHeight(height);
		
        if (surfaceView instanceof StereoVideoSurfaceView) {
			((StereoVideoSurfaceView)surfaceView).setVideoSize(getVideoWidth(), getVideoHeight());
		} else {
			// Posted, so the resize runs on the handler thread; softCallback.surfaceChanged then
			// attaches once the surface matches.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					setSurfaceSize(width, height);
				}
			});

		}
	}
	
	
	private Context mContext;
	/**
	 * Text form of a subtitle line; the length argument is not used.
	 */
	public void C2JSubTitle(String iText, int iLen, int iStyle) {

		C2JSubTitleCommon(null,iText,iStyle);
		
	}
	/**
	 * Byte form of a subtitle line, decoded later according to its style.
	 */
	public void C2JSubTitle(byte[] iByte, int iLen, int iStyle) {
		
		C2JSubTitleCommon(iByte,null,iStyle);
	}

	/**
	 * Style 1 decodes the bytes as GBK and style 0 uses the text. Any other style, or missing
	 * text, sends info 1024 with null, which clears the shown subtitle; a decoding exception is
	 * only printed.
	 */
	private void C2JSubTitleCommon(final byte[] iByte,final String iText,final int iStyle) {
		
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					String subText = null;
					if (1 == iStyle) {// GBK-encoded bytes
						subText = new String(iByte,
								"GBK");
					} else if (0 == iStyle) {// plain text
						subText = iText;
					}


					if (subText != null) {
						LogHelper.d("zzz", "SoftPlayer C2JSubTitleCommon subText---"+subText+"---iStyle---"+iStyle);
						onInfo(1024, subText);
					}else{
						//传空代表清空当前字幕的显示
						onInfo(1024, null);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}
		});
	}
	/**
	 * Reads with the current subtitle type and index; returns null without a core or when the
	 * native call is missing.
	 */
	@Override
	public String readSubInfo(int time) {
		String ret = null;
		if (playerCore != null) {
			getCurrentPosition();
			LogHelper.d("zzz","SoftPlayer readSubInfo type:"+getSubTitleType()+"   index: "+getSubTitleIndex() + " time ="+time);
			try {
				ret = playerCore.ReadSub(time, getSubTitleType(), getSubTitleIndex());
			} catch (java.lang.UnsatisfiedLinkError e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	public void disableSub() {
		if (playerCore != null) {
			playerCore.DisableSub(getSubTitleType(),getSubTitleIndex());
		}
	}
	
	/**
	 * -1 without a core; otherwise the core's result.
	 */
	public int  seekToSub(int time) {
		int ret = -1;
		if (playerCore != null) {
			ret = playerCore.SeekToSub(time);
		}
		return ret;
	}
	/**
	 * Packs the three values as "type:index:msg", e.g. 2:0:1, and posts them as info 1025; does
	 * nothing without a handler.
	 */
	public void OpenSubtitleCallback(final int type ,final int index,final int msg){
		if (handler == null) {
			return;
		}
		final String extra = type+":"+index+":"+msg;
		LogHelper.d("zzz","SoftPlayer OpenSubtitleCallback :"+extra );
		handler.post(new Runnable() {

			@Override
			public void run() {
				onInfo(1025, extra);
			}
		});
	}
	public boolean isContainSubTitlePlugPostion(int index){
		return PlayerCore.isContainSubTitlePlugPostion( index);
	}
	/**
	 * Both hasSubTitle and setSubTitle use the current subtitle type and index.
	 */
	public boolean hasSubTitle(){
		return PlayerCore.hasSubTitle(getSubTitleType(),getSubTitleIndex());
	}
	public void setSubTitle(boolean hasSubtitle){
		PlayerCore.setSubTitle( getSubTitleType(),getSubTitleIndex(),hasSubtitle);
	}
	public void clearSubTitle(){
		PlayerCore.clearSubTitle();
	}

	/**
	 * Stores a class-level flag in PlayerCore; frames then reach the listener through
	 * NotifyRawData.
	 */
	@Override
	public void setReturnRawData(boolean returnRawData){
		PlayerCore.setReturnRawData(returnRawData);
	}



}
