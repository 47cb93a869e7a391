/*
 * Multi-segment player that feeds segments through a P2P download task: the shared P2P instance
 * caches each segment's remote path while the base player plays from the local P2P server path.
 * Segments whose sub-item has no duration use the first prepared segment's duration (segTime).
 * That value is saved per web item and loaded again on resume, so a resume point past the first
 * segment can be located and jumped to. Starting a task first stops the one recorded as caching,
 * and event 713 prefetches the next segment. Timing statistics are also collected around pause,
 * P2P start and errors.
 */
package com.lorririx.smart.play.stormplayer;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lorririx.smart.common.utils.BshUtils;
import com.lorririx.smart.common.utils.LogHelper;
import com.lorririx.smart.common.utils.NetUtils;
import com.lorririx.smart.common.utils.P2pUtils;
import com.lorririx.smart.core.P2P;
import com.lorririx.smart.domain.P2pInfo;
import com.lorririx.smart.domain.SubItem;
import com.lorririx.smart.domain.WebItem;
import com.lorririx.smart.play.baseplayer.BasePlayer;
import com.lorririx.smart.play.db.BfPlayerDBHelper;
import com.lorririx.smart.play.utils.LibraryUtils;
import com.lorririx.smart.play.view.StormSurface;

public class P2PMultiSegBfPlayer extends MutilSegBfPlayer {

	/**
	 * Duration in ms of the first prepared segment, 0 until known; used for any segment whose
	 * sub-item duration is 0.
	 */
	private int segTime;
	/**
	 * Path of the segment the P2P task is caching; null when no task is recorded.
	 */
	private String curCachingP2PPath;
	/**
	 * Set by reStartP2PMedia so the next onPrepared starts playback; onError clears it.
	 */
	private boolean isRestartP2P;
	
    private P2P p2pManager;
    private BfPlayerDBHelper dbHelper;

	public P2PMultiSegBfPlayer(Context context, StormSurface surface, int playerType) {
		super(context, surface, playerType);
		dbHelper = BfPlayerDBHelper.getInstance(context);
		p2pManager = P2P.getInstance(context);
		// The listener is registered on the shared P2P instance.
		p2pManager.setP2pStateListener(mP2PDownloadStateListener);
		userClickedTime = System.currentTimeMillis();
		TAG = "P2PMultiSegBfPlayer";
	}

    private P2P.P2PDownloadStateListener mP2PDownloadStateListener = new P2P.P2PDownloadStateListener() {

        @Override
        public void onP2PPrepared(P2P p2p, int taskType) {
            // Only task type 0 triggers the local-to-online callback; the other events are
            // ignored.
            if (taskType == 0) {
                listener.onP2pLocalToOnline();
            }
        }

        @Override
        public void p2pDownloadIdle(int playPos) {
        }

        @Override
        public void onP2PError(int errorCode, P2P p2p, int how) {
        }

        @Override
        public void onP2PComplete(P2P p2p, int taskType) {
        }

    };
	
	// 由数据库获取保存的分段时长
	private void loadP2PSegDuration(Object object) {
		
		if(dbHelper == null){
			return;
		}
		
		if (object instanceof WebItem) {
			segTime = dbHelper.getP2PSegDuration((WebItem) object);
			if(segTime > 0){
				LogHelper.d(TAG,"getP2PSegDuration from db =" + segTime);
			}
		}
	}

	// 保存分段时长到数据库
	private void saveP2PSegDuration() {
		
		if (segTime <= 0) {
			return;
		}

		if (dbHelper == null) {
			return;
		}
		
		if (getWebItem() == null) {
			return;
		}
		
		dbHelper.addP2PSegDuration(getWebItem(), segTime);
	}
	
	@Override
	protected boolean _play(Object videoItem, int playTime) {
		// Returns false without playing on API levels above 21.
		if(Build.VERSION.SDK_INT > 21){
			return false;
		}
		init();
		// The saved segment duration is only needed to locate a resume point, so it is loaded only
		// when playTime > 0.
		if (playTime > 0) {
			loadP2PSegDuration(videoItem);
		}
		if(listener != null){
			listener.onInfo(this, 2001, null);
		}
		return super._play(videoItem, playTime);
	}
	
	private void init() {
		segTime = 0;
		curCachingP2PPath = null;
	}

	// 同时把当前分段进度同步给P2P
	@Override
	protected int getCurSegPosition() {
		// P2P only receives positive positions from prepared real video, never positions from ads.
		int position = super.getCurSegPosition();

		// 只有当前播放的是真视频时,才设置当前播放位置
		if (position > 0
				&& !getBasePlayer().isPlayAd()
				&& getBasePlayer().isPlayerPrepared()) {
			p2pManager.setPlayPos(position);
		}

		return position;
	}

    @Override
    public int getCurrentPosition() {
        if(getBasePlayer() == null){
            return 0;
        }

        if (getBasePlayer().isPlayAd()) {
            return super.getAdCurrentPosition();
        } else {
            return super.getCurrentPosition();
        }
    }

    @Override
    public int getDuration() {

        if(getBasePlayer() == null){
            return 0;
        }

        if (getBasePlayer().isPlayAd()) {
            return super.getAdDuration();
        } else {
            return super.getDuration();
        }
    }
	
	// 分段时长未知时使用首段时长
	@Override
	protected int getSubDuration(SubItem subItem) {
		// Example: with segTime 300000 and no durations known, a resume at 450000 maps to segment
		// 1 with an offset of 300000 + 450000 - 600000 = 150000.
		if (subItem.getSubDuration() != 0) {
			return super.getSubDuration(subItem);
		}
		return segTime;
	}

	// 尚未获知分段时长时，初始化只记录起播进度
	@Override
	protected boolean initSegment(int msec, boolean isSeek) {

		// Before any segment duration is known the target segment cannot be found, so only the
		// start offset is recorded; seeks still go through the parent.
		if (segTime == 0 && !isSeek) {
			setSeekToMsec(msec);
			return true;
		}

		return super.initSegment(msec, isSeek);
	}

	@Override
	public void onPrepared(BasePlayer player) {

		//记录当前分段时长
		SubItem subitem = getCurSubItem();
		int segDuration = getBasePlayer().getDuration();

		if (subitem.getSubDuration() == 0) {
			// getDuration gives ms while the sub-item stores seconds, hence the factor 0.001.
			subitem.setSubDuration(segDuration * 0.001);
		}

		// On the first prepare the segment length is kept and saved. If the resume point lies past
		// it, setIsJumpSegSeek(true) lets seekTo change segments even though the parent's
		// onPrepared has not run, and this prepare is not reported.
		if (segTime == 0) {
			segTime = segDuration;
			LogHelper.i(TAG, "onPrepared,第一段时长 " + segTime + ",播放起点 = " + getPlayTime());
			saveP2PSegDuration();

			//播放起点,可能是断点播放
			if (getPlayTime() > segTime) {
				setIsJumpSegSeek(true);
				seekTo(getPlayTime());
				LogHelper.i(TAG, "播放起点不在第一段中,需要切换分段重新播放");
				return;
			}
		}

		// Durations may have just been filled in, so the cached total is cleared.
		reCalculateTotalDuration();

		if (listener != null) {
			listener.onInfo(this, 2003, null);
		}

		onP2pPrepareStatistic();
		super.onPrepared(player);

		if (isRestartP2P) {
			isRestartP2P = false;
			player.start();
		}
	}

	@Override
	protected boolean crackWebItem(WebItem webItem) {
		return BshUtils.crackBfUrl(getContext(), webItem, webItem.getDefination());
	}

	@Override
	protected boolean _switchDefinition(int definition) {
		return false;
	}
	@Override
	protected boolean _switchBasePlayer(int newBasePlayerType) {

		// A switch to type 1 is refused.
		if (newBasePlayerType == 1) {
			return false;
		}

		int oldPlayerType = getBasePlayer().getBasePlayerType();

		// 使用切换的播放器播放该视频，targetPoint表示当前进度
		int targetPoint = getCurrentPosition();
		// Stored as the offset that playSeg starts from.
		setSeekToMsec(targetPoint);  
        LogHelper.d("lty", "_switchBasePlayer 保存播放进度 "+getSeekToMsec());
		
		BasePlayer switchplayer = getBasePlayerFactory().switchPlayer(getBasePlayer(), newBasePlayerType);
		// Stopping the task clears curCachingP2PPath, so playSeg starts a new task for the current
		// segment.
		stopP2PCache();
		
		if (switchplayer == null) {
			return false;
		}

		setBasePlayer(switchplayer);
		getBasePlayer().setBasePlayerListener(this);

		// 播放监控点
		onInfoSwitchBasePlayer(oldPlayerType);
		
		return playSeg();
	}

	// 不播放片头广告
	@Override
	protected boolean playAd() {
		// Ads are not played here: the flag is cleared and false is returned, so
		// playOnCrackSuccess goes straight to the real video.
		if (!isPlayAd()) {
			return false;
		}

		setPlayAd(false);
		return false;
	}
	
	@Override
	protected boolean playSeg(){
		getBasePlayer().setIsPlayAd(false);
		getBasePlayer().setIsPlayVideo(true);
		
		startP2PCache(getSubItemPlayPath(getCurSubItem()),getSeekToMsec());
		
		// The base player reads from the local P2P server path, not from the segment URL.
		return getBasePlayer().play(P2pInfo.P2P_PLAY_SERVER_PATH, getUserAgent(), getSeekToMsec());
	}
	private void startP2PCache( String p2pSegPath,int seekTime){
		
		if (TextUtils.isEmpty(p2pSegPath)) {
			return ;
		}
		
		// A request for the path already being cached keeps the running task, for example a
		// segment prefetched on 713 that is then loaded.
		if (p2pSegPath.equals(curCachingP2PPath)) {
			LogHelper.d(TAG, "P2PSegPath is already caching: " + p2pSegPath);
			return;
		}
		
		startP2P(p2pSegPath);
		
	}
	@Override
	public void onInfo(int what, Object extra) {
		// 713时预先缓存下一分段
		switch (what) {
		case 713:
			// On the last segment the next path is null, and startP2PCache ignores it.
			startP2PCache(getNextSegPlayPath(),0);
			break;
		default:
			break;
		}
		super.onInfo(what, extra);
		onInfoStatistic(what);
	}
	
	@Override
	public void onAdCompletion(BasePlayer player) {
		super.onAdCompletion(player);
		// The real video starts once the ad has ended.
		doPlaySegVideo();
	}
	
	@Override
	public void onAdDownloadComplete(BasePlayer player){
		super.onAdDownloadComplete(player);
		// Caching of the current segment starts once the ad download is done.
		startP2PCache(getSubItemPlayPath(getCurSubItem()),getSeekToMsec());
	}
	private void startP2P(String p2pSegPath) {
		stopP2PCache();
		
        // getqstptm is recorded only for the first task, measured from userClickedTime set in the
        // constructor.
        if(getqstptm == 0){
            getqstp = 1;
            getqstptm = System.currentTimeMillis() - userClickedTime;
            LogHelper.i(TAG, "qmx 用户点击播放到创建P2P任务之前的成功时长  getqstptm =" + getqstptm);
        }
		
		try {
            int downloadSize = p2pManager.getDownloadSizeNoTask(p2pSegPath);
            int fileSize = p2pManager.getFileSize(p2pSegPath);
            // The remaining bytes, file size minus the bytes already downloaded, go into the task
            // info.
            P2pInfo p2pInfo = P2pUtils.getP2pInfo(getContext(), p2pSegPath, fileSize - downloadSize);
            p2pManager.setNetStatus(NetUtils.getNetWorkState(getContext()));
			
			String savePath = null;
			if (getCurSubItem() != null) {
				savePath = getCurSubItem().getPath();
			}
			// Falls back to the default P2P download directory when the current sub-item has no
			// path.
			if(savePath == null){
				savePath = LibraryUtils.getP2pDownloadPath(getContext());
			}
			
            qstpUrl = p2pInfo.getQstpUrl();
			// The last argument is 0 for downloaded items and 1 otherwise.
			boolean result = p2pManager.startPlay(p2pInfo.getQstpUrl(), savePath, p2pInfo.getAvailableSize(), getWebItem().isDownload() ? 0 : 1);
            httpServerEndTime = System.currentTimeMillis();
			// Only a started task is recorded; a refused one reports 10400 and resets the
			// first-buffer statistics.
			if (result) {
				curCachingP2PPath = p2pSegPath;
			} else {
				onError(10400);
                getqstp = 0;
                fstbuf = 0;
				process_fstbuftm = 0;
			}
		} catch (Exception e) {
			// An exception fails the start as a refused task does; curCachingP2PPath keeps its
			// previous value.
			e.printStackTrace();
			LogHelper.e(TAG, "p2pStart error!");
			onError(10400);
		}
	}

    @Override
    public void stop(){
        super.stop();
        onP2pStopStatistic();
    	stopP2PCache();
		// onPlayerStop is sent only when startP2P has set a qstpUrl.
		if (!TextUtils.isEmpty(qstpUrl) && listener != null) {
			listener.onPlayerStop();
		}
    }

	private void stopP2PCache(){
		// Clearing the path lets a later startP2PCache with the same path start a task again.
		if (curCachingP2PPath != null){
			p2pManager.stopPlay();
			curCachingP2PPath = null;
		}
	}
	
	@Override
	public void onError(BasePlayer player, int what) {
		super.onError(player, what);
		
    	// The time from P2P start to the error is recorded only while process_fstbuftm is still 0.
    	if (process_fstbuftm == 0) {
    		process_fstbuftm = System.currentTimeMillis() - httpServerEndTime;
    		LogHelper.i(TAG, "qmx 创建HTTP Server结束到播放出第一帐画面失败时长  fstbuftm =" + process_fstbuftm);
    	}
    	
		if (isRestartP2P) {
			isRestartP2P = false;
		}
		
		if(listener != null){
			listener.onInfo(this, 2002, null);
		}
	}
	
	@Override
    public void pause(){
        super.pause();
        startPauseTime = System.currentTimeMillis();
    }
	
	@Override
	public void start(){
		super.start();
		// On resume the paused interval is added to pauseTime; a start with no pause before it
		// adds nothing.
		if(startPauseTime != 0){
			pauseTime = pauseTime + (System.currentTimeMillis() - startPauseTime);
			LogHelper.i(TAG, "qmx 播放过程中暂停的累计时长  pauseTime =" + pauseTime);
			startPauseTime = 0;
		}
	}
	
	@Override
    public boolean reStartP2PMedia() {
		LogHelper.d("fno","reStartP2PMedia");
		isRestartP2P = true;
		// The position is read before stop, and the same item is then played again from it;
		// isRestartP2P makes the next onPrepared start playback.
		int curPosition = getCurrentPosition();
		stop();
		play(getWebItem(), curPosition);
		return false;
	}
	
	@Override
	public boolean setSubTitleFilePath(String subTitlePath) {
		
		if (getBasePlayer() == null) {
			LogHelper.e(TAG, "mBasePlayer = null");
			return false;
		}
		
		getBasePlayer().setSubTitleFilePath(subTitlePath);
		
		return false;
	}

}
