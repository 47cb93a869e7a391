/*
 * Plays a video item, online or downloaded, with an optional pre-roll ad first. _play resets state
 * and decides whether an ad plays, then either switches site or starts a background
 * LoadWebItemThread. That thread fetches the site list, resolves stream URLs and optionally asks
 * for ad info. The worker never drives playback itself: each result is posted through one Handler,
 * where playOnCrackSuccess (supplied by subclasses) or onError runs. Definition, site and
 * media-type switches change the shared webItem and call reLoad, and ad callbacks track the ad
 * until onAdFinish hands over to the real video.
 */
package com.lorririx.smart.play.stormplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorririx.smart.common.constants.UrlContainer;
import com.lorririx.smart.common.utils.BshUtils;
import com.lorririx.smart.common.utils.LogHelper;
import com.lorririx.smart.domain.SubItem;
import com.lorririx.smart.domain.WebItem;
import com.lorririx.smart.play.baseplayer.BasePlayer;
import com.lorririx.smart.play.baseplayer.BasePlayerAdListener;
import com.lorririx.smart.play.call.BfPlayerMsgUtils;
import com.lorririx.smart.play.call.SegmentInfo;
import com.lorririx.smart.play.db.SettingPreferences;
import com.lorririx.smart.play.prefs.PlayerCorePreferences;
import com.lorririx.smart.play.view.StormSurface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 
 * @ClassName: ComplexBfPlayer 
 * @Description: 播放广告 1.播放广告 - 加载视频信息-播放广告-加载真实视频-播放真实视频
 * 2.播放真实视频 - 加载视频信息-加载真实视频-播放真实视频
 * 加载视频信息 - load 加载真实视频 - playOnCrackSuccess
 * 
 */
public abstract class ComplexBfPlayer extends BaofengPlayer implements
		BasePlayerAdListener {
	
	/**
	 * Static, so it is shared by every instance: checkPlayAdFlag skips the ad for as long as this
	 * field holds the same video as the item about to play.
	 */
	public static WebItem lastPlayAdWebItem; // 上次播放的广告视频,广告视频只播放一次，所以其他视频之前加这个标志
	/**
	 * Set by onAdPrepared and cleared by onAdFinish; while an ad is pending, canStart refuses to
	 * start until this is true.
	 */
	private boolean isAdPrepared; // 广告视频可以开始播放了
	private boolean isPlayAd; // 根据是否播放广告不同，加载网址，播放视频等流程不同
	/**
	 * Player position captured when ad code 711 arrives; getCurrentAdPosition subtracts it to give
	 * the position inside the current ad.
	 */
	private int currentAdStartPos = 0; // 当前广告的开始播放时刻
	/**
	 * -1 means no ad segment yet; playInit and checkPlayAdFlag both reset it to -1.
	 */
	private int currentAdSegIndex; // 当前广告的分段信息
	/**
	 * Copied from webItem by initSubItems; getSegmentInfo returns null while it is null.
	 */
	private HashMap<Integer, SubItem> subItemMap;

	
	/**
	 * Only the latest loader is referenced; load and stop cancel the previous one before replacing
	 * or clearing it.
	 */
	private LoadWebItemThread loadWebItemThread;
	private WebItem webItem; // 视频信息

	/**
	 * Zero means no timing is in progress; onStartLoadRealVideo sets it and onPrepared turns it
	 * into the item's loading time.
	 */
	private long startLoadRealVideo; // 统计联网信息用，开始加载真实视频
	/**
	 * Set by checkPlayObjectChange when only the site of the same video changes, so _play switches
	 * site instead of loading afresh.
	 */
	private boolean isSwitchSite;

	public ComplexBfPlayer(Context context, StormSurface stormSurface,
			int basePlayerType) {
		super(context, stormSurface, basePlayerType);
	}

	@Override
	protected boolean playInit() {
		if (!super.playInit()) {
			return false;
		}

		// Leftovers from the previous item are cleared and its loader is cancelled, so a late
		// result from that loader cannot reach the new item.
		webItem = null;
		startLoadRealVideo = 0;
		cancelLoadWebItemThread();
		subItemMap = null;
		
		// 广告相关
		isPlayAd = false;
		isAdPrepared = false;
		currentAdStartPos = 0;
		currentAdSegIndex = -1;
		isSwitchSite = false;
		return true;
	}
	
	/**
	 * @Description: 设置播放对象并播放
	 * 
	 * @param playObject
	 * @param playTime
	 * @return : boolean
	 * @see com.lorririx.smart.play.stormplayer.BaofengPlayer#_play(java.lang.Object,
	 *      int)
	 */
	@Override
	protected boolean _play(Object playObject, int playTime) {

		if (!playInit()) {
			return false;
		}
		
		// 播放对象为WebItem
		if (playObject instanceof WebItem) {
			// Old ad info is dropped and the user agent is taken from the item before anything
			// else, so the ad decision and the load below start from a fresh item.
			webItem = (WebItem) playObject;
			webItem.setAdInfo(null);
			setUserAgent(webItem.getUainfo());
			
			// The ad flag is decided before super._play and before the loader starts, because load
			// hands isPlayAd to the thread as a fixed copy.
			checkPlayAdFlag();
			
			if (!super._play(playObject, playTime)) {
				return false;
			}

			LogHelper.d("switchSite","_play, isSwitchSite:" + isSwitchSite);
			// isSwitchSite was reset by playInit and is read only after super._play returns; when
			// set, the same video keeps its site list and only the site changes.
			if (isSwitchSite) {
				_switchSite(webItem.getSite());
			} else {
				initWebItem(webItem);
				load();
			}
		} else {
			LogHelper.e(TAG, "playObject is not a WebItem");
			return false;
		}
		return true;
	}

	@Override
	protected void onPrepared() {
		// Records the time from onStartLoadRealVideo to prepared just once; zeroing the start
		// keeps a later prepare from overwriting it.
		if (webItem != null && startLoadRealVideo > 0) {
			webItem.setLoadingTime(System.currentTimeMillis()
					- startLoadRealVideo);
			startLoadRealVideo = 0;
		}
		
		super.onPrepared();
	}
	
	/**
	 * @Description: 获取播放的site
	 * @return : String
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public final String getSite() {
		if (webItem == null) {
			return "";
		}
		
		String site = webItem.getSite();
		// The site is returned upper-cased, and a null item or site gives an empty string, so
		// callers can compare it without null checks.
		return (null == site) ? "" : site.toUpperCase();
	}
	

	/**
	 * @Description: 切换底层播放器
	 * @return : boolean
	 */
	@Override
	protected abstract boolean _switchBasePlayer(int newBasePlayerType);


	/** 
	 * @Description: 加载视频信息
	 *    
	 * @return void
	 */ 
	private void load() {
		
		// 避免出现异常流程(子类不应该设置播放对象中的WebItem的isDownload)
		if (getWebItem().isDownload()) {
			// A downloaded item keeps its segment map (onPlayObjectChanged clears it only for
			// online items), so no site lookup or URL resolving runs and playback starts at once.
			playOnCrackSuccess();
			return;
		}

		cancelLoadWebItemThread();
		// The thread gets the item and the value of isPlayAd at this moment; later changes to
		// isPlayAd do not reach the running load.
		loadWebItemThread = new LoadWebItemThread(webItem, isPlayAd);
		loadWebItemThread.start();
	}

	
	/** 
	 * @Description: 停止播放
	 * @see com.lorririx.smart.play.stormplayer.BaofengPlayer#stop()
	 */
	@Override
	public void stop() {
		// 终止当前线程
		cancelLoadWebItemThread();

		super.stop();
	}
	
	/** 
	 * @Description: 重新加载视频地址，并重新设置底层播放器播放对象
	 *    
	 * @return void
	 */ 
	private void reLoad() {
		
		// The switch position is stored as the play time before the base player stops, so the
		// reloaded stream resumes where the switch happened.
		setPlayTime(getSwitchPosition());
		
		// 停止底层播放器
		stopBasePlayer();
		
		load();
	}



	/**
	 * The definition last requested through a switch; -1 means none, and _switchMediaType then
	 * falls back to the preferred level, 1 or 3.
	 */
	private int mDefinition = -1;
	/**
	 * Built without a Looper argument, so it posts to the Looper of the thread that constructs the
	 * player; every loader callback runs there.
	 */
	private Handler handler = new Handler();

	/** 
	 * @Description: 切换清晰度
	 * @return : boolean
	 */
	@Override
	protected boolean _switchDefinition(int definition) {
		
		if (webItem == null) {
			LogHelper.e(TAG, "webItem = null, fail to switchDefinition");
			return false;
		}
		
		int oldDef = webItem.getDefination();
		
		// 无法切换时恢复默认清晰度
		if (definition == oldDef || mDefinition > oldDef) {
			// A request for the current definition, or a stored request above the item's
			// definition, fails. The item goes back to the preferred level (1 when the quality
			// preference is on, 3 otherwise), its media type is cleared and mDefinition returns to
			// -1. Example: mDefinition 3 with the item at 1 resets the item and returns false.
			if (PlayerCorePreferences.getInstance(getContext()).isVideoQuality()) {
				webItem.setDefination(1);
			} else {
				webItem.setDefination(3);
			}
			webItem.setMediaType(null);
			mDefinition = -1;
			return false;
		}
		
		// Otherwise the request is stored, the listener is told the old definition, and reLoad
		// fetches URLs for the new level.
		mDefinition = definition;
		webItem.setDefination(definition);
		
		// 相关的其他设置
		onInfoSwitchDefinition(oldDef);
		
		// 重新加载视频地址
		reLoad();
		return true;
	}

	
	
	/**
	 * @Description: 切换站点
	 * @return : boolean
	 */
	@Override
	protected boolean _switchSite(String site) {
		
		if (webItem == null) {
			LogHelper.e(TAG, "webItem = null,fail to switchSite");
			return false;
		}
		
		// 获取可切换的partWebItem
		WebItem switchSiteWebItem = webItem.getSiteWebItem(site);
		// If the item's site list has no entry for the requested site, there is nothing to switch
		// to.
		if (switchSiteWebItem == null) {
			return false;
		}
		
		// Danmaku, barrage and sites mode belong to the playing item, so they are carried onto the
		// new site's entry before its data is copied back into webItem.
		switchSiteWebItem.setDanmaku(webItem.getDanmaku());
		switchSiteWebItem.setBarrage(webItem.getBarrage());
		
		switchSiteWebItem.setSites_mode(webItem.getSites_mode());

		String newSite = switchSiteWebItem.getSite();
		
		// A player switch is needed when this player's P2P kind differs from the target site's.
		// That is a P2PMultiSegBfPlayer moving to a non-P2P site, or any other player moving to a
		// P2P site.
		boolean isNeedSwitchPlayer = (this instanceof P2PMultiSegBfPlayer != switchSiteWebItem.isP2PSite());

		initWebItem(switchSiteWebItem);
		// webItem stays the same object; the new site's data is copied into it, so everything
		// holding webItem sees the new site.
		copyFromSiteWebItems(switchSiteWebItem,webItem);
		// Reported before reLoad or onSwitchPlayer, while oldSite still names the previous site.
		onInfoSwitchSite(newSite);
		if (!isNeedSwitchPlayer) {
			reLoad();
			return true;
		}
		return onSwitchPlayer(webItem, getSwitchPosition());
	}

	
	/** 
	 * @Description: 切换媒体类型
	 * @return : boolean
	 */
	@Override
	protected boolean _switchMediaType(){
		
		if (webItem == null) {
			LogHelper.e(TAG, "webItem = null, fail to switchDefinition");
			return false;
		}
		
		// Without an earlier definition request, the preferred level stands in: 1 when the quality
		// preference is on, else 3.
		if (mDefinition == -1) {
			if (PlayerCorePreferences.getInstance(getContext()).isVideoQuality()) {
				mDefinition = 1;
			} else {
				mDefinition = 3;				
			}
		}
		
		// A base player that is not the system player defaults to flv; the system player defaults
		// to mp4.
		boolean defaultIsOnlyFlv = !getBasePlayer().isSystemPlayer();
		String mediaType = webItem.getMediaType();
		// If the item's definition no longer matches the stored request, the media type is cleared
		// and nothing switches.
		if (mDefinition != webItem.getDefination()) {
			webItem.setMediaType(null);
			return false;
		}
		
		// flv toggles to mp4 only on a non-system player, and mp4 toggles to flv only on the
		// system player; that is, a switch is allowed only away from that player's default. A null
		// or other type is set to the default. Example: the system player on flv clears the type
		// and returns false.
		if ("flv".equalsIgnoreCase(mediaType)) {
			if (!defaultIsOnlyFlv) {
				webItem.setMediaType(null);
				return false;
			}
			webItem.setMediaType("mp4");
		} else if ("mp4".equalsIgnoreCase(mediaType)) {
			if (defaultIsOnlyFlv) {
				webItem.setMediaType(null);
				return false;
			}
			webItem.setMediaType("flv");
		} else {
			if (defaultIsOnlyFlv) {
				webItem.setMediaType("flv");
			} else {
				webItem.setMediaType("mp4");
			}
		}
				
		// For levels 3 and 1 the switch needs at least two of that level's three URLs: the getl...
		// getters for level 3 and the geth... getters for level 1. With two or more missing, the
		// type is cleared and the switch fails. Example: level 3 with only getlFlvUrl set counts 2
		// missing and returns false. Other levels skip this check.
		if(mDefinition == 3) {
			int urlsCount = 0;

			if(webItem.getlFlvUrl() == null) urlsCount ++;
			if(webItem.getlM3u8Url() == null) urlsCount ++;
			if(webItem.getlMp4Url() == null) urlsCount ++;
			
			if(urlsCount > 1) {
				webItem.setMediaType(null);
				return false;
			}
		} else if (mDefinition == 1){
			int urlsCount = 0;

			if(webItem.gethFlvUrl() == null) urlsCount ++;
			if(webItem.gethM3u8Url() == null) urlsCount ++;
			if(webItem.gethMp4Url() == null) urlsCount ++;
			
			if(urlsCount > 1) {
				webItem.setMediaType(null);
				return false;
			}
		}
		
		// 重新加载视频地址
		reLoad();
		
		return true;
	}
	
	/**
	 * @Description: 加载成功，播放视频
	 * @return : void
	 */
	protected abstract void playOnCrackSuccess();


	/**
	 * @Description: 获取分段视频播放地址
	 * @return : String
	 */
	protected final String getSubItemPlayPath(SubItem subItem) {
		
		if (subItem == null) {
			return null;
		}
		
		// Only a downloaded item that is not P2P plays from the local path; every other item plays
		// the sub URI. webItem must be non-null here.
		if (webItem.isDownload() && !webItem.isP2PSite()) {
			return subItem.getPath();
		}
		
		return subItem.getSubUri();
	}
	
	
	/** 
	 * @Description: 赋值视频分段信息
	 * @return : boolean
	 */
	protected final boolean initSubItems() {
		
		if (webItem == null) {
			LogHelper.e(TAG,"webItem = null,fail to initSubItems");
			return false;
		}
		
		subItemMap = webItem.getSubItemMap();
		
		if (subItemMap == null || subItemMap.size() == 0) {
			LogHelper.e(TAG,"subItemMap is null or empty,fail to initSubItems");
			return false;
		}
		
		LogHelper.d(TAG,"当前播放视频共" + subItemMap.size() + "段");
		
		// Keys are read as 0 to size-1, so the map must hold contiguous indexes from 0; a gap
		// yields a null entry and error 10302.
		for (int i = 0; i < subItemMap.size(); i++) {
			SubItem subItem = subItemMap.get(i);
			
			if (subItem == null) {
				// 播放流地址Item为空
				onError(10302);
				return false;
			}
			
			// The path is chosen by getSubItemPlayPath, and an empty one fails with 10303; the
			// first bad segment ends the check.
			if (TextUtils.isEmpty(getSubItemPlayPath(subItem))) {
				// 播放流地址为空
				onError(10303);
				return false;
			}
		}	
		
		return true;
	}

	
	/** 
	 * @Description: 初始化WebItem
	 * @return : void
	 */
	private void initWebItem(WebItem item) {
		// Null is ignored, so callers can pass a lookup result without checking it first.
		if (item == null) {
			return;
		}
		item.setIsItemPlayed(true);      //记录历史记录
	}
	
	
	/**
	 * Synchronized because both the loader thread and the main thread copy site data into webItem;
	 * a null side, or copying an item onto itself, is skipped.
	 */
	private synchronized void copyFromSiteWebItems(WebItem src,WebItem des){
		if(src == null || des == null || src == des){
			return;
		}
		des.copyFromSiteWebItems(src);
	}
	
	
	/**
	 * @Description: 解析视频地址
	 * @return : boolean
	 */
	protected boolean crackWebItem(WebItem item) {
		// The flag passed to the resolver is true for a non-system base player, matching the
		// default used by _switchMediaType.
		boolean defaultIsOnlyFlv = !getBasePlayer().isSystemPlayer();
		return BshUtils.crackUrl(getContext(), item,
				item.getDefination(), defaultIsOnlyFlv);
	}
	
	
	/** 
	 * @Description: 当前播放进度所在分段信息
	 * @return : SegmentInfo
	 */ 
	@Override
	public final SegmentInfo getCurrentSegmentInfo() {
		return getSegmentInfo(getCurrentPosition());
	}
	
	
	/** 
	 * @Description: 指定播放进度所在分段信息
	 * @return : SegmentInfo
	 */ 
	@Override
	public final SegmentInfo getSegmentInfo(int position) {
		
		if (subItemMap == null) {
			return null;
		}
		
		if (subItemMap.size() == 1 && getBasePlayer() != null) {
			// 只有一段时，直接取底层播放器duration,SubItem的Duration不准(比原视频时长大)
			return setSegmentInfo(0, 1, position, 0, getBasePlayer()
					.getDuration(), subItemMap.get(0));
		}
		
		// 播放时间分段 包含的范围 (]
		int belongDuration = 0; 
		
		// Segments are walked in index order, adding up their durations; the first segment whose
		// running end reaches position holds it. Example: durations 100, 200, 300 and position 250
		// give index 1, segPos 150, start 100 and end 300. Position 100 stays in index 0, and a
		// position past the total returns null.
		for (int i = 0; i < subItemMap.size(); i++) {
			SubItem subItem = subItemMap.get(i);
			
			int subDuration = getSubDuration(subItem);
			belongDuration += subDuration;
			if (position <= belongDuration) {
				// belongDuration minus subDuration is the segment's start, so segPos is the
				// position measured from that start.
				int segPos = position - belongDuration + getSubDuration(subItem);
				return setSegmentInfo(i, subItemMap.size(), segPos, belongDuration - subDuration,
						belongDuration, subItem);
			}

		}
		
		return null;
	}
	
	protected final WebItem getWebItem() {
		return webItem;
	}
	
	protected final HashMap<Integer, SubItem> getSubItemMap() {
		return subItemMap;
	}
	
	/**
	 * @Description: 取消并清除当前加载线程
	 * @return : void
	 */
	private void cancelLoadWebItemThread() {
		// Cancelling also removes every pending post on the shared handler, so a result already
		// queued by the old loader never runs.
		if (loadWebItemThread != null) {
			LogHelper.d("LoadWebItemThread", "cancelTask " + loadWebItemThread);
			loadWebItemThread.cancelTask();
			loadWebItemThread = null;
		}
	}
	
	/**
	 * @Description: 子线程加载WebItem
	 * 1.获取smail信息
	 * 2.在此线程完成解析(统计解析时间)
	 * @return : void
	 */
	private class LoadWebItemThread extends Thread {
		/**
		 * Each loader runs site lookup, URL resolving and an optional ad request in that order,
		 * and stops at the first failure or cancel.
		 */
		public static final String TAG = "LoadWebItemThread";
		
		private WebItem item;
		private boolean playAd;
		/**
		 * Volatile because cancel runs on the main thread while run and the posted runnables read
		 * it.
		 */
		private volatile boolean cancelled;

		public LoadWebItemThread(WebItem item, boolean playAd) {
			this.item = item;
			this.playAd = playAd;
			cancelled = false;
			
			LogHelper.d(TAG,"new LoadWebItemThread, isPlayAd = " + playAd + ","+ this);
		}
		
		/**
		 * A full cancel: besides flagging the thread, it drops all queued callbacks on the shared
		 * handler.
		 */
		public void cancelTask() {
			cancelTaskKeepCallbacks();
			handler.removeCallbacksAndMessages(null);
		}
		
		/**
		 * Flags and interrupts the thread but keeps queued callbacks, so a site switch this thread
		 * has already posted still runs.
		 */
		private void cancelTaskKeepCallbacks() {
			interrupt();
			cancelled = true;
		}
		
		private boolean isCancelled() {
			// interrupted() clears the calling thread's interrupt status, so later checks rely on
			// the cancelled field, which stays true once set.
			if (cancelled || interrupted()) {
				LogHelper.d(TAG,"isCancelled = true,"+ this);
				return true;
			}
			
			return false;
		}

		@Override
		public void run() {
			if (item == null) {
				return;
			}
			
			// errId 0 means success; 10300 marks a failed site lookup and 10301 a failed resolve.
			int errId = 0;
			boolean exception = false;
			try {
				if (!loadSiteWebItems()) {
					errId = 10300;
					return;
				}
				
				// TODO 也许不只是路线失败的情况
				if (!crack()) {
					// 解析视频失败(判断解析结果)
					errId = 10301;
					return;
				}
				
				// The ad step runs only after the URLs have resolved and only when the flag given
				// at construction was set; it does not change errId.
				if (playAd) {
					getAdInfo();
				}
			} catch (Exception e) {
				e.printStackTrace();
				exception = true;
				
				LogHelper.e(TAG,"Exception in LoadWebItemThread,"+ this);
				// an exception fails the load as a failed crack does
				onLoadWebItemComplete(10301);
			} finally {
				// A return inside the try still reaches here, so each failure posts its errId.
				// After an exception the catch has posted its error.
				if (!exception) {
					onLoadWebItemComplete(errId);
				}
			}

		}

		/** 
		 * @Description: 获取路线信息
		 * @return : boolean
		 */ 
		private boolean loadSiteWebItems() {
			
			if (isCancelled()) {
				return false;
			}

			// Without a listener the lookup fails just as it does when the site list is missing.
			if (item == null || getListener() == null) {
				return false;
			}
			
			
			WebItem findSiteWebItem = null;
			// 获取下载好的webItems
			ArrayList<WebItem> siteWebItems = item.getSiteWebItems();
			// A cached site list (kept for downloaded items, or borrowed by checkPlayObjectChange)
			// skips the network request.
			if (isListEmpty(siteWebItems)) {

				// 获取路线信息
				LogHelper.d(TAG, "getWebList start," + this);
				// The request URL is the info base followed by aid, seq and the app's package
				// name, in that order.
				StringBuilder sb = new StringBuilder();
				sb.append(UrlContainer.M_INFO_URL);
				sb.append("?aid=").append(item.getAlbumId());
				sb.append("&seq=").append(item.getSeq());
				String completeUrl = sb.toString();
				completeUrl += "&package="+getContext().getPackageName();
				
				if (isCancelled()) {
					return false;
				}
				
				try {
					siteWebItems = BshUtils.getWebList(getContext(),
							completeUrl);
				} catch (Exception e) {
					e.printStackTrace();
					// 获取路线信息失败
					onInfoInThread(601, 0);
					return false;
				}
				
				// 获取路线信息失败
				if (isListEmpty(siteWebItems)) {
					LogHelper.e(TAG, "mSiteItems = null," + this);
					onInfoInThread(601, 0);
					return false;
				}

				
				// 将在线获取到的大m播放控制信息传递给本地的webItem
				for (WebItem wi : siteWebItems) {
					if (null != item && null != item.getSite()
							&& item.getSite().equals(wi.getSite())) {
						item.setM3u8Mode(wi.getM3u8Mode());
						item.setM3u8Time(wi.getM3u8Time());
					}
				}
				
				// Stored on the item, so a later reload or a replay of the same video reuses the
				// list.
				item.setSiteWebItems(siteWebItems);
			}
			
			String curSite = item.getSite();
			// An empty current site never matches, which leads to the first-site fallback below.
			if (!TextUtils.isEmpty(curSite)) {
				for (WebItem phpWebItem : siteWebItems) {
					if (curSite.equals(phpWebItem.getSite())) {
						findSiteWebItem = phpWebItem;
						break;
					}
				}
			}
			
			LogHelper.d(TAG, "getWebList succeed," + this);
			// 路线不匹配
			if (findSiteWebItem == null) {
				LogHelper.e(TAG, "Video not find in CurSite:" + curSite);
				// When the current site is not listed, a switch to the first site is posted and
				// this load is cancelled without dropping that post. Returning true lets run go
				// on, but crack then sees the cancel and the completion post is skipped, so only
				// the site switch continues.
				String newSite = siteWebItems.get(0).getSite();
				swithSiteInThread(newSite);
				cancelTaskKeepCallbacks();
				return true;
			}
			
			findSiteWebItem.setDanmaku(item.getDanmaku());
			findSiteWebItem.setBarrage(item.getBarrage());
			findSiteWebItem.setSites_mode(item.getSites_mode());
			
			// Data from the matched site entry is copied into the playing item, which crack then
			// resolves.
			copyFromSiteWebItems(findSiteWebItem,item);
			
			initWebItem(findSiteWebItem);
			onInfoInThread(601, 1);
			return true;
		}
		
		/** 
		 * @Description: 视频解析
		 * @return : boolean
		 */ 
		private boolean crack() {
			
			// The crack time is set in finally, so it is recorded on cancel and failure as well as
			// on success.
			long startCrack = System.currentTimeMillis();
			try {
				if (isCancelled()) {
					return false;
				}

				if (item == null) {
					LogHelper.e(TAG, "item = null," + this);
					return false;
				}

				LogHelper.d(TAG, "crack start," + this);
				if (!crackWebItem(item)) {
					LogHelper.e(TAG, "crack failed:" + item + "," + this);
					return false;
				}

				// Resolving counts as failed unless it filled at least one segment.
				if (item.getSubItemMap() == null
						|| item.getSubItemMap().size() <= 0) {
					LogHelper.e(TAG, "item.getSubItemMap is empty:" + item
							+ "," + this);
					return false;
				}
				LogHelper.d(TAG, "crack succeed," + this);
			} finally {
				// 解析视频时间
				item.setCrackTime(System.currentTimeMillis() - startCrack);
			}

			return true;
		}
		
		/** 
		 * @Description: 获取广告信息
		 * @return : void
		 */ 
		private void getAdInfo() {
			
			if (isCancelled()) {
				return;
			}
			
			// An item that already holds ads is not asked again.
			if (item.getAdCount() > 0) {
				LogHelper.d(TAG, "AdCount > 0, not get again," + this);
				return;
			}
			
			LogHelper.d(TAG, "getAdInfo start,"  + this);
			// This thread only posts onGetAdInfoTry to the ad listener; it does not wait for any
			// result.
			onGetAdInfoTryInThread();
			
			if (isCancelled()) {
				return;
			}
			
		}

	
		private void onLoadWebItemComplete(final int errId) {
			// This check runs on the worker before posting; a cancel that lands between the post
			// and its run is caught by the check inside the runnable.
			if (isCancelled() || handler == null) {
				return;
			}

			handler.post(new Runnable() {
				@Override
				public void run() {
					// a load cancelled after the check above ends here
					if (cancelled) {
						return;
					}
					// Success reports 602 with 1 and then calls playOnCrackSuccess; failure
					// reports 602 with 0 and then the error code.
					if (errId == 0) {
						onInfo(602, 1);
						playOnCrackSuccess();
					} else {
						onInfo(602, 0);
						onError(errId);
					}
				}
			});

		}

		private void onInfoInThread(final int what, final Object extra) {
			if (isCancelled() || handler == null) {
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					onInfo(what, extra);
				}
			});

		}
		
		private void swithSiteInThread(final String newSite) {
			if (isCancelled() || handler == null) {
				return;
			}

			handler.post(new Runnable() {
				@Override
				public void run() {
					_switchSite(newSite);
				}
			});
		}

		private void onGetAdInfoTryInThread() {
			if (isCancelled() || handler == null
					|| getBaofengPlayerAdListener() == null) {
				return;
			}

			handler.post(new Runnable() {
				@Override
				public void run() {
					getBaofengPlayerAdListener().onGetAdInfoTry();
				}
			});
		}
		
		
		private void onGetAdInfoCompleteInThread(final int result,
				final long adConsultStart) {
			if (isCancelled() || handler == null
					|| getBaofengPlayerAdListener() == null) {
				return;
			}

			// The elapsed time is taken on the worker before posting, so handler delay is not
			// counted.
			final long adConsultTime = System.currentTimeMillis()
					- adConsultStart;

			handler.post(new Runnable() {
				@Override
				public void run() {
					getBaofengPlayerAdListener().onGetAdInfoComplete(result,
							adConsultTime);
				}
			});
		}
	}

	/** 
	 * @Description: 检查是否播放广告
	 * @return : void
	 */
	private void checkPlayAdFlag() {
		// 播放广告开关关闭
		if (!SettingPreferences.getInstance(getContext()).isBeforeThePatchOpen()) {
			LogHelper.d(TAG, "isPlayAd switch is false, not play ad");
			return;
		}
		// 过滤不播放广告的情况
		if (webItem == null) {
			LogHelper.d(TAG, "webItem is null, not play ad");
			return;
		}
		if (webItem.isDownload()) {
			LogHelper.d(TAG, "webItem is download, not play ad");
			return;
		}
		if (getBasePlayerType() == 1) {
			LogHelper.d(TAG, "SystemPlayer, not play ad");
			return;
		}
		if (isAdPlayCompleted()) {
			LogHelper.d(TAG, "ad already played, not play ad");
			return;
		}
		// The ad plays only when the switch is on, the item exists and is online, the base player
		// type is not 1, and this video has not had its ad yet. The fake position starts at 0 for
		// the ad.
		setPlayAd(true);
		setCurrentAdSegIndex(-1);
		setFakeCurrentPosition(0);
	}

	@Override
	public final void onAdPrepared(BasePlayer basePlayer) {
		isAdPrepared = true;
		LogHelper.d(TAG, "onAdPrepared");
		if (getBaofengPlayerAdListener() != null) {
			getBaofengPlayerAdListener().onAdPrepared(this);
		}
	}

	@Override
	public void onAdDownloadComplete(BasePlayer basePlayer) {
		LogHelper.d(TAG, "onAdDownloadComplete");
	}

	@Override
	public final void onAdInfo(BasePlayer basePlayer, int what, Object extra) {
		LogHelper.d(TAG, "onAdInfo what = " + what + ",extra = " + extra);
		// Code 711 carries the new ad segment index as an Integer and marks where that segment
		// starts, for getCurrentAdPosition; every code is then passed on to the ad listener.
		if (what == 714) {
			getCurrentPosition();
		} else if (what == 711) {
			setCurrentAdSegIndex((Integer) extra);

			currentAdStartPos = getCurrentPosition();
		}

		if (getBaofengPlayerAdListener() != null) {
			getBaofengPlayerAdListener().onAdInfo(this, what,
					extra);
		}
	}

	@Override
	public final void onAdError(BasePlayer basePlayer, int what) {
		LogHelper.e(TAG, "onAdError:" + BfPlayerMsgUtils.formatErrMsg(what));
		if (getBaofengPlayerAdListener() != null) {
			getBaofengPlayerAdListener()
					.onAdError(this, what);
		}
	}

	@Override
	public final void onAdSaveFail(BasePlayer basePlayer, int adSegIndex) {
		
	}

	@Override
	public void onAdCompletion(BasePlayer basePlayer) {
		LogHelper.d(TAG, "onAdCompletion");
		// The listener is told first because onAdFinish clears it; after that, the video is
		// recorded as having had its ad.
		if(getBaofengPlayerAdListener() != null) {
			getBaofengPlayerAdListener().onAdCompletion(this);
		}

		onAdFinish(basePlayer);

		setAlreadyPlayedAd();
	}

	/**
	 * @Description: 广告完成后回调
	 * @param basePlayer
	 * @return : void
	 */
	protected void onAdFinish(BasePlayer basePlayer) {
		// Leaves ad mode on both this player and the base player and detaches both ad listeners.
		// It then sets the shown position to the real video's play time and starts timing the real
		// load.
		setPlayAd(false);
		basePlayer.setIsPlayAd(false);
		isAdPrepared = false;
		setBaofengPlayerAdListener(null);
		basePlayer.setBasePlayerAdListener(null);
		setFakeCurrentPosition(getPlayTime());
		onStartLoadRealVideo();
	}

	protected final boolean isPlayAd() {
		LogHelper.d(TAG, "isPlayAd = "+ isPlayAd);
		return isPlayAd;
	}

	/**
	 * @Description: 设置广告状态
	 * @param isPlayAd
	 * @return : void
	 */
	protected final void setPlayAd(boolean isPlayAd) {
		this.isPlayAd = isPlayAd;
		LogHelper.d(TAG, "setPlayAd = "+ isPlayAd);
	}
	
	@Override
	public int getCurrentAdSegIndex() {
		return currentAdSegIndex;
	}

	protected void setCurrentAdSegIndex(int curAdSegIndex) {
		currentAdSegIndex = curAdSegIndex;
	}

	private void setAlreadyPlayedAd() {
		lastPlayAdWebItem = webItem;

		LogHelper.d(TAG, "setAlreadyPlayedAd webItem = "+ webItem);
	}

	private boolean isAdPlayCompleted() {
		boolean isAdPlayCompleted = false;
		if (null != webItem && webItem.isSameVideo(lastPlayAdWebItem)) {
			isAdPlayCompleted = true;
		}

		LogHelper.d(TAG, "isAdPlayCompleted = "+ isAdPlayCompleted
				+ " lastPlayAdWebItem = "+ lastPlayAdWebItem);
		return isAdPlayCompleted;
	}

	@Override
	public void skipCurrentAd() {
		LogHelper.e(TAG, "Unimplemented Method: skipCurrentAd");
	}

	@Override
	public void skipAllAds() {
		LogHelper.d(TAG, "skipAllAds");
		if (!isPlayAd()) {
			LogHelper.e(TAG, "isPlayAd is false, cannot skipAllAds");
			return;
		}
		
		onAdFinish(getBasePlayer());

		LogHelper.toast(getContext(), "广告被跳过", Toast.LENGTH_SHORT);

		// With no loader, nothing more happens here. A loader that has finished gets
		// playOnCrackSuccess called directly, while one still running leaves playback to its own
		// completion post.
		if (loadWebItemThread == null) {
			return;
		}

		if (!loadWebItemThread.isAlive()) {
			playOnCrackSuccess();
		}
	}

	@Override
	public int getCurrentAdPosition() {
		int curPos = getCurrentPosition();
		LogHelper.d(TAG,
				"getCurrentAdPosition getCurrentPosition() = " + curPos
						+ ", currentAdStartPos = " + currentAdStartPos);
		// Example: position 5000 with the ad segment starting at 3000 gives 2000.
		return curPos - currentAdStartPos;
	}

	@Override
	public boolean canStart() {
		// While an ad is pending, starting waits only for the ad, not for the checks in
		// BaofengPlayer.
		if (isPlayAd) {
			if (isAdPrepared) {
				return true;
			}

			LogHelper.w(TAG, "Ad not prepared,cannot start now");
			return false;
		}

		return super.canStart();
	}

	@Override
	protected void checkPlayObjectChange(Object playObject) {
		if (!(playObject instanceof WebItem)) {
			return;
		}

		WebItem playItem = (WebItem) playObject;
		
		// If the last object was not a WebItem, this is treated as a new item.
		if (!(getLastPlayObject() instanceof WebItem)) {
			onPlayObjectChanged(playObject);
			return;
		}
		
		WebItem lastWebItem = (WebItem) getLastPlayObject();
		// For the same video, a non-empty site that differs from oldSite becomes a site switch.
		// The new item borrows the last item's site list when it has none; when neither has one,
		// no switch is flagged.
		if (playItem.isSameVideo(lastWebItem)) {
			String newSite = playItem.getSite();
			if(TextUtils.isEmpty(newSite)){
				return;
			}
			if (newSite.equals(getOldSite())) {
				return;
			}
			if (isListEmpty(playItem.getSiteWebItems())) {
				if (isListEmpty(lastWebItem.getSiteWebItems())) {
					return;
				} else {
					// 设置当前webItem的地址集合为上次的地址集合
					playItem.setSiteWebItems(lastWebItem.getSiteWebItems());
				}
			} 

			isSwitchSite = true;
		} else {
			onPlayObjectChanged(playObject);
		}
	}


	/** 
	 * @Description: 播放对象改变此时调一次
	 * @param playObject
	 * @return : void
	 * @see com.lorririx.smart.play.stormplayer.BaofengPlayer#onPlayObjectChanged(java.lang.Object)
	 */
	@Override
	protected void onPlayObjectChanged(Object playObject) {
		super.onPlayObjectChanged(playObject);
		
		WebItem playItem = (WebItem) playObject;

		// Online items drop their cached segments and site list so the loader fetches them again;
		// downloaded items keep theirs.
		if (!playItem.isDownload()) {
			playItem.setSubItemMap(null);
			playItem.setSiteWebItems(null);
		}
		
		// oldSite holds the site being played; checkPlayObjectChange compares against it and the
		// site-switch report sends it.
		setOldSite(playItem.getSite());
		
		LogHelper.d("switchSite", "onPlayObjectChanged:" + playObject);
	}
	
	protected final void onInfoSwitchSite(String newSite){
		LogHelper.d("switchSite", "switchSite "+"\""+ getOldSite() + "\"" + " -> "+"\""+newSite+"\"");
		// The old site is sent with code 802 before setOldSite overwrites it.
		onInfo(703, 802);
		onInfo(802, getOldSite());
		setOldSite(newSite);
	}
	
	protected final void onInfoSwitchDefinition(int oldDefinition){
		onInfo(703, 801);
		onInfo(801, oldDefinition);
	}
	
	/**
	 * Static, so every instance reads and writes one value.
	 */
	public static String oldSite;

	private void setOldSite(String site) {
		oldSite = site;
		LogHelper.d("switchSite","setOldSite:" + site);
	}

	public String getOldSite() {
		return oldSite;
	}
	
	private boolean isListEmpty(List list) {
		return list == null || list.size() <= 0;
	}
	
	protected void onStartLoadRealVideo() {
		// Wall-clock start that onPrepared reads, followed by a report of code 603 with 0.
		startLoadRealVideo = System.currentTimeMillis();
		onInfo(603, 0);
	}
}
