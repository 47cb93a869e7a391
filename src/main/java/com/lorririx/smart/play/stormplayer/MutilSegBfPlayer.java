/*
 * Plays a video split into ordered segments through one base player and presents them as a single
 * timeline. playOnCrackSuccess loads the segment map, initSegment turns a total position into a
 * segment index plus an offset inside it, and doPlaySegVideo/playSeg start that segment at
 * seekToMsec. When a segment prepares, onPrepared presets the next one so onCompletion can switch
 * smoothly; otherwise onCompletion reloads the next segment. Positions and the duration are summed
 * across segments and stored as the fake values, which are returned while the base player is not
 * ready or not playing.
 */
package com.lorririx.smart.play.stormplayer;

import android.content.Context;

import com.lorririx.smart.common.utils.LogHelper;
import com.lorririx.smart.domain.SubItem;
import com.lorririx.smart.play.baseplayer.BasePlayer;
import com.lorririx.smart.play.view.StormSurface;

public abstract class MutilSegBfPlayer extends ComplexBfPlayer {

	private SubItem curSubItem;
	private int curSegIndex;
	private int totalSeg;
	private int duration;

	private int seekToMsec;
	private boolean isJumpSegSeek;
	private boolean hasReportedPrepare;  // 是否已经报告过准备完成状态

	// 当前分段准备完成后才允许跨分段拖动
	private boolean canJumpSegSeek;
	// 下一分段是否已预设成功,成功时分段结束后平滑切换
	private boolean setNextPlaySegmentSucceed;  

	public MutilSegBfPlayer(Context context, StormSurface surface, int playerType) {
		super(context, surface, playerType);
	}

	@Override
	protected boolean playInit() {

		if (!super.playInit()) {
			return false;
		}

		// Segment state is reset only after the parent init succeeds; a failed parent init leaves
		// the previous values in place.
		curSubItem = null;
		curSegIndex = 0;
		totalSeg = 0;
		duration = 0;

		seekToMsec = 0;
		isJumpSegSeek = false;
		hasReportedPrepare = false;
		canJumpSegSeek = false;
		setNextPlaySegmentSucceed = false;

		return true;

	}

	// 重载父类方法,支持分段完成,分段开始播放
	@Override
	public void onCompletion(BasePlayer player) {
		// On the last segment the whole video completes. Otherwise the index advances and the next
		// segment starts at its beginning. If onPrepared had preset that segment, the base player
		// has already moved to it, so only the one after is preset; if not, the segment is loaded
		// again from scratch.
		if (isLastSeg()) {
			super.onCompletion();
		} else {
			curSegIndex++;
			seekToMsec = 0;

			curSubItem = getSubItemMap().get(curSegIndex);
			if (setNextPlaySegmentSucceed) {
				LogHelper.i(TAG, "Smoothly Switch to SegNo. = " + curSegIndex);
				setNextPlaySegmentSucceed = setNextPlaySegment();
			} else {
				LogHelper.i(TAG, "loading SegNo. = " + curSegIndex);
				doPlaySegVideo();
			}
		}
	}

	private boolean setNextPlaySegment(){
		String nextSubPlayPath = getNextSegPlayPath();
		return getBasePlayer().setNextPlaySegment(nextSubPlayPath);
	}
	
	protected void doPlaySegVideo() {
		// Cross-segment seeks are refused from here until onPrepared runs for the new segment.
		canJumpSegSeek = false;
		//先停掉
		stopBasePlayer();
		if (!playSeg()) {
			onError(10313);
			return;
		}

		// 711 is sent only for loads after the first prepare was reported; the first load is
		// reported through onPrepared instead.
		if (hasReportedPrepare) {
			onInfo(711, curSegIndex);
		}
	}

	// 从seekToMsec处播放当前分段
	protected boolean playSeg() {
		return getBasePlayer().play(getSubItemPlayPath(getCurSubItem()), getUserAgent(), getSeekToMsec());
	}

	// 根据总进度msec定位所属分段及分段内进度
	protected boolean initSegment(int msec, boolean isSeek) {

		// 不论初始化用户拖动进度是否在当前分段中，只要触发拖动操作，都需询问是否进行切换
		if (isSeek) {
			isJumpSegSeek = false;
		}

		// 无分段信息或仅有单段时直接使用msec
		if (getSubItemMap() == null || getSubItemMap().size() == 1) {
			curSegIndex = 0;
			seekToMsec = msec;
			return true;
		}

		// 多段时逐段累加时长查找所属分段
		int startTime = 0;
		boolean findBelongSeg = false;

		seekToMsec = 0;
		for (int i = 0; i < getSubItemMap().size(); ++i) {
			SubItem subitem = getSubItemMap().get(i);

			startTime += getSubDuration(subitem);
			// A msec equal to a segment's end stays in that segment. Example with durations 10000,
			// 20000, 30000 and msec 25000: after i=0 startTime is 10000 and 25000 is past it; at
			// i=1 startTime is 30000, so segment 1 is chosen with seekToMsec 25000 - 30000 + 20000
			// = 15000.
			if (msec > startTime) {
				continue;
			}

			findBelongSeg = true;
			seekToMsec = msec - startTime + getSubDuration(subitem);

			// 处理不需要切换分段播放的两种可能情况
			// 1、播放起点在第一分段
			// 2、拖动时，新seek的进度在当前分段中
			if (curSegIndex != i) {
				if (isSeek) {
					isJumpSegSeek = true;
				}
				curSegIndex = i;
			}

			break;
		}
		// A msec past the summed durations matches no segment; curSegIndex keeps its value, but
		// seekToMsec has already been reset to 0.
		if (!findBelongSeg) {
			LogHelper.e(TAG, "fail to findBelongSeg, msec = " + msec);
			return false;
		}

		return true;
	}

	protected final boolean isLastSeg() {
		// While totalSeg is still 0, before playOnCrackSuccess sets it, every index counts as the
		// last.
		return curSegIndex >= totalSeg - 1;
	}

	protected final String getNextSegPlayPath() {

		if (isLastSeg()) {
			return null;
		}

		SubItem nextSubItem = getSubItemMap().get(curSegIndex + 1);
		return getSubItemPlayPath(nextSubItem);
	}

	@Override
	public final void seekTo(int msec) {
		if (getBasePlayer() == null) {
			LogHelper.e(TAG, "mBasePlayer = null");
			return;
		}

		// initSegment changes these fields, so they are saved here and restored if the jump seek
		// is refused.
		int lastSegIndex = curSegIndex;
		int lastSeekToMsec = seekToMsec;
		boolean lastIsJumpSegSeek = isJumpSegSeek;
		if (!initSegment(msec, true)) {
			return;
		}

		// 目标进度不在当前分段时需重新播放对应分段
		if (isJumpSegSeek) {
			// A jump seek that arrives before the current segment has prepared is dropped, and the
			// segment still loading keeps its place.
			if (!canJumpSegSeek){
				LogHelper.e(TAG, "can not seek now");
				curSegIndex = lastSegIndex;
				seekToMsec = lastSeekToMsec;
				isJumpSegSeek = lastIsJumpSegSeek;
				return;
			}
			doPlaySegVideo();
		} else {
			// The target is inside the current segment, so only the stream is seeked.
			getBasePlayer().seekTo(seekToMsec);
		}

		// The requested total position is reported until playback supplies a real one.
		setFakeCurrentPosition(msec);
	}

	@Override
	public void onPrepared(BasePlayer player) {
		//当前分段prepare完成,才能尝试切换
		canJumpSegSeek = true;
		// The preset result decides in onCompletion whether the next switch is smooth.
		setNextPlaySegmentSucceed = setNextPlaySegment();

		//首次分段prepare完成，开始播放
		if (!hasReportedPrepare) {
			hasReportedPrepare = true;
			super.onPrepared(player);
		} else {  // 再次分段prepare完成，通知分段就绪
			onInfo(712, curSegIndex);

			// A jump seek ends when its new segment prepares, so seek completion is reported here;
			// a plain segment change just resumes playback.
			if (isJumpSegSeek) {
				isJumpSegSeek = false;
				super.onSeekToComplete(player);
			} else {
				start();
			}
		}
	}

	protected int getCurSegPosition() {
		if (getBasePlayer() == null){
			return -1;
		}
		return getBasePlayer().getCurrentPosition();
	}


	@Override
	public int getCurrentPosition() {

		// Until the first prepare and while the base player is not playing, the last cached
		// position is returned.
		if (getBasePlayer() == null
				|| getSubItemMap() == null
				|| !hasReportedPrepare
				|| !getBasePlayer().isReady()
				|| !getBasePlayer().isPlaying()) {
			return getFakeCurrentPosition();
		}

		int curSegPosition = getCurSegPosition();
		if (curSegPosition < 0) {
			return getFakeCurrentPosition();
		}

		// Example: in segment 2 after segments of 10000 and 20000, a base position of 5000 gives
		// 35000.
		int curPosition = curSegPosition;
		for (int i = 0; i < curSegIndex; i++) {
			SubItem subitem = getSubItemMap().get(i);
			curPosition += getSubDuration(subitem);
		}

		// Cached so that the fallbacks above return the last real position.
		setFakeCurrentPosition(curPosition);
		return curPosition;
	}

	@Override
	protected int getSwitchPosition(){

		if (getBasePlayer() != null
				&& getBasePlayer().isUnSeekableVideo()) {

			// Unseekable streams restart at the beginning of the current segment, so only the
			// earlier segments' durations are summed.
			int curPosition = 0;
			for (int i = 0; i < curSegIndex; i++) {
				SubItem subitem = getSubItemMap().get(i);
				curPosition += getSubDuration(subitem);
			}
			return curPosition;
		}

		return getCurrentPosition();
	}
	
	@Override
	public int getDuration() {

		if (getBasePlayer() == null
				|| getSubItemMap() == null
				|| !hasReportedPrepare
				|| !getBasePlayer().isReady()) {
			return getFakeDuration();
		}

		// The total is computed once and cached: a single segment uses the base player's duration,
		// otherwise the sub-item durations are summed. reCalculateTotalDuration clears it.
		if (duration <= 0) {
			duration = 0;			
			if (getSubItemMap().size() == 1) {
				duration = getBasePlayer().getDuration();
			}else{
			for (int i = 0; i < getSubItemMap().size(); i++) {
				SubItem subitem = getSubItemMap().get(i);
				duration += getSubDuration(subitem);
			}
			}
			setFakeDuration(duration);
		}
		return duration;
	} 

	// 获取片头片尾广告播放时长, 当前位置
	// 根据成员接口中是否有特殊处理,进行子类的重载
	protected int getAdCurrentPosition() {
		return super.getCurrentPosition();
	}
	
	protected int getAdDuration() {
		return super.getDuration();
	}	

	// 清零总时长,下次获取时重新计算
	protected final void reCalculateTotalDuration() {
		duration = 0;
	}

	// 支持片头,切换分段播放
	@Override
	protected void playOnCrackSuccess() {
		//获取分段信息
		if (!super.initSubItems()) {
			return;
		}

		//初始化分段信息
		totalSeg = getSubItemMap().size();
		// The saved play time is mapped to a segment before anything plays; failure is reported as
		// 10312.
		if (!initSegment(getPlayTime(), false)) {
			onError(10312);
			return;
		}

		//片头
		if (isPlayAd() && playAd()) {
			// A started ad returns here and leaves the real video unstarted.
			return;
		}

		//真视频
		onStartLoadRealVideo();
		doPlaySegVideo();
	}

	protected int getSeekToMsec() {
		return seekToMsec;
	}

	protected void setSeekToMsec(int seekToMsec) {
		this.seekToMsec = seekToMsec;
	}

	public SubItem getCurSubItem() {
		// curSubItem is refreshed from the map at curSegIndex on each call.
		if(getSubItemMap()!=null){
			curSubItem = getSubItemMap().get(curSegIndex);
			return curSubItem;
		}
		return null;
	}

	/**
	 * Setting true also allows cross-segment seeks, so a seekTo that follows is not dropped before
	 * the current segment has prepared.
	 */
	protected final void setIsJumpSegSeek(boolean isJumpSegSeek) {
		this.isJumpSegSeek = isJumpSegSeek;
		if (isJumpSegSeek) {
			canJumpSegSeek = true;
		}
	}

	protected boolean playAd() {
		return false;
	}

}
