/*
 * Builds and caches one player object per surface, choosing a player kind and a base decoder type
 * from the item to be played. One static factory instance is kept: getInstance returns it while
 * the same surface is passed, and otherwise destroys it and builds a new one. createBfPlayer sends
 * a WebItem through validation, a check for an already-built player and type selection; a String
 * path is wrapped in a FileListItem and typed by its path prefix and flags. Both routes end in
 * _createBfPlayer, which stops the previous player, records the new kind in bfPlayerType and
 * builds the matching class. switchBfPlayer builds a replacement and moves the old player's
 * listeners onto it.
 */
package com.lorririx.smart.play.call;

import android.content.Context;
import android.text.TextUtils;

import com.lorririx.smart.common.prefs.PlayerPreferences;
import com.lorririx.smart.common.utils.LogHelper;
import com.lorririx.smart.core.P2P;
import com.lorririx.smart.domain.FileListItem;
import com.lorririx.smart.domain.SubItem;
import com.lorririx.smart.domain.WebItem;
import com.lorririx.smart.play.stormplayer.BaofengCloudPlayer;
import com.lorririx.smart.play.stormplayer.BaofengPlayer;
import com.lorririx.smart.play.stormplayer.ComplexBfPlayer;
import com.lorririx.smart.play.stormplayer.DlMergerBfPlayer;
import com.lorririx.smart.play.stormplayer.DlMultiSegBfPlayer;
import com.lorririx.smart.play.stormplayer.LocalAssocSimpleBfPlayer;
import com.lorririx.smart.play.stormplayer.LocalSimpleBfPlayer;
import com.lorririx.smart.play.stormplayer.OnlineMergerBfPlayer;
import com.lorririx.smart.play.stormplayer.OnlineMultiSegBfPlayer;
import com.lorririx.smart.play.stormplayer.P2PMultiSegBfPlayer;
import com.lorririx.smart.play.stormplayer.P2PSimpleBfPlayer;
import com.lorririx.smart.play.stormplayer.RemoteSTPBfPlayer;
import com.lorririx.smart.play.stormplayer.WebAssocSimpleBfPlayer;
import com.lorririx.smart.play.utils.LibraryUtils;
import com.lorririx.smart.play.utils.PlayCheckUtil;
import com.lorririx.smart.play.view.StormSurface;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class BaofengPlayerFactory {

	private final static String TAG = "BaofengPlayerFactory";
	/**
	 * Kind code of the player held in bfPlayer. _createBfPlayer sets it before building, and its
	 * default branch resets it to 0 for an unknown kind.
	 */
	private int bfPlayerType;
	private Context context;
	/**
	 * Shared instance: getInstance replaces it and destory clears it.
	 */
	private static BaofengPlayerFactory factory;
	private StormSurface surfaceFlipper;
	/**
	 * Current player. _createBfPlayer stops and replaces it, and destory releases it.
	 */
	private IBaofengPlayer bfPlayer;

	/**
	 * Maps base player types 1, 2 and 3 to their display labels; any other value gets the fallback
	 * label.
	 */
	public static final String getBasePlayerName(int basePlayerType) {
		switch (basePlayerType) {
		case 1:
			return "硬解";
		case 2:
			return "软解";
		case 3:
			return "硬解+";
		}
		return "未知";
	}

	/**
	 * Base types 1 to 3 are the only ones _createBfPlayer accepts.
	 */
	private static boolean isValidBasePlayerType(int basePlayerType) {
		switch (basePlayerType) {
		case 1:
		case 2:
		case 3:
			return true;
		}
		return false;
	}

	/**
	 * Consulted only on the WebItem route, where a listed kind overrides getBfType. Kinds 23 and
	 * 30 are not listed, so they come only from the FileListItem route.
	 */
	private static boolean isValidBFPlayerType(int bfPlayerType) {
		switch (bfPlayerType) {
		case 1:
		case 2:
		case 10:
		case 11:
		case 12:
		case 20:
		case 21:
		case 22:
		case 31:
			return true;
		}
		return false;
	}

	public static synchronized BaofengPlayerFactory getInstance(Context con,
			StormSurface stormSurface) {
		System.out.println("BaofengPlayerFactory creeate");
		// The instance is reused only for the identical surface object. A different surface,
		// including null, destroys the old player and uninitialises P2P before a new factory is
		// built.
		if (factory != null) {
			if (factory.surfaceFlipper == stormSurface) {
				return factory;
			} else {
				factory.destory();
				factory = null;
			}
		}
		// This check runs after any old factory has been destroyed, so a null context leaves no
		// factory at all.
		if (con == null) {
			LogHelper.e(TAG, "context = null");
			return null;
		}
		// A null surface is allowed; the players are then built with no surface, which the log
		// treats as audio-only playback.
		if (stormSurface == null) {
			LogHelper.w(TAG, "stormSurface is null, play music only!!");
		}
		BaofengPlayer.reset();
		factory = new BaofengPlayerFactory(con, stormSurface);
		LogHelper.d(TAG, "factory create " + factory);
		return factory;
	}

	private BaofengPlayerFactory(Context con, StormSurface stormSurface) {
		context = con;
		surfaceFlipper = stormSurface;
	}

	/**
	 * The static accessors read the shared instance and give 0 or null when no factory exists.
	 */
	public static final int getBfPlayerType() {
		if (factory == null) {
			return 0;
		}
		return factory.bfPlayerType;
	}

	public static final IBaofengPlayer getCurrentBfPlayer() {
		if (factory == null) {
			return null;
		}
		return factory.bfPlayer;
	}

	/**
	 * A bfPlayType of 0 is not a valid kind, so the kind is derived from the item; a base type of
	 * 0 likewise lets the base type be derived.
	 */
	public final IBaofengPlayer createBfPlayer(Object playObject,
			boolean isSysplushOpen) {
		return createBfPlayer(playObject, 0, 0, isSysplushOpen);
	}

	public final IBaofengPlayer createBfPlayer(Object playObject,
			int basePlayType, boolean isSysplushOpen) {
		return createBfPlayer(playObject, 0, basePlayType, isSysplushOpen);
	}

	/**
	 * 提供 BfPlayer，
	 * 
	 * @param playObject
	 *            WebItem, FileListItem or String
	 * @param bfPlayType
	 *            0,非0时表示强制可以指定的 BFPlayer
	 * @param basePlayType
	 *            基础系统播放器类型
	 */
	public final IBaofengPlayer createBfPlayer(Object playObject,
			int bfPlayType, int basePlayType, boolean isSysplushOpen) {
		if (playObject == null) {
			LogHelper.e(TAG,
					"playObject is null, cann't createBfPlayer");
			return null;
		}
		// bfPlayType is honoured only for a WebItem; the FileListItem route ignores both it and
		// isSysplushOpen.
		if (playObject instanceof WebItem) {
			WebItem webItem = (WebItem) playObject;
			return _createBfPlayerForWebItem(webItem, bfPlayType, basePlayType, isSysplushOpen);
		}
		// 若是String，需要转换为FileListItem 对象
		if (playObject instanceof String) {
			String path = (String) playObject;
			// The String becomes a new FileListItem with only its path set, then falls into the
			// FileListItem branch below.
			playObject = new FileListItem();
			((FileListItem) playObject).setPath(path);
		}
		// 若是FileListItem，根据看是否是异源视屏等
		if (playObject instanceof FileListItem) {
			FileListItem fileListItem = (FileListItem) playObject;
			return _createBfPlayerForFileListItem(fileListItem, basePlayType);
		}
		// Any other object type gives null.
		LogHelper.e(TAG, "Unsupported PlayObject Type");
		return null;
	}

	/**
	 * 根据情况，切换播放器
	 * 
	 * @param bfPlayer
	 * @param item
	 * @return
	 */
	public IBaofengPlayer switchBfPlayer(IBaofengPlayer bfPlayer, Object item) {
		// 校验
		if (bfPlayer == null) {
			LogHelper.e(TAG, "bfPlayer is null");
			return null;
		}
		if (!(item instanceof WebItem)) {
			LogHelper
					.e(TAG, "playObject is not a WebItem, cann't switchBfPlayer");
			return null;
		}

		int bfType = 0;
		int baseType = 0;
		// 目前只有 WebItem 才需要切换播放器
		WebItem webItem = (WebItem) item;

		// 切换策略
		int curBfPlayerType = bfPlayer.getBfPlayerType();
		// For online items the P2P flag decides first. A P2P site moves to kind 12 with base 2,
		// and a non-P2P item currently on kind 12 moves to kind 1 with base 2.
		if (!webItem.isDownload()) {
			if (webItem.isP2PSite()) {
				if (curBfPlayerType == 12) {
					LogHelper.e(TAG, "Are you kidding? no need to switch bfplayer");
					return null;
				}
				bfType = 12;
				baseType = 2;
				return _switchBfPlayer(bfPlayer, item, bfType, baseType);
			}
			if (curBfPlayerType == 12) {
				bfType = 1;
				baseType = 2;
				return _switchBfPlayer(bfPlayer, item, bfType, baseType);
			}
		}
		// Otherwise the paired kinds toggle: 1 with 10 for online items, and 2 with 11 for
		// downloads. Moving to 10 or 11 uses base 1, and moving back uses base 2. Example: current
		// kind 2 becomes 11 with base type 1.
		switch (curBfPlayerType) {
		case 1:
			bfType = 10;
			baseType = 1;
			return _switchBfPlayer(bfPlayer, item, bfType, baseType);
		case 2:
			bfType = 11;
			baseType = 1;
			return _switchBfPlayer(bfPlayer, item, bfType, baseType);
		case 10:
			bfType = 1;
			baseType = 2;
			return _switchBfPlayer(bfPlayer, item, bfType, baseType);
		case 11:
			bfType = 2;
			baseType = 2;
			return _switchBfPlayer(bfPlayer, item, bfType, baseType);
		}
		// Any other current kind, such as 12 for a downloaded item, or 21, has no switch target.
		LogHelper.e(TAG,
				"Unsupported switchplayer case");
		return null;
	}

	/**
	 * 检查 webItem 是否 OK
	 * 
	 * @param webItem
	 * @return
	 */
	private boolean _isValidWebItem(WebItem webItem) {
		if (webItem == null) {
			return false;
		}
		// The album id must parse to a positive long. stringToLong turns null or non-numeric text
		// into 0, so such ids fail here.
		if (stringToLong(webItem.getAlbumId()) <= 0L) {
			LogHelper.e(TAG, "webItem.getAlbumId() = " + webItem.getAlbumId());
			return false;
		}
		if ((webItem.getSeq() <= 0L)) {
			LogHelper.e(TAG, "webItem.getSeq() = " + webItem.getSeq());
			return false;
		}
		
		// Order matters. _checkSubItemMap clears the map for online items before the path and P2P
		// checks read it, so both checks pass at once for online items. _checkP2P never fails; it
		// may only rewrite the site.
		if (!_checkSubItemMap(webItem) || !_checkSubItemPlayPath(webItem) || !_checkP2P(webItem)) {
			return false;
		}
		return true;
	}

	private final boolean _checkSubItemMap(WebItem webItem) {
		// A downloaded item needs at least one sub item. For an online item the map is set to null
		// on the caller's WebItem itself.
		if (webItem.isDownload()) {
			HashMap<Integer, SubItem> subItems = webItem.getSubItemMap();
			if ((subItems == null || subItems.size() <= 0)
					) {
				return false;
			}
		} else {
			// 在线播放时不使用子项目，清空
			webItem.setSubItemMap(null);
		}
		return true;
	}

	private final boolean _checkSubItemPlayPath(WebItem webItem) {
		HashMap<Integer, SubItem> subItems = webItem.getSubItemMap();
		if (subItems != null) {
			// Looks up keys 0 to size-1, so the check fails at the first of those keys that has no
			// entry. Each sub item needs either an existing file at its path or, when the path is
			// empty, a non-empty sub URI.
			for (int i = 0; i < subItems.size(); i++) {
				SubItem subItem = subItems.get(i);
				if (subItem == null) {
					return false;
				}
				if (TextUtils.isEmpty(subItem.getPath())) {
					if (TextUtils.isEmpty(subItem.getSubUri())) {
						LogHelper.e(TAG, "SubItem path and subUri is empty");
						return false;
					}
				} else {
					File file = new File(subItem.getPath());
					if (!file.exists()) {
						LogHelper.e(TAG, "SubItem path not exist:"
								+ subItem.getPath());
						return false;
					}
				}
			}
		}
		return true;
	}

	private final boolean _checkP2P(WebItem webItem) {
		// Only sub item 0 is read. A qstp URI on a non-P2P site rewrites the site to bf-480, and
		// any other non-empty URI on a P2P site blanks the site. This runs before the type is
		// chosen, so getBfType sees the rewritten site.
		if (webItem.getSubItemMap() != null && webItem.getSubItemMap().size() > 0) {
			boolean isP2P = webItem.isP2PSite();
			SubItem subItem = webItem.getSubItemMap().get(0);
			String subUri = subItem.getSubUri();
			if (!TextUtils.isEmpty(subUri)) {
				
				if(subUri.startsWith("qstp")) {
					if(!isP2P) {
						LogHelper.e(TAG, "Wrong Site!!!" + " I will Fix Site to 'Bf-480', site = " + webItem.getSite() + ", subUri = " + subUri);
						webItem.setSite("bf-480");
					}
				} else {
					if(isP2P) {
						LogHelper.e(TAG, "Wrong Site!!!" + " I will Fix Site to '', site = " + webItem.getSite() + ", subUri = " + subUri);
						webItem.setSite("");
					}
				}
			}
		}
		return true;
	}

	/**
	 * Tells whether the held player matches the item's category: kind 12 for P2P sites, 2 or 11
	 * for downloads, and 1 or 10 for online items. A forced bfPlayType is not compared, so a
	 * matching player is returned even when another kind was requested.
	 */
	private boolean _isBfPlayerAlreadyCreatedForWebItem(WebItem webItem) {
		if (bfPlayer == null) {
			return false;
		}
		if (webItem.isP2PSite()) {
			if (bfPlayerType == 12) {
				return true;
			}
		} else if (webItem.isDownload()) {
			if (bfPlayerType == 2
					|| bfPlayerType == 11) {
				return true;
			}
		} else {
			if (bfPlayerType == 1
					|| bfPlayerType == 10) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 根据 WebItem 的情况，生成BFPlayer
	 * 
	 * @param webItem
	 * @param inputBfType
	 * @param inputBaseType
	 * @return
	 */
	private final IBaofengPlayer _createBfPlayerForWebItem(WebItem webItem,
			int inputBfType, int inputBaseType, boolean isSyspusOpen) {
		if (!_isValidWebItem(webItem)) {
			return null;
		}
		// 若已经存在，就返回已有的
		if (_isBfPlayerAlreadyCreatedForWebItem(webItem)) {
			return bfPlayer;
		}
		// 产生对应的 bfPlayerType
		int bfType = isValidBFPlayerType(inputBfType) ? inputBfType
				: getBfType(webItem);
		int baseType = isValidBasePlayerType(inputBaseType) ? inputBaseType
				: getBaseType(webItem, isSyspusOpen);
		return _createBfPlayer(bfType, baseType);
	}

	/**
	 * 根据 webItem 的信息，产生对应的 bfPlayerType
	 * 
	 * @param webItem
	 * @return
	 */
	private int getBfType(WebItem webItem) {
		// P2P takes precedence over download. An online item gets kind 1 when isSupportLeftEye
		// holds, else 10.
		int bfType = 0;
		if (webItem.isP2PSite()) {
			bfType = 12;
		} else if (webItem.isDownload()) {
			bfType = 11;
		} else {
			if (PlayCheckUtil.isSupportLeftEye(context)) {
				bfType = 1;
			} else {
				bfType = 10;
			}
		}
		return bfType;
	}

	/**
	 * 根据 webItem 的信息，产生对应的 basePlayerType
	 * 
	 * @param webItem
	 * @return
	 */
	private int getBaseType(WebItem webItem, boolean isSysplusOpen) {
		int baseType = 0;
		// On the white list (value 1) with left-eye support, a 3D item (getThreeD above 0) gets
		// base 2 and any other item gets 3 or 2 by isSysplusOpen. Without left-eye support the
		// base is 1 whether listed or not. Example: a listed device with support, a 2D item and
		// isSysplusOpen true gives 3.
		if (PlayerPreferences.getInstance(context).getIsInWhiteList() == 1) {
			if (PlayCheckUtil.isSupportLeftEye(context)) {
				if (webItem != null && webItem.getThreeD() > 0) {
					baseType = 2;
				} else {
					baseType = isSysplusOpen ? 3
							: 2;
				}
			} else {
				baseType = 1;
			}
		} else {
			if (PlayCheckUtil.isSupportLeftEye(context)) {
				baseType = 2;
			} else {
				baseType = 1;
			}
		}
		return baseType;
	}

	/**
	 * 根据 FileListItem 的对象，创建播放器
	 * 
	 * @param fileListItem
	 * @param inputBasePlayerType
	 * @return
	 */
	private final IBaofengPlayer _createBfPlayerForFileListItem(
			FileListItem fileListItem, int inputBasePlayerType) {
		if (fileListItem == null) {
			return null;
		}
		String path = fileListItem.getPath(context);
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		int bfPlayerType = 0;
		// The kind is picked in this order: STP flag gives 30; a qstp: prefix gives 23 with the
		// base forced to 2; yun: or yunlive: gives 31; an associated item gives 20 for an online
		// video, else 22; a plain local file gives 21. Example: "qstp:abc" gives kind 23 and base
		// 2 whatever base the caller passed.
		if (fileListItem.isSTPPlay()) {
			bfPlayerType = 30;
		} else if (path.startsWith("qstp:")) {
			bfPlayerType = 23;
			inputBasePlayerType = 2;
		} else if (path.startsWith("yun:") || path.startsWith("yunlive:")) {
			bfPlayerType = 31;
		} else {
			if (fileListItem.isAssociate()) {
				if (PlayCheckUtil.isOnlineVideo(path)) {
					bfPlayerType = 20;
				} else {
					bfPlayerType = 22;
				}
			} else {
				// 本地+单一播放文件
				bfPlayerType = 21;
			}
		}
		// 判断是否已经有了
		if (this.bfPlayerType == bfPlayerType && bfPlayer != null) {
			return bfPlayer;
		}
		// 获取可靠的baseType
		int baseType = inputBasePlayerType;
		// A valid caller base type is used as is. This always holds for qstp: paths, because that
		// branch forces base 2.
		if (isValidBasePlayerType(inputBasePlayerType)) {
			return _createBfPlayer(bfPlayerType, baseType);
		}
		// 到这里都是输入不合理了，需要重新计算baseType
		if (fileListItem.isAssociate()) {
			baseType = 2;
		} else if (path.toLowerCase(Locale.CHINA).contains(".bhd")) {
			baseType = 2;
		} else {

			int decodeMode = PlayerPreferences.getInstance(context)
					.getDecodeMode();
			switch (decodeMode) {
			case 0:
				baseType = PlayCheckUtil.isSupportSysDecode(context,
						fileListItem) ? 1
						: 2;
				break;
			case 1:
				baseType = 1;
				break;
			case 2:
				baseType = 2;
				break;
			default:
				break;
			}
		}
		return _createBfPlayer(bfPlayerType, baseType);
	}

	/**
	 * 创建相关的 BFPlayer
	 * 
	 * @param bfPlayerType
	 * @param inputBasePlayerType
	 */
	private final IBaofengPlayer _createBfPlayer(int bfPlayerType,
			int inputBasePlayerType) {
		// The base type is checked before the old player is touched, so a rejected request leaves
		// the current player in place.
		if (!isValidBasePlayerType(inputBasePlayerType)) {
			LogHelper.e(TAG, "invalid basePlayerType: " + inputBasePlayerType);
			return null;
		}

		// The previous player is stopped and dropped here, not released; only destory calls
		// release.
		if (bfPlayer != null) {
			bfPlayer.stop();
			bfPlayer = null;
		}
		// Recorded before construction, so getBfPlayerType already reports the new kind while the
		// player is being built.
		this.bfPlayerType = bfPlayerType;
		switch (bfPlayerType) {
		case 1:
			// 在线 + 分段合并 BFPlayer
			initOnlineMergerBfPlayer(inputBasePlayerType);
			break;
		case 2:
			initDownloadMergerBfPlayer(inputBasePlayerType);
			break;
		case 10:
			initOnlineMultiSegBfPlayer(inputBasePlayerType);
			break;
		case 11:
			initDownloadMultiSegBfPlayer(inputBasePlayerType);
			break;
		case 23:
			// P2P + 单独视频
			LogHelper.d(TAG, "_createBfPlayer p2p init");
			// The P2P kinds 23 and 12 initialise the P2P core with the library init path before
			// the player is built; destory uninitialises it.
			P2P.getInstance(context).init(context, LibraryUtils.getP2PPlayInitPath(context));
			bfPlayer = new P2PSimpleBfPlayer(context, surfaceFlipper,
					inputBasePlayerType);
			break;
		case 12:
			initP2PMultiSegBfPlayer(inputBasePlayerType);
			break;
		case 20:
			initWebAssocSimpleBfPlayer(inputBasePlayerType);
			break;
		case 21:
			// 本地 + 单一播放文件
			LogHelper.d(TAG, "_createBfPlayer 1 type = " + inputBasePlayerType);
			initLocalSimpleBfPlayer(inputBasePlayerType);
			break;
		case 22:
			initLocalAssocSimpleBfPlayer(inputBasePlayerType);
			break;
		case 30:
			initRemoteSTPBFPlayer(inputBasePlayerType);
			break;
		case 31:
			initCloudVideoPlayer(inputBasePlayerType);
			break;
		default:
			this.bfPlayerType = 0;
			LogHelper.e(TAG, "unkown bfPlayerType:" + bfPlayerType);
			return null;
		}
		LogHelper.d(TAG, "createBfPlayer type = " + bfPlayerType
				+ ",player = " + bfPlayer + ", factory = " + this);
		return bfPlayer;
	}

	/**
	 * Builds through _createBfPlayer, which stops whichever player the factory holds, then copies
	 * both listeners so callbacks continue on the new player.
	 */
	private IBaofengPlayer _switchBfPlayer(IBaofengPlayer oldPlayer,
			Object item, int bfPlayerType, int basePlayerType) {
		IBaofengPlayer newPlayer = _createBfPlayer(bfPlayerType, basePlayerType);
		if (newPlayer == null) {
			return null;
		}
		newPlayer.setBaofengPlayerListener(oldPlayer.getBaofengPlayerListener());
		newPlayer.setBaofengPlayerAdListener(oldPlayer.getBaofengPlayerAdListener());
		return newPlayer;
	}

	/**
	 * Each init helper builds one player class from the shared context, surface and base type,
	 * stores it in bfPlayer, and locks on the factory.
	 */
	private synchronized void initOnlineMergerBfPlayer(int inputBasePlayerType) {
		bfPlayer = new OnlineMergerBfPlayer(context, surfaceFlipper,
				inputBasePlayerType);
	}

	private synchronized void initDownloadMergerBfPlayer(int inputBasePlayerType) {
		bfPlayer = new DlMergerBfPlayer(context, surfaceFlipper,
				inputBasePlayerType);
	}

	private synchronized void initOnlineMultiSegBfPlayer(int inputBasePlayerType) {
		bfPlayer = new OnlineMultiSegBfPlayer(context, surfaceFlipper,
				inputBasePlayerType);
	}

	private synchronized void initDownloadMultiSegBfPlayer(
			int inputBasePlayerType) {
		bfPlayer = new DlMultiSegBfPlayer(context, surfaceFlipper,
				inputBasePlayerType);
	}

	private synchronized void initP2PMultiSegBfPlayer(int inputBasePlayerType) {
		P2P.getInstance(context).init(context, LibraryUtils.getP2PPlayInitPath(context));
		bfPlayer = new P2PMultiSegBfPlayer(context, surfaceFlipper,
				inputBasePlayerType);
	}

	private synchronized void initWebAssocSimpleBfPlayer(int inputBasePlayerType) {
		bfPlayer = new WebAssocSimpleBfPlayer(context, surfaceFlipper,
				inputBasePlayerType);
	}

	private synchronized void initLocalSimpleBfPlayer(int inputBasePlayerType) {
		bfPlayer = new LocalSimpleBfPlayer(context, surfaceFlipper,
				inputBasePlayerType);
	}

	private synchronized void initLocalAssocSimpleBfPlayer(
			int inputBasePlayerType) {
		bfPlayer = new LocalAssocSimpleBfPlayer(context, surfaceFlipper,
				inputBasePlayerType);
	}

	private synchronized void initRemoteSTPBFPlayer(int inputBasePlayerType) {
		bfPlayer = new RemoteSTPBfPlayer(context, surfaceFlipper,
				inputBasePlayerType);
	}

	private synchronized void initCloudVideoPlayer(int basePlayerType) {
		bfPlayer = new BaofengCloudPlayer(context, surfaceFlipper, basePlayerType);
	}

	/**
	 * Does anything only while a static instance exists. It resets the surface's display child,
	 * releases the player, uninitialises P2P and clears the instance, so the next getInstance
	 * builds a new factory.
	 */
	public synchronized void destory() {
		if (factory != null) {
			LogHelper.d(TAG, "factory destroy " + factory);
			if (surfaceFlipper != null) {
				surfaceFlipper.resetDisplayChild();
			}
			if (bfPlayer != null) {
				bfPlayer.release();
				bfPlayer = null;
			}
			P2P.getInstance(context).uninit();
			factory = null;
		}
	}

	/**
	 * 将保存的广告 WebItem 设置为 null
	 */
	public void resetLastPlayAdWebItem() {
		// Clears the static ad item that all ComplexBfPlayer instances share.
		ComplexBfPlayer.lastPlayAdWebItem = null;
	}
	
	/**
	 * Returns 0 for null, empty or non-numeric input instead of throwing; _isValidWebItem treats 0
	 * and below as invalid.
	 */
	public long stringToLong(String strparam) {
		long longParam = 0;
		try {
			longParam = Long.parseLong(strparam);
		} catch (Exception e) {
			longParam = 0;
		}
		return longParam;
	}
}
