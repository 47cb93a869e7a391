/*
 * Wraps one lower-level BasePlayer obtained from BasePlayerFactory, forwards most IBaofengPlayer
 * calls to it, and relays its callbacks to a BaofengPlayerListener. Playback begins in playObject,
 * which stops any current playback and runs _play; subclasses supply the switch hooks, the
 * play-object change check and the segment lookups. Position and duration are cached in static
 * "fake" values, so callers get an answer while the base player is absent, not ready, paused or
 * reporting seek noise. onError runs a chain of switches before it reports failure, and
 * onInfoStatistic plus the onP2p* methods collect buffering and stall timings. All static fields
 * are shared by every instance and cleared by reset.
 */
package com.lorririx.smart.play.stormplayer;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lorririx.smart.common.utils.LogHelper;
import com.lorririx.smart.core.P2P;
import com.lorririx.smart.core.PlayerCore;
import com.lorririx.smart.domain.FileListItem;
import com.lorririx.smart.domain.SubItem;
import com.lorririx.smart.domain.WebItem;
import com.lorririx.smart.play.baseplayer.BasePlayer;
import com.lorririx.smart.play.baseplayer.BasePlayerFactory;
import com.lorririx.smart.play.baseplayer.BasePlayerListener;
import com.lorririx.smart.play.call.BaofengPlayerAdListener;
import com.lorririx.smart.play.call.BaofengPlayerFactory;
import com.lorririx.smart.play.call.BaofengPlayerListener;
import com.lorririx.smart.play.call.BfPlayerMsgUtils;
import com.lorririx.smart.play.call.IBaofengPlayer;
import com.lorririx.smart.play.call.SegmentInfo;
import com.lorririx.smart.play.domain.P2PExperienceItem;
import com.lorririx.smart.play.domain.P2PProcessItem;
import com.lorririx.smart.play.prefs.PlayerCorePreferences;
import com.lorririx.smart.play.utils.PlayCheckUtil;
import com.lorririx.smart.play.view.StormSurface;
import com.lorririx.smart.utils.MediaAudioInfo;
import com.lorririx.smart.utils.MediaVideoInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 暴风播放器基类
 */
public abstract class BaofengPlayer implements IBaofengPlayer,BasePlayerListener{
	/**
	 * Protected and non-final, so a subclass may assign its own tag; every log call in this class
	 * reads it.
	 */
	protected String TAG = "UnKownBaofengPlayer";
	private Context context;
	
	protected BaofengPlayerListener listener;
	
	/**
	 * The one player that nearly every call is forwarded to. It stays null if the factory or
	 * creation failed in the constructor; most methods then log and return a default of false, 0,
	 * -1 or null. Subclasses can replace it through setBasePlayer or setmBasePlayer.
	 */
	private BasePlayer mBasePlayer;
	
	private BasePlayerFactory basePlayerFactory;
	
	
	/**
	 * Static, so shared by every instance: the object last passed to _play. isAlive and start read
	 * it to tell "never played" from "stopped", and only reset clears it.
	 */
	private static Object lastPlayObject;
	
	/**
	 * Static. Set by the first onPrepared after a play object change; later onPrepared calls start
	 * playback instead of notifying the listener again. onPlayObjectChanged and reset clear it.
	 */
	private static boolean isBfPlayerPrepared;
	
	
	/**
	 * Static and nonzero while a reload is pending. onInfo takes it from the extra of an info 703;
	 * the next onPrepared reports it as info 704 and sets it back to 0.
	 */
	private static int reloadingType = 0;
	
	
	/**
	 * Returned by getUserAgent until setUserAgent receives a non-empty value.
	 */
	private String userAgent = 
			"Mozilla/5.0 (Linux; U; Android 4.0.2; en-us; Galaxy Nexus Build/ICL53F) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";

	/**
	 * One instance reused by setSegmentInfo. Each call overwrites it in place and returns the same
	 * object, so any earlier result a caller still holds shows the new values.
	 */
	private SegmentInfo segInfo = new SegmentInfo();
	
	private int playTime; 
	
	/**
	 * Static cache in ms shared by every instance; the setters ignore negative values and keep the
	 * old cache.
	 */
	private static int fakePosition;
	private static int fakeDuration;
	
	/**
	 * Read once from BaofengPlayerFactory at construction and never changed afterwards.
	 */
	private int bfPlayerType;
	

	/**
	 * First out-of-range reading seen by the seek-noise filter in getCurrentPosition; 0 means no
	 * noise is pending. playInit and every accepted reading reset it.
	 */
	private int noisePosition;
	
	/**
	 * Largest gap in ms (60000) between a live reading and the cached position that
	 * getCurrentPosition accepts without treating it as seek noise.
	 */
	public static final int MAX_SEEK_DEVIATION = 60*1000;
	
	private BaofengPlayerAdListener adListener;
	
	
	private int screenWidth;
	private int screenHeight;
	
	/**
	 * Statistics fields: timestamps are System.currentTimeMillis values and durations are in ms.
	 * The protected ones are open to subclasses, and all of them feed onP2pStopStatistic and the
	 * two getP2P*CountInfo snapshots.
	 */
	protected int playad;
	protected String qstpUrl;
	protected long startPauseTime;
	protected long pauseTime;
	/**
	 * Set by seekTo and cleared in onSeekToComplete; onInfoStatistic uses it to tell seek
	 * buffering apart from a stall.
	 */
	protected boolean isSeeking;
	/**
	 * Start of the seek buffering in progress, 0 when there is none; seekChecheTime holds the
	 * running total.
	 */
	protected long startSeekChecheTime;
	protected long seekChecheTime;
	private long startCacheTime;
	private long fstbuftm;
	protected long fstquittm;
	private long onPreparedTime;
	private long fstplaytm;
	protected long playtm;
	/**
	 * Start of the stall in progress, 0 when there is none; stoptms counts stalls and stoptm sums
	 * their length.
	 */
	private long bufferStartTime;
	private int stoptms;
	private long stoptm;
	private long stopquittm;
	private String gcid;
	protected long userClickedTime;
	protected int getqstp;
	protected long getqstptm;
	protected long httpServerEndTime;
	protected int fstbuf;
	protected long process_fstbuftm;// HTTP Server创建结束到prepared的时长
	/**
	 * Copied from the JSON returned by the P2P play-time info in onP2pStopStatistic.
	 */
	private int startp2p;
	private int startp2ptm;
	private int starthttp;
	private int starthttptm;
	
	private StormSurface stormSurface;
	/**
	 * Keeps only the application context. If the factory or the base player can't be obtained it
	 * logs and returns early with mBasePlayer null, and forwarding methods then fall back to their
	 * defaults.
	 */
	public BaofengPlayer(Context context,StormSurface stormSurface,int basePlayerType) {
		this.context = context.getApplicationContext();
		this.bfPlayerType = BaofengPlayerFactory.getBfPlayerType();
		this.stormSurface = stormSurface;
		basePlayerFactory = BasePlayerFactory.getInstance(context, stormSurface);
		if(basePlayerFactory == null){
			LogHelper.e(TAG, "fail to get basePlayerFactory");
			return;
		}
		
		mBasePlayer = basePlayerFactory.createBasePlayer(basePlayerType);
		if(mBasePlayer == null){
			LogHelper.e(TAG, "fail to createBasePlayer");
			return;
		}
		// Routes the base player's callbacks to the onPrepared, onError and other
		// BasePlayer-taking methods below, which pass them on to the listener.
		mBasePlayer.setBasePlayerListener(this);
	}

	/**
	 * 准备播放
	 */
	protected boolean playInit(){
		//播放前准备
		if(mBasePlayer == null){
			LogHelper.e(TAG, "mBasePlayer = null");
			return false;
		}
		// Resets per-play state: clears the noise filter, sets a single segment (id 0, count 1, no
		// sub item), puts the base player in video rather than ad mode and registers this as its
		// listener again. Returns false only when no base player exists.
		noisePosition = 0;
		setSegmentInfo(0, 1, 0, 0, 0, null);
		mBasePlayer.setIsPlayAd(false);
		mBasePlayer.setIsPlayVideo(true);
		mBasePlayer.setBasePlayerListener(this);
		return true;
	}
	
	/**
	 * A null object fails at once. Unless the base player type is 1, the listener must report the
	 * codec library as installed; with no listener it counts as installed. Current playback is
	 * stopped before _play runs, and if _play fails, onError(10314) starts the general fallback
	 * chain in onError before false is returned.
	 */
	public boolean playObject(Object playObject,int playTime) {
		if(playObject == null){
			return false;
		}
		if(getBasePlayerType()!=1&&!isCodecLibraryInstalled()){
			return false;
		}
		stop();
		if(!_play(playObject,playTime)){
			onError(10314);
			return false;
		}
		
		return true;
	}
	
	protected boolean _play(Object playObject,int playTime){
		if(mBasePlayer == null){
			LogHelper.e(TAG, "mBasePlayer = null");
			return false;
		}
		
		// Runs before lastPlayObject is overwritten, so the check can still compare against the
		// previous object through getLastPlayObject.
		checkPlayObjectChange(playObject);
		
		lastPlayObject = playObject;
		// The start time seeds both playTime and the cached position, so getCurrentPosition
		// reports it until the base player delivers live values. Nothing is started here; isAlive
		// only marks that a play object is set.
		setPlayTime(playTime);
		setFakeCurrentPosition(playTime);
		
		isAlive = true;
		
		return true;
	}

	@Override
	public Object getLastPlayObject() {
		return lastPlayObject;
	}
	
	@Override
	public void setUserAgent(String userAgent) {
		if(!TextUtils.isEmpty(userAgent))
			this.userAgent = userAgent;
	}

	@Override
	public final String getUserAgent() {
		return userAgent;
	}


	@Override
	public final int getBasePlayerType(){
		if(mBasePlayer == null){
			LogHelper.e(TAG, "mBasePlayer = null");
			return 0;
		}
		return mBasePlayer.getBasePlayerType();
	}
	
	@Override
	public final int getBfPlayerType(){
		return bfPlayerType;
	}
	
	@Override
	public void start() {
		if(mBasePlayer == null){
			LogHelper.e(TAG, "mBasePlayer = null");
			return;
		}
		if(!isAlive()){
			if(lastPlayObject == null){
				LogHelper.w(TAG, "Cannot start when never played before");
			}else{
				LogHelper.e(TAG, "Cannot start when Player is Stopped");
			}
			return;
		}
		if(!mBasePlayer.isReady()){
			LogHelper.w(TAG, "Cannot start when isReady is false");
			return;
		}
		mBasePlayer.start();
	}
	
	@Override
	public boolean isReady() {
		if(mBasePlayer == null){
			LogHelper.e(TAG, "mBasePlayer = null");
			return false;
		}
		return mBasePlayer.isReady();
	}
	
	@Override
	public final boolean isPlaying() {
		if(mBasePlayer == null){
			LogHelper.e(TAG, "mBasePlayer = null");
			return false;
		}
		return mBasePlayer.isPlaying();
	}

	@Override
	public boolean isAlive() {
		// True only between _play and the next stop. It also becomes false after reset clears the
		// static lastPlayObject, even while this instance's flag is still set.
		return isAlive && lastPlayObject != null;
	}

	@Override
	public void pause() {
		if(mBasePlayer == null){
			LogHelper.e(TAG, "mBasePlayer = null");
			return;
		}
		// Caches position and duration before pausing. While paused isPlaying is false, so
		// getCurrentPosition returns this cached value.
		updateFakeTime();
		mBasePlayer.pause();
	}
	
	/**
	 * Per-instance flag, unlike the static lastPlayObject: _play sets it and stop clears it.
	 */
	private boolean isAlive;
	
	@Override
	public void stop() {
		LogHelper.d(TAG, "stop start, isAlive = "+isAlive);
		// Acting only when alive turns repeated stop calls into no-ops; both playObject and
		// release call stop first.
		if(isAlive){
			stopBasePlayer();
			isAlive = false;
		}
		LogHelper.d(TAG, "stop end");
	}
	
	/**
	 * Also used by _onError, which stops the base player but leaves isAlive set.
	 */
	protected void stopBasePlayer(){
		if(mBasePlayer == null){
			LogHelper.e(TAG, "mBasePlayer = null");
			return;
		}
		updateFakeTime();
		mBasePlayer.stop();
	}
	

	@Override
	public void seekTo(int msec) {
		if(mBasePlayer == null){
			LogHelper.e(TAG, "mBasePlayer = null");
			return;
		}
		if(msec > getDuration()){
			LogHelper.e(TAG, "seek time is larger than duration:"+msec);
			return;
		}
		isSeeking = true;
		mBasePlayer.seekTo(msec);
		setFakeCurrentPosition(msec);
	}

	
	
	@Override
	public int getCurrentPosition() {
		int fakePosistion = getFakeCurrentPosition();
		if(mBasePlayer == null ||!mBasePlayer.isReady() || !mBasePlayer.isPlaying()){
			return fakePosistion;
		}
		
		int pos =  mBasePlayer.getCurrentPosition();
		
		if(pos <= 0){
			return fakePosistion;
		}
		
		// Seek-noise filter for a MergerBfPlayer with seekable video. Example with a cache of
		// 120000: a reading of 5000 is stored as noise and 120000 is returned; a next reading of
		// 5300 is within 500 of 5000, so 120000 is returned again; a reading of 5900 differs by
		// 900 and is accepted, making 5900 the new cache.
		if(this instanceof MergerBfPlayer && !mBasePlayer.isUnSeekableVideo() && Math.abs(pos-fakePosistion)>=MAX_SEEK_DEVIATION){
			//seek中会有噪音值出现，此时记录噪音值noisePosition,发现正常回调时重置为0
			LogHelper.w(TAG, "Filter Seek Noise CurrentPosition,Pos = "+pos+",FakePos = "+fakePosistion);
			if(noisePosition <= 0){
				//一旦出现即过滤取fakePosistion
				noisePosition = pos;
				return fakePosistion;
			}else{
				//同样噪音多次返回,500ms容错
				if(Math.abs(pos-noisePosition) <= 500){
					return fakePosistion;
				}
			}
		}
		noisePosition = 0;
		
		setFakeCurrentPosition(pos);
		return pos;
	}

	@Override
	public int getDuration() {
		if(mBasePlayer == null || !mBasePlayer.isReady()){
			return getFakeDuration();
		}
		int duration = mBasePlayer.getDuration();
		if(duration <= 0){
			return getFakeDuration();
		}
		setFakeDuration(duration);
		return duration;
	}
	
	/**
	 * Resume position for a switch: 0 for unseekable video, otherwise the current (possibly
	 * cached) position.
	 */
	protected int getSwitchPosition(){
		if(mBasePlayer!=null&&mBasePlayer.isUnSeekableVideo()){
			return 0;
		}else{
			return getCurrentPosition();
		}
	}

	@Override
	public final boolean setScreenMode(int screenMode) {
		if(mBasePlayer == null){
			LogHelper.e(TAG, "mBasePlayer = null");
			return false;
		}
		return mBasePlayer.setScreenMode(screenMode);
	}

	@Override
	public int getScreenMode() {
		if(mBasePlayer == null){
			LogHelper.e(TAG, "mBasePlayer = null");
			return -1;
		}
		return mBasePlayer.getScreenMode();
	}
	/**
	 * Subclass hooks called by the final switch methods after the base player check and
	 * updateFakeTime. Each returns whether it switched; onError treats false as a cue to try its
	 * next fallback.
	 */
	protected abstract boolean _switchBasePlayer(int newBasePlayerType);
	protected abstract boolean _switchMediaType();
	protected abstract boolean _switchDefinition(int definition);
	protected abstract boolean _switchSite(String site);

	/**
	 * After _switchBasePlayer, the results are read from the player the factory now reports as
	 * current, which need not be this instance.
	 */
	private IBaofengPlayer getCurBfPlayer() {
		return BaofengPlayerFactory.getCurrentBfPlayer();
	}
	
	@Override
	public final boolean switchBasePlayer(int newBasePlayerType) {
		if(mBasePlayer == null){
			LogHelper.e(TAG, "mBasePlayer = null");
			return false;
		}
		if(newBasePlayerType!=1){
			if(Build.VERSION.SDK_INT >21){
				LogHelper.e(TAG, "SDK_INT above 21 support sysdecode only,cannot switch baseplayer");
				return false;
			}
			if(!isCodecLibraryInstalled()){
				return false;
			}
		}
		updateFakeTime();
		
		int old3DMode = get3DMode();
		int oldleftEyeMode = getLeftEyeMode();
		if (!_switchBasePlayer(newBasePlayerType)) {
			return false;
		}
		
		IBaofengPlayer curBfPlayer = getCurBfPlayer();
		if(curBfPlayer==null){
			return false;
		}
		if(oldleftEyeMode != curBfPlayer.getLeftEyeMode()){
			onInfo(curBfPlayer,1000, oldleftEyeMode);
		}
		if(old3DMode != curBfPlayer.get3DMode()){
			onInfo(curBfPlayer,1001, old3DMode);
		}
		return true;
	}
	
	@Override
	public final boolean switchDefinition(int definition) {
		if(mBasePlayer == null){
			LogHelper.e(TAG, "mBasePlayer = null");
			return false;
		}
		updateFakeTime();
		
		return _switchDefinition(definition);
	}
	
	protected final boolean switchMediaType() {
		if(mBasePlayer == null){
			LogHelper.e(TAG, "mBasePlayer = null");
			return false;
		}
		updateFakeTime();
		
		return _switchMediaType();
	}

	@Override
	public final boolean switchSite(String site) {
		if(mBasePlayer == null){
			LogHelper.e(TAG, "mBasePlayer = null");
			return false;
		}
		updateFakeTime();
		
		return _switchSite(site);
	}

	@Override
	public final void setBaofengPlayerListener(BaofengPlayerListener listener) {
		this.listener = listener;
	}
	
	@Override
	public BaofengPlayerListener getBaofengPlayerListener(){
		return listener;
	}


	@Override
	public final int getVideoWidth() {
		if(mBasePlayer == null){
			LogHelper.e(TAG, "mBasePlayer = null");
			return 0;
		}
		return mBasePlayer.getVideoWidth();
	}

	@Override
	public final int getVideoHeight() {
		if(mBasePlayer == null){
			LogHelper.e(TAG, "mBasePlayer = null");
			return 0;
		}
		return mBasePlayer.getVideoHeight();
	}
	
	@Override
	public final MediaVideoInfo[] getMediaVideoInfo() {
		if(mBasePlayer == null){
			LogHelper.e(TAG, "mBasePlayer = null");
			return null;
		}
		return mBasePlayer.getMediaVideoInfo();
	}

	@Override
	public final MediaAudioInfo[] getMediaAudioInfo() {
		if(mBasePlayer == null){
			LogHelper.e(TAG, "mBasePlayer = null");
			return null;
		}
		return mBasePlayer.getMediaAudioInfo();
	}

	/**
	 * Stops playback and destroys the factory; getBasePlayerFactory obtains a new factory if it is
	 * called afterwards.
	 */
	@Override
	public void release() {
		stop();
		if(basePlayerFactory != null){
			basePlayerFactory.destory();
			basePlayerFactory = null;
		}
	}


	@Override
	public final boolean setLeftEyeMode(int leftEyeMode) {
		if(mBasePlayer == null){
			LogHelper.e(TAG, "mBasePlayer = null");
			return false;
		}
		if(mBasePlayer.isSystemPlayer()){
			if(leftEyeMode <= 0){
				return true;
			}
			PlayerCore.reset3DStatus();
			PlayerCore.setLeftEyeMode(leftEyeMode, 0);
			if(switchBasePlayer(2)){
				return true;
			}
			LogHelper.e(TAG, "fail to switch to softPlayer for leftEyeMode");
			return false;
		}
		PlayerCore.reset3DStatus();
		return mBasePlayer.setLeftEyeMode(leftEyeMode);
	}
	@Override
	public final int getLeftEyeMode() {
		if(mBasePlayer == null){
			LogHelper.e(TAG, "mBasePlayer = null");
			return -1;
		}
		return mBasePlayer.getLeftEyeMode();
	}
	@Override
	public final boolean setRightEarMode(int rightEarMode) {
		if(mBasePlayer == null){
			LogHelper.e(TAG, "mBasePlayer = null");
			return false;
		}
		if(mBasePlayer.isSystemPlayer()){
			if(rightEarMode <= 0){
				return true;
			}
			if(switchBasePlayer(2)){
				PlayerCorePreferences.getInstance(context).setRightEarMode(-2);
				return true;
			}
			onInfo(1022, -1);
			LogHelper.e(TAG, "fail to switch to softPlayer for rightEarMode");
			return false;
		}
		return mBasePlayer.setRightEarMode(rightEarMode);
	}
	@Override
	public final int getRightEarMode() {
		if(mBasePlayer == null){
			LogHelper.e(TAG, "mBasePlayer = null");
			return -1;
		}
		return mBasePlayer.getRightEarMode();
	}


	@Override
	public boolean setSubTitleIndex(int subTitleIndex) {
		if(mBasePlayer == null){
			LogHelper.e(TAG, "mBasePlayer = null");
			return false;
		}
		
		if(mBasePlayer.isNotSysPlayer()){
			return mBasePlayer.setSubTitleIndex(subTitleIndex);
		}else{
			if(switchBasePlayer(2)){
				return true;
			}
			LogHelper.e(TAG, "fail to switch to softPlayer for SubTitleIndex");
			return false;
		}
	}
	@Override
	public int getSubTitleIndex() {
		if(mBasePlayer == null){
			LogHelper.e(TAG, "mBasePlayer = null");
			return -1;
		}
		return mBasePlayer.getSubTitleIndex();
	}
	@Override
	public boolean setSubTitleFilePath(String subTitleFilePath) {
		if(mBasePlayer == null){
			LogHelper.e(TAG, "mBasePlayer = null");
			return false;
		}
		if(mBasePlayer.isNotSysPlayer()){
			return mBasePlayer.setSubTitleFilePath(subTitleFilePath);
		}else{
			int position = getCurrentPosition();
			if(switchBasePlayer(2)){
				getBasePlayer().setPlayTime(position);
				return true;
			}
			LogHelper.e(TAG, "fail to switch to softPlayer for SubTitleIndex");
			return false;
		}
	}
	@Override
	public String getSubTitleFilePath() {
		if(mBasePlayer == null){
			LogHelper.e(TAG, "mBasePlayer = null");
			return null;
		}
		return mBasePlayer.getSubTitleFilePath();
	}

	@Override
	public final int getThumbNail(String videoPath) {
		if(mBasePlayer == null){
			LogHelper.e(TAG, "mBasePlayer = null");
			return -1;
		}
		return mBasePlayer.getThumbNail(videoPath);
	}

	@Override
	public boolean isLocalVideoPath() {
		return false;
	}
	
	@Override
	public String getSite(){
		return "";
	}
	
	/**
	 * BasePlayerListener callbacks drop the BasePlayer argument and route to this class's own
	 * handlers.
	 */
	@Override
	public void onPrepared(BasePlayer basePlayer) {
		onPrepared();
	}
	@Override
	public void onCompletion(BasePlayer basePlayer) {
		onCompletion();
	}
	@Override
	public void onError(BasePlayer basePlayer,int what) {
		onError(what);
	}	
	@Override
	public void onInfo(BasePlayer basePlayer,int what,Object extra) {
		onInfo(what,extra);
	}
	@Override
	public void onSeekToComplete(BasePlayer basePlayer) {
		onSeekToComplete();
	}
	
	
	protected void notifyPrepare() {
		if(listener != null){
			listener.onPrepared(this);
		}
	}
	
	protected boolean isCallVideoInfo = false;
	/**
	 * The first preparation after a play object change notifies the listener; every later one
	 * calls start directly. isCallVideoInfo is reset so the next raw frame reports video info
	 * again, then any pending reload is closed.
	 */
	protected void onPrepared() {
		isCallVideoInfo = false;
		if(!isBfPlayerPrepared){
			isBfPlayerPrepared = true;
			LogHelper.d(TAG, "onPrepared");
			notifyPrepare();
		}else{
			//onPrepared已经被触发一次，则直接改为start播放
			LogHelper.d(TAG, "repeated onPrepared");
			
			start();
		}
		checkReloadingEnd();
		
	}

	/**
	 * Sends info 704 carrying the reload type recorded from info 703, then clears it so it is
	 * reported only once.
	 */
	private final void checkReloadingEnd() {
		if(reloadingType == 0){
			return;
		}
		onInfo(704,reloadingType);
		reloadingType = 0;
	}
	
	protected final void onCompletion() {
		LogHelper.d(TAG, "onCompletion");
		if(listener == null){
			LogHelper.e(TAG, "listener = null");
		}else{
				//正常播放结束正常回调
				listener.onCompletion(this);
		}
	}
	
	/**
	 * 停止底层播放器并调用listener的onError
	 */
	private void _onError(int what){
		// Leaves isAlive set; only stop clears it.
		stopBasePlayer();
		if(listener == null){
			LogHelper.e(TAG, "listener = null");
		}else{
			listener.onError(this,what);
		}
	}
	
	/**
	 * Codes 10300 fail at once, and 10302/10303 only try a site switch. Any other code tries in
	 * order: type 2 first on a high-end device not already on type 2, then media type, definition
	 * 3, site, then type 2 on a low-end device. The first switch that succeeds ends handling, and
	 * the listener hears of the error only if all fail.
	 */
	protected void onError(int what) {
		LogHelper.e(TAG, "onError:"+BfPlayerMsgUtils.formatErrMsg(what));
		if(what == 10300){
			_onError(what);
			return;
		}else if(what == 10302||what == 10303){
			if(switchSite(null)){
				LogHelper.d(TAG, "switchSite");
				return;
			}
			_onError(what);
			return;
		}
		// Example: 10314 on a low-end device using type 1 skips the first step; if the media type,
		// definition and site switches all return false, the last step switches to type 2.
		int basePlayerType = getBasePlayerType();
		boolean isHighDevice = PlayCheckUtil.isHighDevice(context);
		if(isHighDevice && basePlayerType != 2){
			if(switchBasePlayer(2)){
				LogHelper.d(TAG, "switchBasePlayer to soft");
				return;
			}
		}
		
		if(switchMediaType()){
			LogHelper.d(TAG, "switchMediaType");
			return;
		}
		
		
		if(switchDefinition(3)){
			LogHelper.d(TAG, "switchDefinition");
			return;
		}else if(switchSite(null)){
			LogHelper.d(TAG, "switchSite");
			return;
		}
		if(!isHighDevice && basePlayerType != 2){
			if(switchBasePlayer(2)){
				LogHelper.d(TAG, "switchBasePlayer to soft");
				return ;
			}
		}
		
		_onError(what);
	}
	
	/**
	 * The 703 with extra 803 records 803 as reloadingType (see onInfo), so the next onPrepared
	 * sends 704 with 803 after the 803 carrying the old type.
	 */
	protected final void onInfoSwitchBasePlayer(int oldBasePlayer) {
		onInfo(703, 803);
		onInfo(803, oldBasePlayer);
	}
	
	protected void onInfo(int what,Object extra){
		onInfo(this,what, extra);
	}
	
    /**
     * With no listener nothing is recorded, so a 703 sent then leaves reloadingType unchanged. The
     * bfPlayer argument lets switchBasePlayer report through the factory's current player instead
     * of this one.
     */
    private void onInfo(IBaofengPlayer bfPlayer,int what,Object extra) {
    	
		if(listener==null){
			LogHelper.e(TAG, "listener = null");
			return;
		}
		switch (what) {
		case 703:
			if(extra instanceof Integer){
				reloadingType = (Integer)extra;
			}
			break;
		default:
			break;
		}
		listener.onInfo(bfPlayer,what,extra);
		
	}
	
	protected final void onSeekToComplete() {
		isSeeking = false;
		if(listener == null)
		{
			LogHelper.e(TAG, "listener = null");
		}else{
			listener.onSeekToComplete(this);
		}
	}
	
	/**
	 * Asks the listener to continue with another item at seekTime; false when there is no
	 * listener.
	 */
	protected boolean onSwitchPlayer(Object item,int seekTime) {
		if(listener == null){
			LogHelper.e(TAG, "listener = null");
			return false;
		}
		return listener.onSwitchPlayer(this,item,seekTime);
	}

	
	/**
	 * The sub item's duration is scaled by 1000 and truncated, so 12.3456 gives 12345; null gives
	 * 0.
	 */
	protected int getSubDuration(SubItem subItem){
		if(subItem == null)
		{
			return 0;
		}
		return (int)(subItem.getSubDuration()*1000.0);
	}
	
	protected SegmentInfo setSegmentInfo(int segId,int segCount,int segPos,int segStart,int segEnd,SubItem subItem){
		segInfo.setSegId(segId);
		segInfo.setSegCount(segCount);
		segInfo.setSegPos(segPos);
		segInfo.setSegStart(segStart);
		segInfo.setSegEnd(segEnd);
		segInfo.setSubItem(subItem);
		return segInfo;
	}

	protected int getPlayTime() {
		return playTime;
	}
	
	protected final void setPlayTime(int playTime) {
		this.playTime = playTime;
	}
	public final BasePlayer getBasePlayer() {
		return mBasePlayer;
	}

	protected final void setBasePlayer(BasePlayer basePlayer) {
		this.mBasePlayer = basePlayer;
	}

	/**
	 * Obtains the factory again when release has cleared it.
	 */
	protected final BasePlayerFactory getBasePlayerFactory() {
		if(basePlayerFactory == null ){
			basePlayerFactory = BasePlayerFactory.getInstance(context, stormSurface);
		}
		return basePlayerFactory;
	}

	protected final BaofengPlayerListener getListener() {
		return listener;
	}
	
	protected final Context getContext() {
		return context;
	}
	
	@Override
	public abstract SegmentInfo getCurrentSegmentInfo();
	@Override
	public abstract SegmentInfo getSegmentInfo(int segId);
	
	
	protected final void setFakeCurrentPosition(int currentPosition){
		if(currentPosition >= 0){
			fakePosition = currentPosition;
		}
	}
	protected final int getFakeCurrentPosition(){
		return fakePosition;
	}
	protected final void setFakeDuration(int duration){
		if(duration >= 0){
			fakeDuration = duration;
		}
	}
	protected final int getFakeDuration(){
		return fakeDuration;
	}
	/**
	 * Reads both live values before a switch, pause or stop; when the base player isn't usable
	 * each getter returns the cached value, so the cache stays as it was.
	 */
	protected final void updateFakeTime(){
		setFakeDuration(getDuration());
		setFakeCurrentPosition(getCurrentPosition());
	}
	
	/**
	 * Default reaction to a new play object: sends info 901 and clears the prepared flag, pending
	 * reload and cached duration, so the next onPrepared notifies the listener again. The cached
	 * position is kept; _play sets it to the new start time right after its change check.
	 */
	protected void onPlayObjectChanged(Object newPlayObject){
		onInfo(901, 0);
		isBfPlayerPrepared = false;
		reloadingType = 0;
		setFakeDuration(0);
	}
	protected abstract void checkPlayObjectChange(Object newPlayObject);
	
	
	@Override
	public boolean canStart(){
		if(!isBfPlayerPrepared){
			LogHelper.w(TAG, "not prepared,cannot start now");
			return false;
		}
		if(listener == null){
			return false;
		}
		return listener.canStart();
	}
	
	/**
	 * 重置静态播放状态
	 */
	public static void reset(){
		reloadingType = 0;
		lastPlayObject = null;
		ComplexBfPlayer.oldSite = null;
		ComplexBfPlayer.lastPlayAdWebItem = null;
		fakeDuration = 0;
		fakePosition = 0;
		isBfPlayerPrepared = false;
	}
	
	@Override
	public BaofengPlayerAdListener getBaofengPlayerAdListener() {
		return adListener;
	}

	@Override
	public final void setBaofengPlayerAdListener(BaofengPlayerAdListener adListener) {
		this.adListener = adListener;
	}
	

	@Override
	public boolean set3DModeAndSwitchPlayer(int value3DMode,int displayMode3D) {
		if(mBasePlayer == null){
			LogHelper.e(TAG, "mBasePlayer = null");
			return false;
		}
		if(mBasePlayer.isSystemPlayer()){
			int baseType = getBasePlayerType();
			if(value3DMode == 4096){
				return true;
			}
			PlayerCore.resetLeftEyeMode();
			PlayerCore.set3DLayoutMode(value3DMode);
			PlayerCore.set3DStatus(2, 0);
			PlayerCore.set3DDisplayMode(displayMode3D);
			
			int old3DMode = get3DMode();
			LogHelper.e(TAG, "old3DMode:"+old3DMode);
			if(switchBasePlayer(2)){
				if(baseType==3){
					onInfo(getCurBfPlayer(),1001, old3DMode);
				}
				return true;
			}
			LogHelper.e(TAG, "fail to switch to softPlayer for 3D");
			return false;
		}
		PlayerCore.resetLeftEyeMode();
		mBasePlayer.set3DDisplayMode(displayMode3D);
		
		LogHelper.d(TAG, "set3DMode layoutMode = " + value3DMode + ", displayMode = " + displayMode3D);

		// 关闭3D效果
		if (value3DMode == 4096) {
			LogHelper.d(TAG, "set3DMode 关闭3D");
			mBasePlayer.set3DStatus(0);
		} else {
			// 设置layout
			if (!mBasePlayer.set3DLayoutMode(value3DMode)) {
				return false;
			}
			//开启3D状态
			LogHelper.d(TAG, "set3DMode 开启红蓝模式, displayMode = " + displayMode3D );
			mBasePlayer.set3DStatus(1);
		}
		
		return true;
	}
	
	@Override
	public boolean set3DMode(int value3DMode,int displayMode3D) {
		if(mBasePlayer == null){
			LogHelper.e(TAG, "mBasePlayer = null");
			return false;
		}
		if(mBasePlayer.isSystemPlayer()){
			if(value3DMode == 4096){
				return true;
			}
			PlayerCore.resetLeftEyeMode();
			PlayerCore.set3DLayoutMode(value3DMode);
			PlayerCore.set3DStatus(0, 0);
			PlayerCore.set3DDisplayMode(displayMode3D);
			
			if(switchBasePlayer(2)){
				return true;
			}
			LogHelper.e(TAG, "fail to switch to softPlayer for 3D");
			return false;
		}
		PlayerCore.resetLeftEyeMode();
		mBasePlayer.set3DDisplayMode(displayMode3D);
		
		LogHelper.d(TAG, "set3DMode layoutMode = " + value3DMode + ", displayMode = " + displayMode3D);

		// 关闭3D效果
		if (value3DMode == 4096) {
			LogHelper.d(TAG, "set3DMode 关闭3D");
			mBasePlayer.set3DStatus(0);
		} else {
			// 设置layout
			if (!mBasePlayer.set3DLayoutMode(value3DMode)) {
				return false;
			}
			//开启3D状态
			LogHelper.d(TAG, "set3DMode 开启红蓝模式, displayMode = " + displayMode3D );
			mBasePlayer.set3DStatus(1);
		}
		
		return true;
	}
	
	
	@Override
	public int get3DMode() {
		if(mBasePlayer == null){
			return 0;
		}
		int displayMode = mBasePlayer.get3DDisplayMode();
		int status = mBasePlayer.get3DStatus();
		if(status == 0){
			return 0;
		}
		if(displayMode == 9){
			return 2;
		}
		return 1;
	}

	/**
	 * Ad defaults: the skip methods only log, the segment index is -1 and the position 0.
	 */
	@Override
	public void skipCurrentAd() {
		LogHelper.e(TAG,"Unimplemented Method: skipCurrentAd");
	}

	@Override
	public void skipAllAds() {
		LogHelper.e(TAG,"Unimplemented Method: skipAllAds");
	}

	@Override
	public int getCurrentAdSegIndex() {
		return -1;
	}
	

	/**
	 * 判断解码库是否已安装
	 */
	private boolean isCodecLibraryInstalled() {
		if (listener != null && !listener.isCodecLibraryInstalled()) {
					LogHelper.e(TAG, "CodecLibrary not installed");
					return false;
				}
		return true;
	}
	
	@Override
	public int getCurrentAdPosition() {
		return 0;
	}

	/**
	 * Stored and forwarded when a base player exists.
	 */
	@Override
	public void setWindowWidth(int width) {
		screenWidth = width;
		if(mBasePlayer != null){
    		mBasePlayer.setWindowWidth(screenWidth);
    	}
	}
	@Override
	public void setWindowHeight(int height) {
		screenHeight = height;
		if(mBasePlayer != null){
    		mBasePlayer.setWindowHeight(screenHeight);
    	}
	}
	@Override
	public boolean isRemotePlay() {
		return false;
	}
	
	@Override
	public void setInit3DNormal() {
		if(mBasePlayer != null){
    		mBasePlayer.setInit3DNormal();
    	}
	}

	@Override
	public boolean set3DGlassesStatus(int istatus) {
		if(getBasePlayer()==null)
			return false;
		return getBasePlayer().set3DGlassesStatus(istatus);
	}
	
	@Override
	public void onRawVideoDataUpdate(int yLen, int uLen, int vLen, int ylineSize,int uvlineSize, int width, int height) {
		if(listener != null){
			listener.onRawVideoDataUpdate();
			
			if(!isCallVideoInfo){
				listener.onVideoInfo(yLen, uLen, vLen, ylineSize, uvlineSize, width, height);
				isCallVideoInfo = true;
			}
		}
	}
	
	@Override
	public boolean play(WebItem item,int seekTime) {
		return playObject(item, seekTime);
	}

	@Override
	public boolean play(FileListItem item, int seekTime) {
		return playObject(item, seekTime);
	}

	@Override
	public boolean play(String localPath, int seekTime) {
		return playObject(localPath, seekTime);
	}
	
	/**
	 * 902 resets the counters. 701 starts buffering: during a seek only its start time is kept;
	 * otherwise it is a stall that adds to stoptms, and the first stall fixes fstplaytm. 702 ends
	 * it, adding the time to seekChecheTime or to stoptm. Example: prepared at 10000 and a stall
	 * at 25000 give fstplaytm 15000 and stoptms 1; an end at 27000 adds 2000 to stoptm.
	 */
	protected void onInfoStatistic(int what) {
		if(what ==902){
			//点播开始缓冲
			onP2pStartStatistic();
			
		}else if(what ==701){
			
			if(isSeeking){//seek引起的卡----非卡顿
				startSeekChecheTime = System.currentTimeMillis();
			}else{
				//卡顿开始时间
				bufferStartTime = System.currentTimeMillis();
				//首次流畅观看时长
				if(fstplaytm==0 && onPreparedTime>0){
					fstplaytm = bufferStartTime - onPreparedTime;
					LogHelper.i(TAG, "stat 初次流畅观看时长  fstplaytm= "+ fstplaytm);
				}
				 //卡顿次数
				stoptms = stoptms+1;
				LogHelper.i(TAG, "stat 卡断次数  stoptms= "+ stoptms);
			}
		}else if(what ==702){
			//seek引起的缓冲结束----非卡顿
			if(isSeeking||startSeekChecheTime!=0){
				seekChecheTime = seekChecheTime+System.currentTimeMillis()-startSeekChecheTime;
				startSeekChecheTime = 0;
				LogHelper.i(TAG, "stat 播放过程中seek引起卡断的累计时长  pauseTime ="+pauseTime);
			}else{
				//卡断结束
				if(bufferStartTime!=0&&System.currentTimeMillis()-bufferStartTime>0){
					stoptm = stoptm + System.currentTimeMillis()-bufferStartTime;
					LogHelper.i(TAG, "stat 卡断时长 stoptm= "+ stoptm);
					bufferStartTime = 0;
				}
			}
		}
	}
	
	/**
	 * P2P开始缓冲统计
	 */
	protected void onP2pStartStatistic(){
		// Starts the first-buffer clock and zeroes the experience counters; onPreparedTime and
		// bufferStartTime keep their values.
		LogHelper.i(TAG, "stat 初次缓冲开始 ");
		startCacheTime = System.currentTimeMillis();
		getqstp = 1;
		fstbuftm = 0;
		fstquittm = 0;
		fstplaytm = 0;
		playtm = 0;
		stoptms = 0;
		stoptm = 0;
		stopquittm = 0;
		pauseTime = 0;
		seekChecheTime = 0;
	}
	
	/**
	 * P2P开始播放统计
	 */
	protected void onP2pPrepareStatistic(){
		// fstbuftm measures from buffering start to prepared. If httpServerEndTime is set,
		// process_fstbuftm measures from it, fstbuf becomes 1 and the marker is cleared, so only
		// the first prepare after it counts.
		onPreparedTime = System.currentTimeMillis();
		if(onPreparedTime>startCacheTime){
			//初次缓冲时长
			fstbuftm = onPreparedTime - startCacheTime;
			LogHelper.i(TAG, "stat 初次缓冲时长 fstbuftm= "+ fstbuftm);
		}
		if(httpServerEndTime!=0){
			fstbuf = 1;
			process_fstbuftm = onPreparedTime - httpServerEndTime;
			LogHelper.i(TAG, "stat 创建HTTP Server结束到播放出第一帖画面时长  fstbuftm ="+process_fstbuftm);
			httpServerEndTime = 0;
		}
	}
	
	/**
	 * P2P停止播放统计
	 */
	protected void onP2pStopStatistic(){
		// Without qstpUrl nothing happens. Only one quit metric is set: never prepared (fstbuftm
		// 0) sets fstquittm; prepared with no stall sets fstplaytm if unset; otherwise a stall in
		// progress sets stopquittm. Example: prepared at 10000, stopped at 40000, 3000 seek
		// buffering, 5000 paused, no stall gives fstplaytm 22000.
		if(TextUtils.isEmpty(qstpUrl))return;
		if(fstbuftm ==0 ){
			//初次缓存退出时长
			if(startCacheTime!=0){
				fstquittm = System.currentTimeMillis()-startCacheTime;
				startCacheTime = 0;
				LogHelper.i(TAG, "stat 初次缓冲退出时长 fstquittm= "+ fstquittm);
			}
		}else if(stoptms ==0){
			//初次流畅观看时长
			if(fstplaytm==0 && onPreparedTime>0){
				fstplaytm = System.currentTimeMillis()-onPreparedTime-seekChecheTime-pauseTime;
				LogHelper.i(TAG, "stat 初次流畅观看时长  fstplaytm = "+ fstplaytm);
			}
		}else{
			//卡断退出时长
			if(bufferStartTime>0){
				stopquittm = System.currentTimeMillis()-bufferStartTime;
				bufferStartTime = 0;
				LogHelper.i(TAG, "stat 卡断退出时长  stopquittm = "+ stopquittm);
			}
		}
		// Time since prepared minus seek buffering, pauses and stalls; in the example above with
		// stoptm 0 this is also 22000.
		if(onPreparedTime>0){
			//总播放时长--剔除pause、seek引起的卡顿与卡断时长
			playtm = System.currentTimeMillis()-onPreparedTime-seekChecheTime-pauseTime-stoptm;
		}
		// UnsatisfiedLinkError from the native calls and JSON errors are caught; fields read
		// before a failure keep their new values and the others keep their old ones.
		try {
			String playtimeInfo = P2P.getInstance(context).p2pGetPlayTimeInfo();
			JSONObject infoJsonObject = new JSONObject(playtimeInfo);
			startp2p = infoJsonObject.getInt("startp2p");
			startp2ptm = infoJsonObject.getInt("startp2ptm");
			starthttp = infoJsonObject.getInt("starthttp");
			starthttptm = infoJsonObject.getInt("starthttptm");
			LogHelper.i(TAG, "stat 停止播放  qstpUrl="+qstpUrl+",playtimeInfo="+playtimeInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(UnsatisfiedLinkError e){
			e.printStackTrace();
		}
		try {
			gcid = P2P.getInstance(context).p2pQstpGetGcid(qstpUrl);
			LogHelper.i(TAG, "stat 停止播放  gcid = "+ gcid);
		}catch(UnsatisfiedLinkError e){
			e.printStackTrace();
		}
	}

	/**
	 * Here fstbuftm is taken from process_fstbuftm (measured from the HTTP server end), not from
	 * the experience fstbuftm.
	 */
	@Override
	public P2PProcessItem getP2PPlayProcessCountInfo() {
		P2PProcessItem item =  new P2PProcessItem();
		item.setPlayad(playad);
		item.setStartp2p(startp2p);
		item.setStartp2ptm(startp2ptm);
		item.setStarthttp(starthttp);
		item.setStarthttptm(starthttptm);
		item.setFstbuf(fstbuf);
		item.setFstbuftm(process_fstbuftm);
		item.setGetqstp(getqstp);
		item.setGetqstptm(getqstptm);
		item.setErrcode(P2P.getInstance(context).getErrorCode());
		item.setGcid(gcid);
		return item;
	}
	
	/**
	 * Snapshot of the experience counters as onInfoStatistic and onP2pStopStatistic last set them.
	 */
	@Override
	public P2PExperienceItem getP2PPlayExperienceCountInfo() {
		P2PExperienceItem item =  new P2PExperienceItem();
		item.setFstbuftm(fstbuftm);
		item.setFstquittm(fstquittm);
		item.setFstplaytm(fstplaytm);
		item.setPlaytm(playtm);
		item.setStoptms(stoptms);
		item.setStoptm(stoptm);
		item.setStopquittm(stopquittm);
		item.setGcid(gcid);
		return item;
	}
	
	@Override
	public int getSubTitleType() {
		if (mBasePlayer == null) {
			LogHelper.e(TAG, "getSubTitleType mBasePlayer = null");
			return -1;
		}
		return mBasePlayer.getSubTitleType();
	}

	@Override
	public void setSubTitleType(int subTitleType) {
		if (mBasePlayer != null) {
			mBasePlayer.setSubTitleType(subTitleType);
		}
	}


	@Override
	public int getSubTitlePlugList(int index) {
		if (mBasePlayer == null) {
			LogHelper.e(TAG, "getSubTitlePlugList mBasePlayer = null");
			return -1;
		}
		return mBasePlayer.getSubTitlePlugList(index);
	}

	@Override
	public void setReturnRawData(boolean isReturnRawData) {
		if (mBasePlayer != null) {
			mBasePlayer.setReturnRawData(isReturnRawData);
		}
	}

	/**
	 * Subtitle text is read for the current position, which may be the cached value.
	 */
	@Override
	public String readSubInfo() {
		if (mBasePlayer != null) {
			return mBasePlayer.readSubInfo(getCurrentPosition());
		}
		return null;
	}

	@Override
	public void disableSub() {
		if (mBasePlayer != null) {
			mBasePlayer.disableSub();
		}
	}
	
	@Override
	public int seekToSub(int seekTime){
		if (mBasePlayer == null) {
			LogHelper.e(TAG, "seekToSub mBasePlayer = null");
			return -1;
		}
		return mBasePlayer.seekToSub(seekTime);
	}
	
	@Override
	public boolean isContainSubTitlePlugPostion(int seekTime){
		if (mBasePlayer == null) {
			LogHelper.e(TAG, "isContainSubTitlePlugPostion mBasePlayer = null");
			return false;
		}
		return mBasePlayer.isContainSubTitlePlugPostion(seekTime);
	}

	@Override
	public boolean hasSubTitle() {
		if(mBasePlayer == null){
			LogHelper.e(TAG, "hasSubTitle mBasePlayer = null");
			return false;
		}else
			return mBasePlayer.hasSubTitle();
	}

	@Override
	public void setSubTitle(boolean hasSubTitle) {
		if (mBasePlayer != null)  {
			mBasePlayer.setSubTitle(hasSubTitle);
		}
	}

	/**
	 * Base defaults that subclasses can override: false here, and 0 for getYunPlayDownloadSpeed.
	 */
	@Override
	public boolean reStartP2PMedia() {
		return false;
	}
	
	/**
	 * Public counterparts of getBasePlayer and setBasePlayer, reading and writing the same field.
	 */
	public BasePlayer getmBasePlayer() {
		return mBasePlayer;
	}

	public void setmBasePlayer(BasePlayer mBasePlayer) {
		this.mBasePlayer = mBasePlayer;
	}
	@Override
	public int getYunPlayDownloadSpeed() {
		return 0;
	}
}
