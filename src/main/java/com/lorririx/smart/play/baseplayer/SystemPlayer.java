/*
 * Plays media through the platform MediaPlayer for BasePlayer and turns its callbacks into the
 * base class's prepared, seek-complete, info and error reports. A play request resets the player,
 * sets the source, attaches the surface and listeners, then prepares asynchronously. onPrepared
 * and onVideoSizeChanged together decide when readiness is reported, and handler timeouts stand in
 * for callbacks that may not arrive. A second MediaPlayer can be preloaded and linked for the next
 * segment, then swapped in on completion. Any error sets the mIsOnError latch, which turns most
 * later calls into no-ops until initFlags clears it, and SurfaceHolder callbacks attach or detach
 * video output as the surface comes and goes.
 */
package com.lorririx.smart.play.baseplayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorririx.smart.common.utils.BfExecutor;
import com.lorririx.smart.common.utils.LogHelper;
import com.lorririx.smart.play.utils.PlayCheckUtil;
import com.lorririx.smart.play.view.StereoVideoSurfaceView;
import com.lorririx.smart.play.view.StormSurface;
import com.lorririx.smart.utils.MediaAudioInfo;
import com.lorririx.smart.utils.MediaVideoInfo;

import java.util.HashMap;

/**
 * One instance listens to both the current and the preloaded next player, so callbacks that care
 * compare the MediaPlayer argument with the fields to tell them apart.
 */
@SuppressWarnings("deprecation")
public class SystemPlayer extends BasePlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
	MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener,
	MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener {

	/**
	 * Current player, created lazily by initMediaPlayer and set to null by release and stopAsync;
	 * callers guard it with isPlayerPrepared or a null check before use.
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * Size cached from onVideoSizeChanged; 0 means not yet known, and the getters then fall back
	 * to asking the player.
	 */
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Set once a positive size arrives; onPrepared reports at once when it is true and otherwise
	 * starts the size timeout.
	 */
	private boolean mIsVideoSizeKnown;
	/**
	 * Preloaded player for the next segment, linked to mMediaPlayer so the platform can continue
	 * into it; onCompletion promotes it to current.
	 */
	private MediaPlayer mMediaPlayerNext;

	/**
	 * Path of the preloaded segment; onCompletion promotes the next player only when this is
	 * non-empty, and it is cleared on promotion and in initFlags.
	 */
	private String pathNext;
	/**
	 * Error latch set by the platform error callback or by the position check; once true, most
	 * methods return early and stop releases players on a background executor.
	 */
	private boolean mIsOnError;
	/**
	 * Set when a surface is lost below API 14; surfaceCreated then replays through doPlay instead
	 * of start, and start clears it after sending info 704 once.
	 */
	private boolean mReloadWhenSurfaceDestory;

	/**
	 * True between a buffering start and its matching end; isPlaying uses it to report a missing
	 * buffering end once playback is running again.
	 */
	private boolean mBufferEndInfoMissing;

	/**
	 * Pending fallback runnables; non-null means one is posted on handler, and the cancel methods
	 * remove it and reset the field to null.
	 */
	Runnable waitSysOnVideoSizeChanged;
	Runnable waitSysOnSeekComplete;

	/**
	 * Delays in milliseconds before the fallbacks run.
	 */
	static final int waitOnVideoSizeChangedTimeout = 2000;
	static final int waitOnSeekCompleteTimeout = 1000;

	/**
	 * Enables the position-beyond-duration check in getCurrentPosition; initFlags sets it back to
	 * true.
	 */
	private boolean mCheckCurrentPositionAboveDuration = true;

	public SystemPlayer(Context context, StormSurface surfaceFlipper) {
		super(context, surfaceFlipper);
		TAG = "SystemPlayer";
		LogHelper.d(TAG, "SystemPlayer 构建函数");
		// A Handler created with no arguments binds to the constructing thread's Looper, so the
		// timeout runnables run on that thread.
		handler = new Handler();
		if (null != surfaceFlipper) {
			setSurfaceView(surfaceFlipper.getSysSurface());
			// Push-buffer type lets MediaPlayer render into the surface on old platforms; newer
			// ones set it automatically and ignore this call.
			getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	/**
	 * Registering sysCallback makes surface creation and destruction drive attach, detach and
	 * resume; removeSurfaceHolderCallback undoes it.
	 */
	protected final void setSurfaceView(SurfaceView mSurfaceView) {
		this.surfaceView = mSurfaceView;
		this.holder = surfaceView.getHolder();
		this.holder.addCallback(sysCallback);
		LogHelper.d(TAG, "SystemPlayer setSurfaceView = " + mSurfaceView.getId());
	}

	@Override
	public boolean isPlayerPrepared() {
		// Requiring a live player means the prepared flag left by the base class after release
		// never leads to a call on a null player.
		return mMediaPlayer != null && super.isPlayerPrepared();
	}

	private void initMediaPlayer() {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		}
	}

	private void cancelWaitOnSeekComplete() {
		if (waitSysOnSeekComplete != null) {
			handler.removeCallbacks(waitSysOnSeekComplete);
			waitSysOnSeekComplete = null;
		}
	}

	private void cancelWaitOnVideoSizeChanged() {
		if (waitSysOnVideoSizeChanged != null) {
			handler.removeCallbacks(waitSysOnVideoSizeChanged);
			waitSysOnVideoSizeChanged = null;
		}
	}

	private void waitSysOnVideoSizeChanged() {
		waitSysOnVideoSizeChanged = new Runnable() {
			@Override
			public void run() {
				onWaitOnVideoSizeChangeTimeOut();
			}
		};
		handler.postDelayed(waitSysOnVideoSizeChanged, waitOnVideoSizeChangedTimeout);
	}

	private void waitSysOnSeekComplete() {
		// An earlier seek's fallback is dropped, so each seek is reported once.
		cancelWaitOnSeekComplete();
		waitSysOnSeekComplete = new Runnable() {
			@Override
			public void run() {
				onSeekComplete(mMediaPlayer);
			}
		};
		handler.postDelayed(waitSysOnSeekComplete, waitOnSeekCompleteTimeout);
	}

	/**
	 * Resets per-playback state. Players, pending runnables and mReloadWhenSurfaceDestory are left
	 * as they are.
	 */
	@Override
	protected final void initFlags() {
		super.initFlags();
		pathNext = null;
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsOnError = false;
		mIsVideoSizeKnown = false;
		mBufferEndInfoMissing = false;
		mCheckCurrentPositionAboveDuration = true;
	}

	private boolean isAndroidVersionLessThan14() {
		if (Build.VERSION.SDK_INT < 14) {
			return true;
		}
		return false;
	}

	@SuppressLint("NewApi")
	private void setDataSource(MediaPlayer mp, String path) throws Exception {
		if (mIsOnError) {
			return;
		}
		if (null == mp) {
			return;
		}

		if (isAndroidVersionLessThan14()) {
			mp.setDataSource(path);
		} else {
			if (isLocalVideoPath() || TextUtils.isEmpty(getHttpUserAgent())) {
				mp.setDataSource(path);
			} else {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getHttpUserAgent());
				mp.setDataSource(getContext(), Uri.parse(path), headers);
			}
		}
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}

	@Override
	public synchronized boolean isSupported(String path) {
		try {
			initMediaPlayer();
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(path);
			return true;
		} catch (Exception e) {
			LogHelper.w(TAG, "error: " + e.getMessage(), e);
			LogHelper.w(TAG, "not supported:" + path);
			mMediaPlayer.reset();
			return false;
		}
	}

	/**
	 * The next player gets only the prepared listener in setNextPlaySegment; it gets the full set
	 * here when onCompletion promotes it.
	 */
	private void setListener(MediaPlayer mp) {
		if (mIsOnError) {
			return;
		}

		if (null == mp) {
			return;
		}

		mp.setOnBufferingUpdateListener(this);
		mp.setOnCompletionListener(this);
		mp.setOnPreparedListener(this);
		mp.setOnVideoSizeChangedListener(this);
		mp.setOnErrorListener(this);
		mp.setOnSeekCompleteListener(this);
		mp.setOnInfoListener(this);
	}

	@Override
	public boolean startToPlay() {
		if (mIsOnError) {
			return false;
		}
		try {
			initMediaPlayer();
			LogHelper.d(TAG, "startToPlay mMediaPlayer = " + mMediaPlayer);
			mMediaPlayer.reset();
			setDataSource(mMediaPlayer, getPath());
			attatchSurface();
			setListener(mMediaPlayer);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			LogHelper.w(TAG, "error: " + e.getMessage(), e);
			release();
			return false;
		}
		return true;
	}

	@Override
	public void start() {
		if (mIsOnError) {
			return;
		}
		LogHelper.d(TAG, "start");
		if (!canStart()) {
			return;
		}
		try {
			mMediaPlayer.start();
		} catch (Exception e) {
			LogHelper.e(TAG, "Exception when start:" + mMediaPlayer);
		}
		// After a surface-loss reload, info 704 is sent once to pair with the 703 sent in
		// surfaceDestroyed.
		if (mReloadWhenSurfaceDestory) {
			mReloadWhenSurfaceDestory = false;
			onInfo(704, 0);
		}
		LogHelper.d(TAG, "start End");
		super.start();
	}

	@Override
	public boolean isPlaying() {
		if (mIsOnError) {
			return false;
		}
		if (!isPlayerPrepared()) {
			return false;
		}
		try {
			if(!mMediaPlayer.isPlaying()){
				return false;
			}
			if (mBufferEndInfoMissing) {
				mBufferEndInfoMissing = false;
				if ("GT-I9000".endsWith(Build.MODEL) || !PlayCheckUtil.isV7OrV7neon(getContext())) {
					onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
				}
			}
			return true;
		} catch (Exception e) {
			LogHelper.e(TAG, "Exception when isPlaying:" + mMediaPlayer);
		}
		return false;
	}

	@Override
	public void seekTo(int msec) {
		if (mIsOnError) {
			return;
		}
		if (!canSeekTo(msec)) {
			//上报一个prepared的消息，确保播放时间恢复正常
			onPlayerSeekComplete();
			return;
		}

		super.seekTo(msec);
		LogHelper.d(TAG, "seekto " + msec);
		try {
			mMediaPlayer.seekTo(msec);
			if (isLocalVideoPath()) {
				waitSysOnSeekComplete();
			}
		} catch (Exception e) {
			LogHelper.e(TAG, "Exception when seekTo:" + mMediaPlayer);
			onSeekToComplete();
		}
	}

	@Override
	public void pause() {
		if (mIsOnError) {
			return;
		}
		LogHelper.d(TAG, "pause");
		if (!isPlaying()) {
			return;
		}
		try {
			mMediaPlayer.pause();
		} catch (Exception e) {
			LogHelper.e(TAG, "Exception when pause:" + mMediaPlayer);
		}
		LogHelper.d(TAG, "pause End");
		super.pause();
	}

	@Override
	public void stop() {
		LogHelper.d(TAG, "stop " + this);
		super.stop();
		cancelWaitOnSeekComplete();
		cancelWaitOnVideoSizeChanged();

		if (mMediaPlayer != null || mMediaPlayerNext != null) {
			if (mIsOnError) {
				stopAsync();
			} else {
				stopSync();
			}
		}

		LogHelper.d(TAG, "stop end" + this);
	}

	/**
	 * The fields are cleared on the caller's thread right away, so later calls see no player while
	 * the executor releases them: next first, then unlink, then current.
	 */
	public void stopAsync() {
		final MediaPlayer mp = mMediaPlayer;
		final MediaPlayer mpNext = mMediaPlayerNext;
		mMediaPlayer = null;
		mMediaPlayerNext = null;
		BfExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				LogHelper.d(TAG, "stopAsync start");
				releaseMediaPlayer(mpNext);
				setNextMediaPlayer(mp, null);
				releaseMediaPlayer(mp);
				LogHelper.d(TAG, "stopAsync end");
			}
		});
	}

	/**
	 * The next player goes first because stopMediaPlayerNext unlinks it through mMediaPlayer,
	 * which stopMediaPlayer sets to null.
	 */
	public void stopSync() {
		LogHelper.d(TAG, "stopSync start");
		stopMediaPlayerNext();
		stopMediaPlayer();
		LogHelper.d(TAG, "stopSync end");
	}

	/**
	 * Failures are logged and swallowed so shutdown continues.
	 */
	private void releaseMediaPlayer(MediaPlayer mp) {
		if (null == mp) {
			return;
		}
		try {
			mp.release();
		} catch (Exception e) {
			LogHelper.e(TAG, "Exception when release:" + mp);
		}
	}

	/**
	 * The platform stop is called only while playing; release then detaches the surface and drops
	 * the player.
	 */
	private void stopMediaPlayer() {
		if (null == mMediaPlayer) {
			return;
		}

		LogHelper.d(TAG, "stop mMediaPlayer = " + mMediaPlayer);
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			try {
				mMediaPlayer.stop();
			} catch (Exception e) {
				LogHelper.e(TAG, "Exception when stop:" + mMediaPlayer);
			}
		}
		release();
		LogHelper.d(TAG, "stop mMediaPlayer end");
	}

	private void stopMediaPlayerNext() {
		if (null == mMediaPlayerNext) {
			return;
		}

		LogHelper.d(TAG, "stop mMediaPlayerNext = " + mMediaPlayerNext);
		releaseMediaPlayer(mMediaPlayerNext);
		setNextMediaPlayer(mMediaPlayer, null);
		mMediaPlayerNext = null;
		LogHelper.d(TAG, "stop mMediaPlayerNext end");
	}

	/**
	 * The platform player has no stereo, ear-channel or decoder selection, so these setters report
	 * false or do nothing and the getters return fixed values.
	 */
	@Override
	public boolean setLeftEyeMode(int leftEyeMode) {
		return false;
	}

	@Override
	public int getLeftEyeMode() {
		return 0;
	}

	@Override
	public boolean setRightEarMode(int rightEarMode) {
		return false;
	}

	@Override
	public int getRightEarMode() {
		return 0;
	}

	@Override
	public void setDecoderType(int mDecoderType) {
		// do nothing
	}

	@Override
	public int getDecoderType() {
		return -1;
	}

	@Override
	public int getThumbNail(String path) {
		return -1;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mMediaPlayerNext != null && !TextUtils.isEmpty(pathNext)) {
			stopMediaPlayer();
			mMediaPlayer = mMediaPlayerNext;
			setListener(mMediaPlayer);
			attatchSurface();
			setPath(pathNext);
			setPlayTime(0);
			pathNext = null;
			mMediaPlayerNext = null;
			onPlayTryCount();
		}
		onCompletion();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The preloaded next player shares this listener; its prepared event must not mark the
		// current player prepared. It links the next player, which below API 19 is still
		// preparing when setNextPlaySegment first links it.
		if (mp == mMediaPlayerNext) {
			LogHelper.i(TAG, "mMediaPlayerNext onPrepared:" + mp);
			setNextMediaPlayer(mMediaPlayer, mp);
			return;
		}
		// Music has no size to wait for. Video reports only once a size is known, otherwise a 2000
		// ms timer starts.
		LogHelper.d(TAG, "onPrepared");
		setIsPlayerPrepared(true);

		if (isMusic()) {
			onPlayerPrepared();
			return;
		}

		if (mIsVideoSizeKnown) {
			onPlayerPrepared();
		} else {
			waitSysOnVideoSizeChanged();
		}

	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if (mIsOnError) {
			return;
		}
		cancelWaitOnSeekComplete();
		onPlayerSeekComplete();
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		LogHelper.d(TAG, "onVideoSizeChanged:" + width + "," + height);
		cancelWaitOnVideoSizeChanged();
		if (!isMusic() && (width <= 0 || height <= 0)) {
			onError(10101);
			return;
		}
		mIsVideoSizeKnown = true;
		if (mVideoWidth == width && mVideoHeight == height) {
			return;
		}
		mVideoWidth = width;
		mVideoHeight = height;
		if (isPlayerPrepared()) {
			onPlayerPrepared();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mIsOnError = true;
		String errInfo = "onError what = " + what + ",extra = " + extra + ":";
		if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
			errInfo += "MEDIA_ERROR_SERVER_DIED";
		} else if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
			errInfo += "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK";
		} else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {

			switch (extra) {
			case MediaPlayer.MEDIA_ERROR_IO:
				errInfo += "MEDIA_ERROR_IO";
				break;
			case MediaPlayer.MEDIA_ERROR_MALFORMED:
				errInfo += "MEDIA_ERROR_MALFORMED";
				break;
			case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
				errInfo += "MEDIA_ERROR_UNSUPPORTED";
				break;
			case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
				errInfo += "MEDIA_ERROR_TIMED_OUT";
				break;
			default:
				errInfo += "Media error unkown.";
				break;
			}
		}
		LogHelper.e(TAG, errInfo);
		onError(10100);
		return true;
	}

	@Override
	public int getCurrentPosition() {
		if (!mIsOnError && isPlayerPrepared()) {
			int pos = mMediaPlayer.getCurrentPosition();
			if(mCheckCurrentPositionAboveDuration){
				int duration = mMediaPlayer.getDuration();
				if (duration > 0 && pos > duration) {  // 有的机型getDuration()可以为0，需要过滤掉
					mIsOnError = true;
					onError(10100);
					return 0;
				}
			}
			return pos;
		}
		return -1;
	}

	@Override
	public int getDuration() {
		if (!mIsOnError && isPlayerPrepared()) {
			return mMediaPlayer.getDuration();
		}
		return -1;
	}

	@Override
	public MediaVideoInfo[] getMediaVideoInfo() {
		return null;
	}
	
	@Override
	public MediaAudioInfo[] getMediaAudioInfo() {
		return null;
	}

	@Override
	public int getVideoWidth() {
		if (mVideoWidth > 0) {
			return mVideoWidth;
		}
		if (!isPlayerPrepared()) {
			return 0;
		}
		if (mIsOnError) {
			return 0;
		}
		return mMediaPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		if (mVideoHeight > 0) {
			return mVideoHeight;
		}
		if (!isPlayerPrepared()) {
			return 0;
		}
		if (mIsOnError) {
			return 0;
		}
		return mMediaPlayer.getVideoHeight();
	}

	@Override
	public void setPhysicalSize(double mPhysicalSize) {
		// do nothing
	}

	@Override
	public int getBasePlayerType() {
		return 1;
	}

	@Override
	public boolean setNextPlaySegment(String path) {
		if (mIsOnError) {
			return false;
		}

		if (Build.VERSION.SDK_INT < 16) {
			return false;
		}

		if (Build.BRAND.equalsIgnoreCase("onda")) {
			return false;
		}

		pathNext = path;

		if (!isPlayerPrepared()) {
			return false;
		}

		stopMediaPlayerNext();

		if (TextUtils.isEmpty(path)) {
			return true;
		}

		try {
			mMediaPlayerNext = new MediaPlayer();
			mMediaPlayerNext.reset();
			setDataSource(mMediaPlayerNext, path);
			if (Build.VERSION.SDK_INT >= 19) {
				mMediaPlayerNext.prepare();
			} else {
				mMediaPlayerNext.prepareAsync();
			}

			mMediaPlayerNext.setOnPreparedListener(this);
			setNextMediaPlayer(mMediaPlayer, mMediaPlayerNext);
		} catch (Exception e) {
			e.printStackTrace();
			releaseMediaPlayer(mMediaPlayerNext);
			mMediaPlayerNext = null;
			return false;
		}
		return true;
	}

	@Override
	public boolean release() {
		if (null == mMediaPlayer) {
			return false;
		}
		detatchSurface();
		releaseMediaPlayer(mMediaPlayer);
		mMediaPlayer = null;
		LogHelper.d(TAG, "released, MediaPlayer = " + mMediaPlayer);
		return true;
	}

	@Override
	protected void detatchSurface() {
		if (!isAttatched()) {
			return;
		}
		if (null == mMediaPlayer) {
			return;
		}
		mMediaPlayer.setDisplay(null);
		setIsAttatched(false);
	}

	// *****SurfaceHolder回调*********//

	private SurfaceHolder.Callback sysCallback = new SurfaceHolder.Callback() {

		// Ignores null or invalid surfaces. A surface returning after a reload replays through
		// doPlay; otherwise playback resumes only if prepared has already been reported.
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			LogHelper.d(TAG, "surfaceCreated SystemPlayer hodler = " + holder.toString());
			Surface surface = holder.getSurface();
			LogHelper.d(TAG, "surfaceCreated SystemPlayer surface = " + surface);
			if(surface == null) {
				return;
			}
			boolean invalidSurface = !surface.isValid();
			LogHelper.d(TAG, "surfaceCreated SystemPlayer invalidSurface = " + invalidSurface);
			if (invalidSurface) {
				return;
			}
			setSurfaceCreated(true);
			if (mReloadWhenSurfaceDestory) {
				doPlay();
			} else {
				if (isHasReportPrepare()) {
					start();
				}
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			LogHelper.d(TAG, "surfaceChanged SystemPlayer hodler = " + holder.toString());
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			LogHelper.d(TAG, "surfaceDestroyed SystemPlayer hodler = " + holder.toString());
			setSurfaceCreated(false);
			detatchSurface();
			if (null == mMediaPlayer) {
				return;
			}
			// 低版本系统在surface销毁后停止播放，待surface重建时从当前位置重新加载
			if (isAndroidVersionLessThan14()) {
				setPlayTime(getCurrentPosition());
				stop();
				SystemPlayer.super.initFlags();
				onInfo(703, 1);
				mReloadWhenSurfaceDestory = true;
			}
		}
	};

	@Override
	public final void removeSurfaceHolderCallback() {
		if (null != holder) {
			holder.removeCallback(sysCallback);
		}
	}

	/**
	 * Stereo 3D and glasses options are not supported; the setters report false and the getters
	 * return fixed values.
	 */
	@Override
	public boolean set3DStatus(int is3D) {
		return false;
	}

	@Override
	public int get3DStatus() {
		return 0;
	}

	@Override
	public boolean hasVideoStream() {
		if (getVideoWidth() == 0 || getVideoHeight() == 0) {
			return false;
		}
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		String info = "onInfo what = " + what + ",extra = " + extra + ":";
		switch (what) {
		case MediaPlayer.MEDIA_INFO_UNKNOWN:
			info += "MEDIA_INFO_UNKNOWN";
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
			info += "MEDIA_INFO_VIDEO_TRACK_LAGGING";
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			info += "MEDIA_INFO_BUFFERING_START";
			mBufferEndInfoMissing = true;
			onInfo(701, extra);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			info += "MEDIA_INFO_BUFFERING_END";
			mBufferEndInfoMissing = false;
			onInfo(702, extra);
			break;
		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
			info += "MEDIA_INFO_BAD_INTERLEAVING";
			break;
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			info += "MEDIA_INFO_NOT_SEEKABLE";
			setUnSeekableVideo(true);
			break;
		case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
			info += "MEDIA_INFO_METADATA_UPDATE";
			break;
		default:
			info += "Unkown OnInfo";
			break;
		}
		LogHelper.i(TAG, info);
		return true;
	}

	/**
	 * Runs from the 2000 ms timer and reports 10102 only if preparation finished but no valid size
	 * ever came.
	 */
	private void onWaitOnVideoSizeChangeTimeOut() {
		if (isPlayerPrepared() && !mIsVideoSizeKnown) {
			onError(10102);
		}
	}

	@SuppressLint("NewApi")
	private void setNextMediaPlayer(MediaPlayer mp, MediaPlayer mpNext) {
		if (Build.VERSION.SDK_INT < 16) {
			return;
		}
		if (null == mp) {
			return;
		}
		try {
			mp.setNextMediaPlayer(mpNext);
		} catch (Exception e) {
			LogHelper.e(TAG, "Exception when setNextMediaPlayer:" + mMediaPlayer);
		}
	}
	
	@Override
	public boolean isReady() {
		if(mIsOnError){
			return false;
		}
		
		return super.isReady();
	}

	@Override
	public boolean set3DDisplayMode(int mDisplayMode3D) {
		return false;
	}

	@Override
	public int get3DDisplayMode() {
		return 0;
	}

	@Override
	public boolean set3DLayoutMode(int layoutMode) {
		return false;
	}

	@Override
	public int get3DLayoutMode() {
		return 4096;
	}

	@Override
	public boolean set3DGlassesStatus(int istatus) {
		return false;
	}

	@Override
	public void setInit3DNormal() {

	}

	/**
	 * Subtitles are not handled here; setters report false or do nothing, and getters return 0 or
	 * null.
	 */
	@Override
	public boolean setSubTitleIndex(int subTitleIndex) {

		return false;
	}

	@Override
	public int getSubTitleIndex() {
		return 0;
	}

	@Override
	public boolean setSubTitleFilePath(String filePath) {
		return false;
	}

	@Override
	public String getSubTitleFilePath() {
		return null;
	}

	@Override
	public String readSubInfo(int index) {
		return null;
	}

	@Override
	public void setSubTitleType(int type) {
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	protected boolean attatchSurface() {

		if (isAttatched()) {
			return true;
		}
		if (!isSurfaceCreated()) {
			return false;
		}
		if (null == mMediaPlayer) {
			return false;
		}
		LogHelper.d(TAG, "attatchSurface holder = " + getHolder());
		if (surfaceView instanceof StereoVideoSurfaceView) {
			mMediaPlayer.setSurface(((StereoVideoSurfaceView) surfaceView).getViewSurface());
		} else {
			mMediaPlayer.setDisplay(getHolder());
		}
		setIsAttatched(true);
		return true;
	}

	@Override
	public int getSubTitleType() {
		return 0;
	}

	/**
	 * Resumes a saved position first. With play time 30000 the seek runs, and onPlayerSeekComplete
	 * reports prepared; with 0, prepared is reported now.
	 */
	protected void onPlayerPrepared() {
		if (getPlayTime() > 0) {
			seekTo(getPlayTime());
		} else {
			onPrepared();
		}
	}

	/**
	 * A resume seek before prepared was reported becomes the prepared report; every other seek is
	 * reported as a plain seek completion.
	 */
	protected void onPlayerSeekComplete() {
		LogHelper.d(TAG, "onPlayerSeekToComplete");
		if (getPlayTime() > 0 && !isHasReportPrepare()) {
			onPrepared();
		} else {
			onSeekToComplete();
		}
	}

	/**
	 * These subtitle plug-in calls do nothing; queries return 0, -1 or false.
	 */
	@Override
	public int getSubTitlePlugList(int index) {

		return 0;
	}

	@Override
	public void resetSubTitlePlugList() {
	}

	@Override
	public void subContextDone() {
	}

	@Override
	public void disableSub() {
	}

	@Override
	public int seekToSub(int timeIndex) {
		return -1;
	}

	@Override
	public void OpenSubtitleCallback(int call, int state, int percent) {

	}

	@Override
	public boolean isContainSubTitlePlugPostion(int postion) {

		return false;
	}

	@Override
	public boolean hasSubTitle() {
		return false;
	}

    @Override
    public void setSubTitle(boolean hasSubTitle) {

    }

    @Override
    public void clearSubTitle() {

    }
}
