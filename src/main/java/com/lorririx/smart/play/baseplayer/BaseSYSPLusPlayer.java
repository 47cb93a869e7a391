/*
 * Wraps a native playback core and a codec engine behind the surface-player interface. init loads
 * the core, registers a callback object and creates the codec engine. setVideoPath builds JSON
 * attribute and path strings and asks the core to prepare. Native notifications reach
 * SimplePlayerInterface, are posted to the UI thread and handled in softDecodeNotify, which sets
 * isPlayerPrepared and drives prepared reporting, seek completion, buffering info and errors.
 * State flags for preparation, surface attachment, prepare reporting and pending seeks are shared
 * between caller threads, a background seek thread and that handler. Subtitle, 3D, left-eye and
 * right-ear calls mostly forward to static or instance PlayerCore methods. release tears the core
 * down, and after it most getters return their not-ready defaults.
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
import com.lorririx.smart.play.call.BaofengPlayerListener;
import com.lorririx.smart.play.prefs.PlayerCorePreferences;
import com.lorririx.smart.play.soft.PlayerInterface;
import com.lorririx.smart.play.utils.PlayCheckUtil;
import com.lorririx.smart.utils.MediaAudioInfo;
import com.lorririx.smart.utils.MediaVideoInfo;

public class BaseSYSPLusPlayer extends BaseSurfacePlayer {
    
    /**
     * Set in init and read by setRightEarModeFromSystemPlayer to get the stored right-ear mode.
     */
    protected PlayerCorePreferences playerPreferences;
    /**
     * Screen diagonal in inches from getPhysicalResolution, passed to the core in init.
     */
    protected double mPhysicalSize;
    /**
     * Set to true only by the READY notification after GetMediaInfo succeeds; most playback and
     * query methods check it through isPlayerPrepared().
     */
    protected boolean isPlayerPrepared;
    /**
     * Last aspect value from C2JChangeSurfaceSize; setScreenMode reads it as a 16.16 fixed-point
     * pixel ratio, so 65536 means 1.0 and 0 means no ratio received.
     */
    protected int mAspect;
    /**
     * Result of the last AttachSurface call; set to false again by detatchSurface.
     */
    protected boolean isAttatched;
    /**
     * Set by onPrepared; once true, checkHasReportPrepare starts playback instead of reporting
     * preparation again.
     */
    protected boolean hasReportPrepare;
    /**
     * Window size, filled lazily from ScreenSizeUtil the first time setScreenMode needs it and
     * cached afterwards.
     */
    protected int windowWidth;
    protected int windowHeight;
    protected String mPath;
    /**
     * Set before each core SeekTo; the READY, PLAY_SUCCESS and segment-end notifications test it
     * to report seek completion, and onPlayerSeekComplete clears it.
     */
    protected boolean isSeekCompleteMsgMissing;
    /**
     * Last mode accepted by setRightEarMode.
     */
    protected int rightEarMode;
    private String subInfo;
    /**
     * CODEC_TYPE notification value that means soft decoding; it triggers the default right-ear
     * mode.
     */
    public static final int STP_JNI_NTFY_V_DEC_SOFT = 0;
    protected AudioManager audioManager = null;
    /**
     * Created in init, or in setSurface when still null; destroyed and set to null in release.
     */
    protected CodecEngine mCodecEngine;
    /**
     * True while a seek that began from pause is running, so onPlayerSeekComplete pauses again
     * afterwards.
     */
    protected boolean seekWhenPaused;
    private int lastPos = -1;
    
    /*************************************************************定义拼段回调命令字************************************************************/
    
    //另一分段开始播放
    public static final int NOTIFY_ANOTHER_SEG = 0x10000;  
    //另一分段结束播放，g_dwSegIndex
    public static final int NOTIFY_ANOTHER_SEG_END = 0x100000; 
    //当前分段播放结束
    public static final int NOTIFY_CURRENT_SEG_COMPLETE = 0x1000000; 
    /**
     * Runs init right after the base constructor; any Exception from init is only logged, so the
     * object still exists with whatever state init reached.
     */
    public BaseSYSPLusPlayer(Activity context, int platform) {
        super(context, platform);
        try {
            init();
        } catch (Exception e) {
            logUnity("Unity init Exception " + e);
        }
        
    }

    @Override
    protected void init() {
        
        // Decoder type 1 makes attatchSurface succeed without AttachSurface, because frames go to
        // the surface through CodecEngine.setSurface. The setScreenMode call here meets no video
        // size and no preparation, so it returns true without computing anything.
        decoderType = 1;
        setScreenMode(4);
        
        // The diagonal must be known before setPhysicalScreenSize below.
        getPhysicalResolution();

        playerPreferences = PlayerCorePreferences.getInstance(mContext);
        ProtocolSystem.getInstance(mContext).contextInit(getPlatform());
        try {

            // The core instance is fetched once; if its native library failed to load, init stops
            // and no codec engine is created here.
            if (playerCore == null) {
                playerCore = PlayerCore.getInstance(mContext);
                if (!playerCore.loadLibrarySuccess()) {
                    return;
                }
            }

            playerCore.setPlayAd(false);
            playerCore.setDecoderType(decoderType);
            playerCore.setPhysicalScreenSize(mPhysicalSize);
            
            // Repeats the library check for the case where playerCore already existed before this
            // call.
            if (!playerCoreInited()) {
                return;
            }
            // A second init returns here, so the core is never initialised twice, but the codec
            // engine below is then not created either.
            if (coreContextInited) {
                LogHelper.d(TAG, "coreContextInited = true, cann't init again");
                return;
            }

            if (!playerCore.playerInit()) {
                LogHelper.e(TAG, "playerCore.contextInit failed");
                return;
            }
            
            // The callback is registered before coreContextInited is set, so notifications go to
            // the interface from initPlayInterface.
            playerCore.RegPlayerListener(initPlayInterface()); 
            coreContextInited = true;
            LogHelper.d(TAG, "init end");

        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        // Reached only when the try block finishes or catches a link error; every early return
        // above leaves mCodecEngine null until setSurface creates it.
        mCodecEngine = new CodecEngine();
        if (mCodecEngine == null) {
            Log.e(TAG, "m_codecEngine new fail");
            return;
        }
        // The listener registration result is only printed.
        int err = mCodecEngine.CodecEngineRegListener();
        System.out.println("CodecEngineRegListener " + err);
    }

   
    /**
     * False once release has set playerCore to null, which sends most methods to their early
     * returns.
     */
    private boolean playerCoreInited() {
        return ((playerCore != null) && playerCore.loadLibrarySuccess());
    }
    @Override
    public boolean isPlayerPrepared() {
       return playerCoreInited()&&isPlayerPrepared;
    }
    
    /**
     * The diagonal in inches is sqrt(w² + h²) / dpi. For example, 1080x1920 at 480 dpi gives
     * sqrt(4852800) ≈ 2202.9, divided by 480 ≈ 4.59. A density of 0 or less falls back to 4.5.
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
            mPhysicalSize = Math.sqrt(width * width + height * height)/ densityDpi;
        }

    }

    /**
     * Stores the path and starts preparing at once; the result is only whether the prepare request
     * was accepted.
     */
    @Override
    public boolean setVideoPath(String path) {
        mPath = path;
        return openVideo();
    }

    protected String getVideoPath() {
        return mPath;
    }
    
    /**
     * Keeps the surface for later attach and release, and makes sure a codec engine exists even if
     * init returned early. It then hands the surface over with the flag true; the segment-end
     * handler passes false instead.
     */
    @Override
    public void setSurface(Surface surface) {
        mSurface = surface;

        if (mCodecEngine == null) {
            Log.e(TAG, "CodecEngineRegListener fail");
            this.mCodecEngine = new CodecEngine();
            mCodecEngine.CodecEngineRegListener();
        }
        mCodecEngine.SetCodecType(1);
        mCodecEngine.setSurface(surface, true);
    }

    /**
     * Prepare returning 0 only means the request was accepted. Readiness arrives later through
     * PREPARE_BEFORE and READY notifications, which call openURL3DAudio and set isPlayerPrepared.
     */
    @Override
    public boolean openVideo() {
        LogHelper.i(TAG, "openVideo");
        if (mPath == null)
            return false;

        try {
            if (playerCore.Prepare(formatPlayAttributes(), formatPlayPath()) != 0) {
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

    /**
     * The width and height are read before the checks and are 0 unless prepared. The checks run in
     * order: already attached, not prepared, decoder type 1 (rendering goes through CodecEngine),
     * then no surface. Only after all of these is AttachSurface called with the video size.
     */
    @Override
    @SuppressLint("NewApi")
    protected boolean attatchSurface() {
        LogHelper.i(TAG, "attatchSurface");
        int w = getVideoWidth();
        int h = getVideoHeight();
        if (isAttatched) {
            return true;
        }

        if (!isPlayerPrepared) {
            return false;
        }
        LogHelper.i(TAG, "attatchSurface3");
        if (decoderType == 1) {
            return true;
        }
        if (mSurface == null) {
            return false;
        }
        LogHelper.i(TAG, "attatchSurface4");

        LogHelper.i(TAG, "attatchSurface5");
        
        isAttatched = playerCore.AttachSurface(this, mSurface, w, h);
        
        LogHelper.d(TAG, "AttachSurface,w=" + w + ",h=" + h+ " ret=" + isAttatched);
        return isAttatched;
        
    }

    @Override
    protected void detatchSurface() {
        // Nothing is detached unless the core is loaded, has a video stream and reports a positive
        // size; on each of these early returns isAttatched stays true.
        if (!isAttatched)
            return;
        
        
        if (!playerCoreInited()){
            return;
        }
        
        if (playerCore == null) {
            return;
        }
        
        if(!playerCore.mbHasVideo){
           return;
        }
        
        if((playerCore.GetVideoWidth() <= 0) || (playerCore.GetVideoHeight() <= 0)){
            return;
        }
        
        
        LogHelper.d(TAG, "detatchSurface");

         if (playerCore != null)
         playerCore.DetachSurface();

        isAttatched = false;
        LogHelper.d(TAG, "detatchSurface End");

    }

    /**
     * Returns -1 when the core is not loaded and 0 when it was never initialised. Subtitle state
     * is cleared before PlayerDone, and coreContextInited is reset only when PlayerDone returns 0.
     */
    private int coreContextDone() {
        LogHelper.d(TAG, "ContextDone start " + this);

        if (!playerCoreInited()){
            return -1;
        }

        if (!coreContextInited) {
            LogHelper.d(TAG, "coreContextInited = false, cann't coreContextDone");
            return 0;
        }

        resetSubTitlePlugList();
        clearSubTitle();
        subContextDone();

        if (playerCore == null) {
            return -1;
        }
        
        int ret = playerCore.PlayerDone();
        if (ret == 0) {
            coreContextInited = false;
        } else {
            LogHelper.e(TAG, "playerCore.ContextDone failed, ret = " + ret);
        }
        LogHelper.d(TAG, "ContextDone End " + this);
        return ret;
    }

    @Override
    public void start() {

        // Start and pause do nothing until READY has marked the player prepared.
        if (!isPlayerPrepared()) {
            return;
        }
        
        LogHelper.d(TAG, "start play");
        
        if (playerCore != null)
            playerCore.Play();
    }

    @Override
    public void pause() {

        if (!isPlayerPrepared()) {
            return;
        }

        if (playerCore != null)
            playerCore.Pause();

    }

    /**
     * Unlike start and pause, stop has no prepared check and only needs a core instance.
     */
    @Override
    public void stop() {

        if (playerCore != null)
            playerCore.Stop();

    }

    /**
     * Teardown order is: detach the surface while the core still knows the video, finish the core
     * and subtitle contexts, destroy the codec engine, release the Surface, then drop the
     * references. Nothing happens when the core library is not loaded.
     */
    @Override
    @TargetApi(14)
    public void release() {

        if(playerCoreInited()) {
            detatchSurface();
            coreContextDone();

            if(mCodecEngine != null){
                mCodecEngine.CodecEngineDetroy();
            }
            if (mSurface != null) {
                mSurface.release();
            }
            
            mCodecEngine = null;
            playerCore = null;
            
        }
    }

    /**
     * A seek from pause first asks the core to play, and the actual SeekTo runs on a background
     * thread after 150 ms. seekWhenPaused makes onPlayerSeekComplete pause again afterwards, so
     * the seek does not leave playback running.
     */
    @Override
    public void seekTo(final int msec) {
    	System.out.println("seekTo1 " + isPlayerPrepared + " " + playerCoreInited());
    	
        if (!isPlayerPrepared()) {
            return;
        }
        
        // A rejected seek (unseekable video or a time beyond the duration) still reports
        // completion, so code waiting for onSeekToComplete is not left waiting.
        if(!canSeekTo(msec)) {
            onPlayerSeekComplete();
            return;
        }

        super.seekTo(msec);
        LogHelper.d(TAG, "seekto " + msec);
        
        if (playerCore == null)
            return;
        System.out.println("seekTo2 ");

        if (!isPlaying()) {
            seekWhenPaused = true;
            playerCore.Play();
            // The delayed seek runs off the UI thread. If playback has still not started after 150
            // ms, completion is reported without seeking, and onPlayerSeekComplete then pauses
            // again because seekWhenPaused is set.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    
                    if (!isPlaying())
                    {
                        onPlayerSeekComplete();
                        return;
                    }

                    // Setting the flag just before SeekTo lets the next READY, PLAY_SUCCESS or
                    // segment-end notification report completion.
                    isSeekCompleteMsgMissing = true;
                    int result = playerCore.SeekTo(msec);
                    LogHelper.d(TAG, "seek result:" + result);
                }
            }).start();
        } else {
            LogHelper.d(TAG,"Playing Seek:" + msec);
            // A seek during playback must not pause at completion, so any leftover seekWhenPaused
            // is cleared.
            seekWhenPaused = false;
            isSeekCompleteMsgMissing = true;
            playerCore.SeekTo(msec);
        }
    }
    
 
    @Override
    public int getCurrentPosition() {

        // Returns -1 only when the core is not loaded; unlike getDuration, it does not require
        // preparation.
        if (!playerCoreInited()){
            return -1;
        }
  
    
        if (playerCore == null) {
            return 0;
        } else {
                return playerCore.GetCurrentPosition();
           
        }
    }
    
    @Override
    public int getDuration() {

        // canSeekTo compares seek targets against this value.
        if (!isPlayerPrepared()) {
            return -1;
        }

        if (playerCore == null)
            return 0;
        else
            return playerCore.GetDuration();
    }

    @Override
    public boolean isPlaying() {

        if (!isPlayerPrepared()) {
            return false;
        }

        if (playerCore == null)
            return false;
        else
            return playerCore.IsPlaying();
    }

    /**
     * 简单的播放器接口
     */
    public class SimplePlayerInterface implements PlayerInterface {
        /**
         * Synchronized and marshalled onto the UI thread, so softDecodeNotify and the state flags
         * it changes are handled one message at a time on that thread, whichever thread the core
         * calls from.
         */
        @Override
        public synchronized void PlayerNotify(final int MsgId, final int msgValue) {
            System.out.println(TAG + " PlayerNotify" + "MsgId = " + MsgId + " msgValue = " + msgValue);
            
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    softDecodeNotify(MsgId, msgValue);
                }
            });
        }

        @Override
        public void ErrorNotify(String strMsg) {
            LogHelper.w(TAG, "ErrorNotify strMsg = " + strMsg);
            // Any error string from the core is reported to the listener as code 10200; the text
            // is only logged.
            onError(10200);
        }

        @Override
        public void NotifyRawData(int y, int u, int v, int iYPitch, int iUVPitch, int iHeight, int iBufSize) {
            // Passes the raw frame plane values and pitches through to the listener unchanged;
            // nothing happens when no listener is set.
            if (listener != null) {
                listener.onVideoInfo(y, u, v, iYPitch, iUVPitch, iHeight, iBufSize);
            }
        }
    }

    /**
     * Dispatches core notifications by id. Any exception inside a handler is caught and printed,
     * so one bad message cannot escape the UI runnable.
     */
    private void softDecodeNotify(int MsgId, int MsgValue) {
        System.out.println(TAG + "softDecodeNotify, MsgId=" + MsgId + ",MsgValue=" + MsgValue);
        try{
        switch (MsgId) {
           
        case STX_JNI_NTFY_PREPARE_BEFORE://prepare async
            // A nonzero prepare-before value fails with 10000; otherwise the URL is opened with
            // the same attribute and path strings that Prepare received, and a nonzero open result
            // also fails with 10000.
            if (0 != MsgValue) {
                LogHelper.e(TAG, "PREPARE_Before Failed");
                //播放失败
                onError(10000);
            } else {
                if (openURL3DAudio(formatPlayAttributes(), formatPlayPath()) != 0) {
                    LogHelper.e(TAG, "OpenURL Failed");
                    onError(10000);
                }
            }
            break;
        case STP_JNI_NTFY_READY:
            // The first READY whose GetMediaInfo succeeds marks the player prepared; if
            // GetMediaInfo fails, the player stays unprepared and a later READY tries again. After
            // preparation, READY only serves to complete a pending seek.
            if (!isPlayerPrepared()) {
                if (playerCore.GetMediaInfo()) {
                    LogHelper.i(TAG, "SoftPlayer prepare succeed");
                    isPlayerPrepared = true;
                    onPlayerPrepared();
                } else {
                    LogHelper.e(TAG, "SoftPlayer prepare failed");
                }
            } else if (isSeekCompleteMsgMissing) {
                isSeekCompleteMsgMissing = false;
                LogHelper.i(TAG, "SoftPlayer seekcomplete");
                onPlayerSeekComplete();
            }
            break;
        case STP_JNI_NTFY_COMPLETE:
            LogHelper.i(TAG, " complete");
            onCompletion();
            break;
        case STP_JNI_NTFY_PLAY_SUCCESS:
        	LogHelper.d("zzz","SoftPlayer softDecodeNotify PLAY_SUCCESS "+isSeekCompleteMsgMissing);
            // A pending seek is completed here; otherwise subtitle info is fetched and sent as
            // info 1023 when PlayCheckUtil allows it.
            if (isSeekCompleteMsgMissing) {
                onPlayerSeekComplete();
            } else {
            	LogHelper.d("zzz","SoftPlayer softDecodeNotify PLAY_SUCCESS oninfos");
                if (PlayCheckUtil.isSupportLeftEye(mContext)) {
                    subInfo = playerCore.GetSubInfo();
                    onInfo(1023, subInfo);
                }
            }
            break;
        case STP_JNI_NTFY_SEEK:
            // An always-unseekable result marks the video unseekable, so canSeekTo rejects later
            // seeks, and completes the current seek. A failed seek only completes it; other values
            // are ignored.
            if (STP_JNI_NTFY_SEEK_ALWAYS_NOT_SUPPORT == MsgValue) {
                setUnSeekableVideo(true);
                onPlayerSeekComplete();
                onInfo(1015, 0);
            } else if (STP_JNI_NTFY_SEEK_CURRENT_SEGMENT_END == MsgValue) {
                onInfo(713, 0);
            } else if (STP_JNI_NTFY_SEEK_SEEK_FAILED == MsgValue) {
                onPlayerSeekComplete();
            }
            break;
        case STP_JNI_NTFY_NET_BUFFERING:
            // Loading start and end map to 701 and 702, the codes Android's MediaPlayer uses for
            // buffering start and end; other values are ignored.
            if (STP_JNI_NTFY_NET_LOADING_END == MsgValue) {
                LogHelper.i(TAG, "SoftPlayer buffer end");
                onInfo(702, 0);
            } else if (STP_JNI_NTFY_NET_LOADING_START == MsgValue) {
                LogHelper.i(TAG, "SoftPlayer buffer start");
                onInfo(701, 0);
            }
            break;
        // Message 19 is dropped so it does not reach the default onInfo forwarding.
        case 19:
            break;
        case STX_JNI_NTFY_OPENFAIL:
            onError(7);
            break;
        case STP_JNI_NTFY_CODEC_TYPE:
            // Only soft decoding applies the default right-ear mode.
            if (STP_JNI_NTFY_V_DEC_SOFT == MsgValue) {
                LogHelper.i(TAG, "SoftPlayer dec soft");
                setRightEarModeFromSystemPlayer();
            }
            break;
        case STP_UI_NTFY_CODEC_SWITCH:
            // The codec switch is sent straight to the listener with its own id, not through
            // onInfo.
            if (listener != null) {
                listener.onInfo(this, STP_UI_NTFY_CODEC_SWITCH, "STP_UI_NTFY_CODEC_SWITCH");
            }
            break;
            
        case STP_JNI_NTFY_MULSEG_INFO:  
            // MsgValue packs one flag bit plus a segment index; the flags are tested in order and
            // the flag is subtracted to get the index. For example, 0x100003 misses bit 0x10000,
            // has bit 0x100000 and gives segment 3.
            int segIndex = 0;
            if((MsgValue & NOTIFY_ANOTHER_SEG) != 0){
                segIndex = MsgValue - NOTIFY_ANOTHER_SEG;
                LogHelper.i(TAG, "NotifyAnotherSeg:"+segIndex);
            }
        
            else if((MsgValue & NOTIFY_ANOTHER_SEG_END) != 0){
                segIndex = MsgValue - NOTIFY_ANOTHER_SEG_END;
                LogHelper.i(TAG, "NotifyAnotherSegEnd:"+segIndex);
                // For base player type 3, the codec surface is set again with false before a
                // pending seek is completed.
                if( getBasePlayerType() == 3)
                    mCodecEngine.setSurface(mSurface, false);// 此处要设置为false.需要重新解码
                
                if (isSeekCompleteMsgMissing) {
                    LogHelper.i(TAG, "SoftPlayer seekcomplete");
                    onPlayerSeekComplete();
                }
                
            }
            else if((MsgValue & NOTIFY_CURRENT_SEG_COMPLETE) != 0){
                // For example, 0x1000002 gives segment 2, sent as info 714.
                segIndex = MsgValue - NOTIFY_CURRENT_SEG_COMPLETE;
                onInfo(714, segIndex);
            }
            
           break;
        case 572:
        	// Only a zero value for message 572 is turned into error 7.
        	if(MsgValue == 0)
        		onError(7);
        	break;
        default:
            // Any other id is forwarded as info with value 0; MsgValue is not passed on.
            onInfo(MsgId, 0);
            break;
        }
        }catch(Exception e){
            System.out.println(TAG + " excepteion " + e+MsgId + ",MsgValue=" + MsgValue);
        }
    }

    /**
     * Called only from READY. The subtitle context must exist and the surface be attached before
     * preparation is reported or playback starts.
     */
    protected void onPlayerPrepared() {
        LogHelper.i(TAG, "onPlayerPrepared");
        if(playerCore != null){
        	playerCore.SubContextInit(this);
        }

        attatchSurface();
        checkHasReportPrepare();
    }

    @Override
    public synchronized int getVideoWidth() {
        // Returns 0 when there is no core, no preparation, no video stream or no video info, which
        // makes setScreenMode and hasVideoStream treat the size as unknown.
        if (playerCore == null || !isPlayerPrepared) {
            return 0;
        }
        
        if(!playerCore.mbHasVideo){
            return 0;
        }
        
        MediaVideoInfo info =playerCore.getCoreVideoInfo();
        if(info == null){
            return 0;
        }
        
        return info.getWidth();
           
    }

    @Override
    public int getVideoHeight() {
        // Same zero rules as getVideoWidth.
        if (playerCore == null || !isPlayerPrepared) {
            return 0;
        }
        
        if(!playerCore.mbHasVideo){
            return 0;
        }
        
        MediaVideoInfo info =playerCore.getCoreVideoInfo();
        if(info == null){
            return 0;
        }
        
        return info.getHeight();
        
      
    }

    /**
     * jni回调，改变SurfaceSize
     * @param width
     * @param height
     * @param aspect
     */
    public void C2JChangeSurfaceSize(int width, int height, int aspect){
        if (!isPlayerPrepared()) {
            return;
        }
        
        // Nonpositive sizes are ignored.
        if ((width > 0) && (height > 0)) {
        	 MediaVideoInfo info =playerCore.getCoreVideoInfo();
	         if(info == null){
	             return;
	         }

            LogHelper.d("shz", "C2JChangeSurfaceSize width:" + width
                    + ", height:" + height + ", aspect:" + aspect + " mAspect = " + mAspect);
            
            // While mAspect is still 0, the incoming aspect is compared with the core's stored
            // aspect; after that, with mAspect. When the size and aspect are unchanged, only the
            // aspect is recorded.
            if (mAspect == 0) {
                if ((width == info.getWidth()) && (height == info.getHeight()) 
                    && (info.getAspect() == aspect)) {
                    mAspect = aspect;
                    return;
                }
            } else {
                if ((width == info.getWidth()) && (height == info.getHeight())
                        && (mAspect == aspect)) {
                    mAspect = aspect;
                    return;
                }
            }

            // On a change, the aspect is recorded and the new size is written into the
            // MediaVideoInfo returned by getCoreVideoInfo.
            mAspect = aspect;

            LogHelper.d("shz", "C2JChangeSurfaceSize call");
            
            info.setWidth(width);
            info.setHeight(height);
        }  
    }
   
    /**
     * 格式化播放属性
     */
    @SuppressLint("DefaultLocale")
    private String formatPlayAttributes(){
        
        String site = "";
        
        if(site != null && site.toLowerCase().contains("pptv")) {
            site = "PPTV";
        }
        
        // Turns site into a JSON member with a leading comma, ready to be spliced into the object
        // below.
        site = ",\"SITE\":\"" + site + "\"";
        
        // The JSON is built by concatenation, with fixed flags for video on and ads off. The same
        // string goes to both Prepare and openURL3DAudio.
        String strAttr = "{\"PLAYTIME\":\""+ getPlayTime() +"\"" 
                + ",\"UA\":\""+ getUserAgent() +"\"" 
                + site 
                + ",\"ISPALYVIDEO\":\"" + (1) + "\"" 
                + ",\"ISPLAYAD\":\"" + (0) + "\"" 
                + ",\"ISCANWRITEAD\":\"" + (1) + "\"" 
                + ",\"ISHLSPIECEPLAY\":\"" + (0) + "\"" 
                + ",\"HLSINTERVALTIME\":\"" + (0) + "\"" 
                + ",\"ISXLIVE\":\"" + (0) + "\"" 
                + ",\"VIDEOID\":\"" + getVideoID() + "\"}";
        
        LogHelper.d(TAG, strAttr);
       
        return strAttr;
    }

    /**
     * 格式化播放path
     */
    private String formatPlayPath(){
        String playPath = getVideoPath();
        // A path starting with "{" is taken as ready-made JSON and passed unchanged. Any other
        // path has backslashes and quotes escaped and is wrapped, so C:\a"b becomes
        // {"VIDEOURL":"C:\\a\"b","ADURL":"","ADSAVEURL":""}.
        if (!playPath.startsWith("{")) {
            playPath = "{\"VIDEOURL\":\"" + playPath.replace("\\", "\\\\").replace("\"", "\\\"")
                    + "\",\"ADURL\":\"\",\"ADSAVEURL\":\"\"}";
        }
        LogHelper.d(TAG, playPath);
        return playPath;
    }
    

    @Override
    public void onError(int what) {
        // Passes the code on to the listener together with this player.
        listener.onError(this, what);
    }

    protected void checkHasReportPrepare() {
        // Before preparation this does nothing. The first call posts onPrepared to the UI thread;
        // later calls start playback directly.
        if (!isPlayerPrepared) {
            return;
        }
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
    protected void onPrepared() {
        // The flag is set before the listener runs, so any checkHasReportPrepare triggered from
        // the callback starts playback instead of reporting again.
        hasReportPrepare = true;
        
        LogHelper.d(TAG, "video prepare");
        playPrepared();
    }
    
    private void playPrepared() {
        if (listener != null) {
            listener.onPrepared(this);
        }
    }
    
    @Override
    public boolean setScreenMode(int showMode) {
        
        // Values below -1 are rejected.
        if(showMode < -1){
            return false;
        }
        
        int videoHeight = getVideoHeight();
        int videoWidth = getVideoWidth();
        
        // Without a known video size, the result is false once prepared but true before
        // preparation, which lets the call in init succeed.
        if(videoWidth == 0 || videoHeight == 0){
            if(isPlayerPrepared){
                return false;
            }
            else{
                return true;
            }
        }
        
        int screenWidth = 0;
        int screenHeight = 0;
        
        if(windowHeight == 0 || windowWidth == 0){
            
            ScreenSize size = new ScreenSize();
            ScreenSizeUtil.getScreenSize(mContext, size);
            
            windowWidth =  size.getScreenWidth();
            windowHeight = size.getScreenHeight();
            
        }
        
        screenWidth = windowWidth;
        screenHeight = windowHeight;
        
        // 视频实际显示尺寸
        double pixelratio = 1.0;
        if (mAspect > 0)
        {
            // 像素横纵比归一化
            pixelratio = mAspect / (double) (1 << 16);
        }

        // 视频显示时的横纵比=像素横纵比×视频分辨率横纵比
        double sar = pixelratio * videoWidth / videoHeight;
        // 屏幕显示时的横纵比
        double dar = (double) screenWidth / (double) screenHeight;
        // Example with a 1920x1080 video (sar ≈ 1.778) on a 1080x1920 window (dar 0.5625). Modes 0
        // and 1 fit the video inside the window, giving 1080x607. Mode 3 fills the window, giving
        // 3413x1920. Mode 4 caps each side at the video size, giving 1080x1080. Other modes leave
        // the window size unchanged.
        switch (showMode) {
        case 0:
        case 1: 
            if (dar < sar) {
                screenHeight = (int) (screenWidth / sar);
            } else {
                screenWidth = (int) (screenHeight * sar);
            }
            break;
        case 3:
            // 以填充整个屏幕为原则
            if (dar < sar) {
                screenWidth = (int) (screenHeight * sar);
            } else {
                screenHeight = (int) (screenWidth / sar);
            }
            break;
        case 4:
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

        LogHelper.d(TAG, "setScreenMode = " + showMode 
                + " newScreenWidth = " + screenWidth + " newScreenHeight = " + screenHeight);
        
        return true;
    }

   private void setRightEarModeFromSystemPlayer() {
        // Only a stored value of -2 is replaced: mode 1 is applied and saved, and any other stored
        // value is left alone. This local variable hides the field.
        int rightEarMode = playerPreferences.getRightEarMode();
        if(-2 == rightEarMode){
            setRightEarMode(1);
            playerPreferences.setRightEarMode(1);
        }
    }

    @Override
    public boolean setRightEarMode(int rightEarMode) {

        // Modes rejected by checkMode change nothing. Accepted modes are recorded before the core
        // call, and the core's result is not checked.
        if(!checkMode(rightEarMode)){
              return false;
        }
        this.rightEarMode = rightEarMode;
        setRightEarParam(rightEarMode);
        return true;
    }

    @Override
    public int getRightEarMode() {
        // A prepared stream without video reports mode 0 regardless of the stored mode.
        if (isPlayerPrepared() && !hasVideoStream()) {
            return 0;
        }

        return rightEarMode;
    }
    
    /**
     * Modes 0–5 map to fixed parameter sets, and mode 0 sends the disabled set. Any other mode
     * leaves rightEarParams null and passes null to SetRightEar.
     */
    private void setRightEarParam(int rightEarMode) {

        String rightEarParams = null;
        switch (rightEarMode) {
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
    
            default:
                break;
        }

        // The core's result is only logged.
        int isSetRightEarSuccess =  playerCore.SetRightEar(rightEarParams);
        LogHelper.d("zzz", "SoftPlayer setRightEarParam----isSetRightEarSuccess:" + isSetRightEarSuccess+ 
                "---iMode---" +rightEarParams);
        
    }
    
    /**
     * Every value is written as a JSON string. For example, mode 1 gives
     * {"BENABLED":"1","FBASSGAIN":"25","FCLARITYVALUE":"8","FSMARTVOLUMERATIO":"15","FEXPECTEDVOLUME":"5"}.
     */
    protected String getRightEarParamModle(int bEnabled, int fBassGain, int fClarityValue, int fSmartVolumeRatio, int fExpectedVolume){
        
        return "{\"BENABLED\":\"" +bEnabled 
                +"\",\"FBASSGAIN\":\""+fBassGain 
                +"\",\"FCLARITYVALUE\":\""+fClarityValue 
                +"\",\"FSMARTVOLUMERATIO\":\""+fSmartVolumeRatio 
                +"\",\"FEXPECTEDVOLUME\":\""+fExpectedVolume+"\"}";
    }

    /**
     * Subclasses can override this hook to supply their own callback object; init registers
     * whatever it returns.
     */
    protected PlayerInterface initPlayInterface() {
        return new BaseSYSPLusPlayer.SimplePlayerInterface();
    }
    
    @Override
    public boolean hasVideoStream() {
        // Reports true when the core is not loaded. Otherwise the core must flag video and both
        // dimensions must be nonzero, which also requires preparation.
        if (!playerCoreInited()){
            return true;
        }
        
        if(!playerCore.mbHasVideo){
            return false;
        }
        
        return !(getVideoWidth() == 0 || getVideoHeight() == 0);
    }
    

    @Override
    public int getSubTitleIndex() {
        // A prepared stream without video reports -1; otherwise the index comes from a static
        // PlayerCore method, not from this instance.
        if (isPlayerPrepared() && !hasVideoStream()) {
            return -1;
        }
        
        return PlayerCore.getSubTitleIndex();
    }

    @Override
    public boolean setSubTitleFilePath(String subTitleFilePath) {
        
        LogHelper.d("zzz", "SoftPlayer setSubTitleFilePath ");
        
        if (isPlayerPrepared() && !hasVideoStream()) {
            return false;
        }

        // The path is recorded statically before the null check, so a null path is stored and then
        // false is returned. OpenPlugSub's result is only logged, and the method returns true.
        PlayerCore.setSubTitleFilePath(subTitleFilePath);
        if (subTitleFilePath == null)
        {
            LogHelper.d("zzz", "SoftPlayer setSubTitleFilePath is null");
            return false;
        }

       int result =  playerCore.OpenPlugSub(subTitleFilePath);
       LogHelper.d("zzz", "SoftPlayer OpenPlugSub result:" + result);
       LogHelper.d("zzz", "SoftPlayer succeed to set subTitleFilePath:" + subTitleFilePath);
       return true;
    }

    @Override
    public String getSubTitleFilePath() {
       
        return null;
    }

    @Override
    public boolean setSubTitleIndex(int subTitleIndex) {

        LogHelper.d("video", "SoftPlayer setSubTitleIndex " + subTitleIndex);

        if (isPlayerPrepared() && !hasVideoStream()) {
            return false;
        }
        
        // Both branches only log; the index, including -1, is stored the same way.
        if(subTitleIndex == -1){
            LogHelper.d("zzz", "SoftPlayer setSubTitleIndex subTitleIndex is -1: last subTitleIndex is : " + getSubTitleIndex());
        }
        else{
            LogHelper.d("zzz", "SoftPlayer setSubTitleIndex SetSubLanguage subTitleIndex:" + subTitleIndex);
        }

        PlayerCore.setSubTitleIndex(subTitleIndex);
        return true;
    }   

    @Override
    public boolean set3DGlassesStatus(int istatus) {
        if (playerCore == null)
            return false;
        else
            return playerCore.Set3DGlassesStatus(istatus);

    }

    @Override
    public void setInit3DNormal() {

        // Applies the color mode stored in the preferences and then resets the 3D status through
        // static calls.
        PlayerCore.set3DDisplayMode(PlayerCorePreferences.getInstance(mContext).get3DColorMode());
        PlayerCore.set3DStatus(1, 0);
    }
    
    /*
     *  ------------------------劲爆场外字幕实现-------------------------
     */
    
    @Override
    public String readSubInfo(int time) {
    	
        // Reads the subtitle for the given time using the current type and index; returns null
        // when there is no core or the native call cannot be linked.
        if(playerCore != null){
            try {
                return (playerCore.ReadSub(time,this.getSubTitleType(), this.getSubTitleIndex()));
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }    
        }
        return null;

    }

    @Override
    public String readSubInfo() {
        // Before the core is loaded the position is -1, but playerCore is then null, so null is
        // returned.
        return readSubInfo(getCurrentPosition());
    }

    @Override
    public void setSubTitleType(int subTitleType) {
    	PlayerCore.setSubTitleType(subTitleType);
    }

    @Override
    public int getSubTitleType() {
    	return PlayerCore.getSubTitleType();
    }

    @Override
    public int getSubTitlePlugList(int index) {
        return PlayerCore.getSubTitlePlugList(index);
    }

    @Override
    public void resetSubTitlePlugList() {
        PlayerCore.resetSubTitlePlugList();
    }

    @Override
    public void subContextDone() {
          // Counterpart of the SubContextInit call in onPlayerPrepared; coreContextDone calls it
          // during release.
          if(playerCore != null){
              playerCore.SubContextDone();
          }
    }

    @Override
    public void disableSub() {
        LogHelper.d("zzz", "SoftPlayer setSubTitleIndex CloseSubLanguage getSubTitleIndex:" 
                + getSubTitleIndex() + "   getSubTitleType: " + getSubTitleType());
        // After release playerCore is null; the resulting NullPointerException is caught and
        // printed, and nothing is disabled.
        try {
           
        	playerCore.DisableSub(this.getSubTitleType(), this.getSubTitleIndex());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int seekToSub(int time) {
    	// Returns -1 when there is no core.
    	return  (playerCore != null ? playerCore.SeekToSub(time) : -1);
    }

    
    /*
     *  ------------------------劲爆场外字幕实现-------------------------
     */
    @Override
    public void setDecoderType(int decoderType) {
        // The decoder type set in init cannot be changed from outside.
        return;
    }

    @Override
    public int getDecoderType() {
        // Reports 3 regardless of the decoderType field set in init.
        return 3;
    }

    @Override
    public int getThumbNail(String thumbNailParam) {
        return 0;
    }

   

    @Override
    public boolean isContainSubTitlePlugPostion(int index) {
        return PlayerCore.isContainSubTitlePlugPostion(index);
    }

    @Override
    public boolean hasSubTitle() {

        // Queries the static subtitle state for the current type and index.
        return PlayerCore.hasSubTitle(getSubTitleType(), getSubTitleIndex());
    }

    @Override
    public void setSubTitle(boolean hasSubTitle) {
        
        PlayerCore.setSubTitle(getSubTitleType(), getSubTitleIndex(), hasSubTitle);
    }

    @Override
    public void clearSubTitle() {
        PlayerCore.clearSubTitle();
    }

    @Override
    public void OpenSubtitleCallback(int subitlePlugTotalNum, int downloadsubitlePlugTotalNum, int showTextLang) {
        
        // Packs the three counts as "total:downloaded:lang", so 3, 1 and 0 give "3:1:0" for info
        // 1025.
        String extra = subitlePlugTotalNum+":"+downloadsubitlePlugTotalNum+":"+showTextLang;
        onInfo(1025, extra);
    }

    /**
     * The string overload passes only text and the byte overload passes only bytes; iStyle decides
     * which one is read.
     */
    public void C2JSubTitle(String iText, int iLen, int iStyle) {
        C2JSubTitleCommon(null, iText, iStyle);
    }

    public void C2JSubTitle(byte[] iByte, int iLen, int iStyle) {
        C2JSubTitleCommon(iByte, null, iStyle);
    }

   private void C2JSubTitleCommon(final byte[] iByte, final String iText, final int iStyle) {
       
       System.out.println("!!!!!!!!! ___ c2th");

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String subText = null;

                    // Style 1 decodes the bytes as GBK and style 0 uses the string. Any other
                    // style, or missing text, sends info 1024 with null. Style 1 with null bytes
                    // throws, and the exception is caught and printed, so no info is sent.
                    if (1 == iStyle) {
                        subText = new String(iByte, "GBK");
                    } else if (0 == iStyle) {
                        subText = iText;
                    }
                    
                    if (subText != null) {
                    	LogHelper.d("zzz", "SoftPlayer C2JSubTitleCommon subText---"+subText+"---iStyle---"+iStyle);
                        onInfo(1024, subText);
                    }else {
                        onInfo(1024, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public BaofengPlayerListener getListener() {
        return this.listener;
    }
    
    @Override
    public void setListener(BaofengPlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean setLeftEyeMode(int leftEyeMode) {

        if(!checkMode(leftEyeMode)){
            return false;
        }
        
        // getLeftEyeMode here always returns 0, so info 1000 carries "0" as the old mode.
        int oldLeftEyeMode = getLeftEyeMode();
        // The core instance must accept the mode before the static state is updated and info 1000
        // is sent.
        if (!playerCore.SetLeftEyeMode(leftEyeMode)){
            LogHelper.e(TAG, "fail to set lefteyemode:"+leftEyeMode);
            return false;
         }
        
        PlayerCore.setLeftEyeMode(leftEyeMode,leftEyeMode);
        LogHelper.d(TAG, "succeed to set lefteyemode:"+leftEyeMode);
        onInfo(1000, oldLeftEyeMode+"");
        return true;
    }

    @Override
    public int getLeftEyeMode() {
        return 0;
    }

    /**
     * Every seek completion goes through here, on either the UI thread or the background seek
     * thread. It clears the pending flag, pauses again if the seek began paused, and then notifies
     * the base class.
     */
    protected void onPlayerSeekComplete() {
        isSeekCompleteMsgMissing = false;
        if (seekWhenPaused) {
            if (playerCore != null) {
                playerCore.Pause();
            }
            seekWhenPaused = false;
        }
        
        onSeekToComplete();
    }

    /**
     * Fetches AUDIO_SERVICE once and caches it; returns false when there is no context or no
     * service.
     */
    private boolean initAudioManager() {
        if(mContext == null ){
            return false;
        }
        if (audioManager == null) {
            audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                return false;
            }

        }
        return true;

    }
    
    @Override
    protected boolean canSeekTo(int msec){
        if (!isPlayerPrepared()) {
            LogHelper.e(TAG, "not prepared, cannot seek");
            return false;
        }
        
        if(isUnSeekableVideo()){
            LogHelper.e(TAG, "video is unseekable:" + msec);
            return false;
        }
        
        // Only targets beyond the duration are refused; with a 60000 ms duration, 60000 is
        // accepted and 60001 is rejected.
        if(msec > this.getDuration()){
            LogHelper.e(TAG, "seekTime is too larger:" + msec);
            return false;
        }
        
        return true;
    }
    
    @Override
    public MediaVideoInfo[] getMediaVideoInfo(){
        // Both media info arrays are null until the player is prepared.
        if (!isPlayerPrepared()) {
            return null;
        }
        return playerCore.GetMediaVideoInfo();

    }

    @Override
    public MediaAudioInfo[] getMediaAudioInfo(){
        if (!isPlayerPrepared()) {
            return null;
        }
        return playerCore.GetMediaAudioInfo();
    } 
    
}
