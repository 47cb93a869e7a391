/*
 * Answers player capability questions: whether the CPU, device class and SDK level allow the soft
 * (system plus online) decoder, whether a file can use the system decoder, whether a site may be
 * handed to a browser and which user agent to send, and whether a URL is online. Device class and
 * CPU type are read from PlayerCorePreferences. Both soft-decode checks first apply the SDK gate
 * in supportSysDecodeOnly and then the library-file probe. A lazily built static table maps site
 * keys to bit flags read by isSupportBrowser and getPlayUa. checkLibs resets the left-eye flag and
 * starts native library setup only on the first run recorded in Preferences.
 */
package com.lorririx.smart.play.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lorririx.smart.common.utils.LogHelper;
import com.lorririx.smart.domain.FileListItem;
import com.lorririx.smart.play.db.SettingPreferences;
import com.lorririx.smart.play.prefs.PlayerCorePreferences;
import com.lorririx.smart.pref.Preferences;
import com.lorririx.smart.utils.PlaySDKUtils;

import java.io.File;
import java.net.URI;
import java.util.HashMap;

public final class PlayCheckUtil {

	private static final String PLAY_SITE_SINA_UA_PAD = "AppleCoreMedia/1.0.0.9A405 (iPad; U; CPU OS 5_0_1 like Mac OS X; zh_cn)";
	private static final String PLAY_SITE_SINA_UA = "Mozilla/5.0 (iPhone; CPU iPhone OS 6_0 like Mac OS X) AppleWebKit/536.26";

	/**
	 * cpu 是否为 arm_v7 或 arm_v7_neon
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isV7OrV7neon(Context context) {
		if (context instanceof Activity) {
			context = context.getApplicationContext();
		}
		String cpus = PlayerCorePreferences.getInstance(context).getCpuType();
		
		// Only the two exact ARMv7 strings count, and the literal is the receiver of equals, so a
		// null or any other CPU type returns false.
		if ("arm_v7_neon".equals(cpus) || "arm_v7".equals(cpus)) {
			return true;
		}

		return false;
		
	}

	
	// 是否支持左眼屏播放
	private static boolean isSurpportLeftEye;
	
	/**
	 * 是否支持左眼屏播放功能
	 * @param context
	 * @return
	 */
	public static boolean isSupportLeftEye(Context context) {
		
		return isSurpportLeftEye; 
	}
	/*
	 * 设置是否支持左眼屏播放
	 */
	public static void setSupportLeftEye(boolean isSurpportLeftEye) {
		PlayCheckUtil.isSurpportLeftEye = isSurpportLeftEye;
	}
	
	
	/**
	 * 当前是否支持系统+在线解码
	 *  
	 *  normal、middle 设备且 cpu 为 arm_v7_neon 时支持系统+在线
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isSupportSysPlusOnlineDecode(Context context) {

		// Both early exits run before any preference lookup: SDK 22 and above fails first, then a
		// missing surface flinger library on SDK 8–15. After that, a middle device with plain
		// arm_v7 (no neon) still returns false.
		if (supportSysDecodeOnly()) {
			return false;
		}
		if (isCodecDependantSystemFileMissing()) {
			return false;
		}
		
		if (context instanceof Activity) {
			context = context.getApplicationContext();
		}

		String diviceType = PlayerCorePreferences.getInstance(context).getDiviceType();
		if (!diviceType.equals(PlayerCorePreferences.DeviceType.normal + "") && !diviceType.equals(PlayerCorePreferences.DeviceType.middle + "")) {
			return false;
		}
		String cpus = PlayerCorePreferences.getInstance(context).getCpuType();
		if (cpus.equals("arm_v7_neon")) {
			return true;
		}

		return false;

	}
	
	/**
	 * True for both normal and middle device types; any other stored type string returns false.
	 */
	public static boolean isHighDevice(Context context) {
		if (context instanceof Activity) {
			context = context.getApplicationContext();
		}
		String diviceType = PlayerCorePreferences.getInstance(context).getDiviceType();
		if (diviceType.equals(PlayerCorePreferences.DeviceType.normal + "") || diviceType.equals(PlayerCorePreferences.DeviceType.middle + "")) {
			return true;
		}
		
		return false;
	}
	
	public static boolean isNormalDevice(Context context) {
		if (context instanceof Activity) {
			context = context.getApplicationContext();
		}
		String diviceType = PlayerCorePreferences.getInstance(context).getDiviceType();
		if (diviceType.equals(PlayerCorePreferences.DeviceType.normal + "")) {
			return true;
		}
		
		return false;
	}
	
	public static boolean isMiddleDevice(Context context) {
		if (context instanceof Activity) {
			context = context.getApplicationContext();
		}
		String diviceType = PlayerCorePreferences.getInstance(context).getDiviceType();
		if (diviceType.equals(PlayerCorePreferences.DeviceType.middle + "")) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * 当前是否只支持系统解码（sdk > 21）
	 *  
	 * 
	 * @return
	 */
	public static boolean supportSysDecodeOnly() {
		// Strictly greater than 21, so SDK 21 returns false and 22 returns true.
		if (Build.VERSION.SDK_INT > 21) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * 当前是否支持软解码（系统+在线）
	 *  
	 * 
	 * @return
	 */
	public static boolean isSupportSoftDecode() {
		if (supportSysDecodeOnly()) {			
			return false;
		}
		
		if (isCodecDependantSystemFileMissing()) {
			return false;
		}
		return true;
	}
	
	/**
	 * 看系统的libsurfaceflinger_client.so文件是否缺失，只在 sdk 8-15 上判断
	 * 
	 * @return
	 */
	public static boolean isCodecDependantSystemFileMissing() {
		// The inner FROYO to below-JELLY_BEAN bounds repeat this 8–15 range, so inside it the
		// result depends only on whether the file exists; outside it the method always returns
		// false.
		if (Build.VERSION.SDK_INT >= 8 && Build.VERSION.SDK_INT <= 15) {
			File surfaceFlingerLib = new File("/system/lib/libsurfaceflinger_client.so");
			int versionNum = Build.VERSION.SDK_INT;
			if (!surfaceFlingerLib.exists() && versionNum  >= Build.VERSION_CODES.FROYO && versionNum <  Build.VERSION_CODES.JELLY_BEAN) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 当前是否支持系统解码
	 * 根据文件类型以及查询系统数据库，是否扫描到了该文件，如果扫描到，则支持系统解码
	 * 支持bhd/ghd文件
	 * 
	 * @return
	 */
	public static boolean isSupportSysDecode(Context context, FileListItem file) {
		if (file == null) {
			return false;
		}
		
		// Suffix checks run instead of the media store query and ignore case, so MP4 matches. A ts
		// file is rejected without a query, and an empty or unlisted suffix falls through to a
		// database lookup by the file's path.
		String mediaType = file.getSuffix();
		if (!TextUtils.isEmpty(mediaType)) {
			if ("bhd".equalsIgnoreCase(mediaType) || "ghd".equalsIgnoreCase(mediaType)) {
				return true;
			} else if ("ts".equalsIgnoreCase(mediaType)) {
				// ts文件不支持系统解码
				return false;
			} else if ("storm".equalsIgnoreCase(mediaType) ||
					"mp4".equalsIgnoreCase(mediaType) ||
					"mp3".equalsIgnoreCase(mediaType) ||
					"3gp".equalsIgnoreCase(mediaType)){
				return true;
			}
		}
		return querySupportSysDecodeStatus(context, file.getPath(context));
	}
	
	private static HashMap<String,Integer> browserTable=null;
	/**
	 * Each value is a bit set: 8 means normal devices, 4 middle devices on SDK 14+, 2 middle
	 * devices below 14, 1 other types, and 16 selects a special user agent in getPlayUa. For
	 * example 24 is 16|8, and 15 enables all four device cases. Clearing first makes a repeat call
	 * rebuild the same contents.
	 */
	private static void initBrowserTable(){
		if (browserTable == null) {
			browserTable = new HashMap<String, Integer>();
		}
		browserTable.clear();
		browserTable.put("youku",12);
		browserTable.put("myouku",12);
		
		browserTable.put("tudou",12);
		browserTable.put("qiyi",8);
		browserTable.put("sohu",8);
		browserTable.put("letv",8);
		browserTable.put("funshion",8);
		browserTable.put("cntv",8);
		browserTable.put("m1905",8);
		browserTable.put("pptv",8);
		browserTable.put("pps",8);
		browserTable.put("sina",24);
		browserTable.put("tencent",8);
		browserTable.put("netease",0);
		browserTable.put("yinyuetai",0);
		browserTable.put("56",8);
		browserTable.put("xunlei",8);
		browserTable.put("wasu",0);
		browserTable.put("bf-h5",15);
		browserTable.put("imgo",8);
		browserTable.put("bf-240", 0);
		browserTable.put("bf-480", 0);
		browserTable.put("bf-720", 0);
		browserTable.put("bf-1080", 0);
		browserTable.put("default",8);
	}
	
	/**
	 * 是否支持调用浏览器播放
	 * @param site
	 * @return
	 */
	public static boolean isSupportBrowser(Context context, String site){
		
		
		if (context instanceof Activity) {
			context = context.getApplicationContext();
		}
		String diviceType = PlayerCorePreferences.getInstance(context).getDiviceType();
		int versonNum = Build.VERSION.SDK_INT;
		
		// Unknown sites, including null, fall back to the default entry (8), which allows browser
		// play only on normal devices.
		if (browserTable == null || browserTable.size() == 0) {
			initBrowserTable();
		}
		Integer code = browserTable.get(site);
		if (code == null) {
			code = browserTable.get("default");
		}
		boolean support = false;
		
		if (diviceType.equals(PlayerCorePreferences.DeviceType.normal + "")){
			support = (code & 8) > 0; //phone for normal
		}else if(diviceType.equals(PlayerCorePreferences.DeviceType.middle + "")){
			// Middle devices pick a bit by SDK level: code 8 on a middle device at SDK 14 tests
			// 8&4, which is 0, so the result is false.
			if(versonNum>=14){//pad 14 and above for middle
				support = (code & 4) > 0;
			}else{//pad below 14 for middle
				support = (code & 2) > 0;
			}
		}else{
			support = (code & 1) > 0;// for other device types
		}
		return support;
	}
	
	public static String getPlayUa(Context mContext, String site){
		if (browserTable == null || browserTable.size() == 0) {
			initBrowserTable();
		}
		if (!TextUtils.isEmpty(site)) {
			// Any site containing this substring, in any case, is normalised to the table key, so
			// variant site names share one entry.
			if (site.toLowerCase().contains("pptv")) {
				site = "pptv";
			}
		}
		// A site not in the table, including null, gets an empty user agent rather than the
		// default entry's.
		if(browserTable.get(site)==null)return "";
		// This key returns the pad user agent on every device even though its value 8 lacks bit
		// 16.
		if("imgo".equalsIgnoreCase(site))return PLAY_SITE_SINA_UA_PAD; 
		// Only the 24 entry has bit 16. The pad-or-phone choice comes from SettingPreferences, not
		// from the device type used by isSupportBrowser.
		if((browserTable.get(site)&16)>0){ //only sina
			if(SettingPreferences.getInstance(mContext).isPadDevice()){
				return PLAY_SITE_SINA_UA_PAD;
			}
			return PLAY_SITE_SINA_UA;
		}
		return "";
	}
	
	/**
	 * 判断当前所播放的文件是否支持系统解码
	 * 
	 * 系统数据库media里有该文件才支持系统解码：
	 * MediaStore.Video.Media.EXTERNAL_CONTENT_URI
	 * MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
	 * 
	 * MediaStore.MediaColumns.DATA ，调用的时候需要传入，指的是文件路径
	 * 
	 * @param context
	 * @param playUrl
	 * @return
	 */
	public static synchronized boolean querySupportSysDecodeStatus(Context context, String playUrl) {
		// A null path is rejected before the resolver is touched; because the method is static
		// synchronized, concurrent callers query one at a time.
		if (playUrl == null) {
			return false;
		}
		
		Cursor cursor = null;
		Cursor audioCcursor = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			String[] projection = null;
			// Matches rows whose DATA column equals the path exactly, passed as a bound argument;
			// the null projection returns all columns, but only the row count is used.
			String selection = MediaStore.MediaColumns.DATA + "=?";
			String[] selectionArgs = new String[] {playUrl};
			String sortOrder = null;
			cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection,
					selectionArgs, sortOrder);
			// The video store is checked first, and a hit returns true without querying audio.
			if (cursor != null && cursor.getCount() > 0) {
				// 如果查询到了这个视频，则支持系统解码
				return true;
			}
			
			// 地址传进来的是file的路径path，也可能是音频
			
			audioCcursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
			
			if (audioCcursor != null && audioCcursor.getCount() > 0) {
				// 如果查询到了这个音频，则支持系统解码
				return true;
			}
		} catch (SQLException e) {
			// Only SQLException is caught and leads to false; other runtime exceptions from the
			// resolver propagate after the cursors are closed.
			e.printStackTrace();
		} finally {
			// Runs on every exit path, including the early returns above, so each opened cursor is
			// closed once.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (audioCcursor != null && !audioCcursor.isClosed()) {
				audioCcursor.close();
			}
		}
		return false;
	}
	
	/**
	 * 是否是在线视频，http/https/rtsp/storm 地址都算在线视频
	 * @param playUrl
	 * @return
	 */
	public static boolean isOnlineVideo(String playUrl) {
		if (TextUtils.isEmpty(playUrl)) {
			return false;
		}
		// Fast path for the common prefix. Other strings are parsed, and one that is not valid URI
		// syntax, such as one containing a space, returns false.
		if (playUrl.startsWith("http://")) {
			return true;
		}
		
		URI uri;
		try {
			uri = new URI(playUrl);
		} catch (Exception e) {
			return false;
		}
		// Scheme comparison is case-sensitive, so an upper-case HTTPS scheme is not treated as
		// online.
		return "http".equals(uri.getScheme()) ||
				"https".equals(uri.getScheme())||
				"rtsp".equals(uri.getScheme()) ||
				"storm".equals(uri.getScheme());
	}
	/**
	 * 检查播放器各种动态库
	 * @param context
	 * @param initListener 
	 */
	public static void checkLibs(Context context, LibraryUtils.OnLibraryInitListener initListener) {
		// Reset on every call, so checkLibs overrides any earlier setSupportLeftEye(false).
		setSupportLeftEye(true);  //默认初始化为支持左眼屏
		String cpuTypes = PlaySDKUtils.getCPUType();
		LogHelper.d("login", "checkLibs cpuTypes " + cpuTypes);
		System.out.println("cpuTypes " + cpuTypes);
		
		// The first-run mark is saved before libSOInit, so later calls skip library setup whatever
		// libSOInit does; on those calls the listener is not passed on from here.
		if (Preferences.getInstance(context).isFirstRun()) {
			Preferences.getInstance(context).saveFirstRun();
			LibraryUtils.libSOInit(context, cpuTypes, initListener);
		}
	}

}
