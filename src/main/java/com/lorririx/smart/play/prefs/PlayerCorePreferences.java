/*
 * Keeps player settings in one SharedPreferences file named by Preference_Storm, reached through a
 * lazily created singleton bound to the application context. The constructor loads libPath and
 * diviceType into fields and fills an empty libPath with a default under the package's data
 * directory. Those two fields reach storage only when doSavePrefs is called, while the other
 * stored settings are read on each call and committed as soon as their setter runs. rightEarMode
 * and mDissmisApkDialogNum live only in memory, and isVideoQualityByOtherProcess reads the same
 * file through another package's context.
 */
package com.lorririx.smart.play.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.lorririx.smart.common.utils.LogHelper;

public class PlayerCorePreferences {
private static final String Preference_Storm = "PlayPrefs";
	
	public enum DeviceType{
		normal,middle,lowend
	}

	private SharedPreferences mPrefs;
	private static PlayerCorePreferences instance;

	private Context context;

	/**
	 * Returns the shared instance, creating it and loading preferences on first use.
	 * 
	 * @param context
	 *            Any context; its application context is kept
	 */
	public static PlayerCorePreferences getInstance(Context context) {
		if (instance == null) {
			instance = new PlayerCorePreferences(context.getApplicationContext());
		}
		return instance;
	}
	
	/**
	 * doLoadPrefs already assigns mPrefs during construction, so the SDK-dependent branch here
	 * runs only if mPrefs is null again; otherwise the instance opened with MODE_PRIVATE is
	 * returned.
	 */
	private SharedPreferences getmPrefs() {
		if (mPrefs == null) {
			if (Build.VERSION.SDK_INT >= 11) {
				mPrefs = context.getSharedPreferences(Preference_Storm,
					       Context.MODE_MULTI_PROCESS);	
			} else {
				mPrefs = context.getSharedPreferences(Preference_Storm,
					       Context.MODE_WORLD_WRITEABLE);
			}
		}
		return mPrefs;
	}

	private PlayerCorePreferences(Context context) {
		this.context = context.getApplicationContext();
		doLoadPrefs();
	}
	
	/**
	 * 	lib库路径为空时，默认使用"/data/data/<包名>/libs/"
	 */
	private void checkLibPath(){
		// For example, with package "a.b" and no stored libPath, libPath becomes
		// "/data/data/a.b/libs/".
		if (!TextUtils.isEmpty(libPath)) {
			return;
		}
		String pkgName = context.getApplicationContext().getPackageName(); 
		libPath = "/data/data/" + pkgName+ "/libs/";
	}

	private void doLoadPrefs() {
		mPrefs = context.getSharedPreferences(Preference_Storm, Context.MODE_PRIVATE);
		libPath = mPrefs.getString("libPath", "");
		// The enum constant is stored by its name, so the default is the string "lowend".
		diviceType = mPrefs.getString("diviceType", DeviceType.lowend+"");
		// Runs after loading so that a missing or empty stored libPath is replaced before any
		// getter can return it.
		checkLibPath();
	}

	public void doSavePrefs() {
		if (mPrefs == null)
			return;
		SharedPreferences.Editor prefEditor = mPrefs.edit();
		prefEditor.putString("libPath", libPath);
		prefEditor.putString("diviceType", diviceType);
		// commit writes synchronously, and its boolean result is not checked.
		prefEditor.commit();
	}

	private String libPath;

	public String getLibPath() {
		return libPath;
	}

	public void setLibPath(String libPath) {
		this.libPath = libPath;
	}
	
	/* Omx Parames */
	public String getOmxParams() {
		return getmPrefs().getString("omxParams", "");
	}

	public void setOmxParams(String omxParams) {
		// Null, empty or unbraced input is logged and nothing is written, so the stored value
		// stays as it was; for example, "a=1" is rejected.
		if (TextUtils.isEmpty(omxParams) 
				|| !omxParams.startsWith("{") 
				|| !omxParams.endsWith("}")){
			LogHelper.e("omxAutoTest", "omxParams is invalid = " + omxParams);
			return;
		}
		// Keeps only the text between the outer braces, trimmed, so "{ a=1 }" is stored as "a=1".
		String formatParams = omxParams.substring(omxParams.indexOf("{") + 1, omxParams.lastIndexOf("}")).trim();
		SharedPreferences.Editor editor = getmPrefs().edit();
		editor.putString("omxParams", formatParams);
		editor.commit();
	}

	/**
	 * 画质设置
	 * @return sharedpreference里面的isVideoQuality, 默认true
	 */
	public boolean isVideoQuality() {
		return getmPrefs().getBoolean("isVideoQuality", true);
	}

	public void setVideoQuality(boolean isVideoQualitySwitchChecked) {
		SharedPreferences.Editor editor = getmPrefs().edit();
		editor.putBoolean("isVideoQuality", isVideoQualitySwitchChecked);
		editor.commit();
	}
	
    /**
     * 跨进程取值画质设置, 默认true; 找不到包时返回false.
     */
    public boolean isVideoQualityByOtherProcess() {
    	// Starts false, so a missing package yields false, while a found package with no stored
    	// key yields true from the getBoolean default.
    	boolean isQuality = false;
    	Context otherContext = null;
		try {
			otherContext = context.createPackageContext("com.lorririx.smart", Context.CONTEXT_IGNORE_SECURITY);
			SharedPreferences prefs = otherContext.getSharedPreferences(Preference_Storm, Context.MODE_WORLD_READABLE
                    | Context.MODE_WORLD_WRITEABLE | Context.MODE_MULTI_PROCESS);
			isQuality = prefs.getBoolean("isVideoQuality", true);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        return isQuality;
    }

	/**
	 * 解码模式
	 */
	public int getDecodeMode() {
		return getmPrefs().getInt("decodeMode", 0);
	}

	public void setDecodeMode(int decodeMode) {
		SharedPreferences.Editor editor = getmPrefs().edit();
		editor.putInt("decodeMode", decodeMode);
		editor.commit();
	}
	
	public void set3DColorMode(int color){
		SharedPreferences.Editor editor = getmPrefs().edit();
		editor.putInt("3DColorMode", color);
		editor.commit();
	}
	
	public int get3DColorMode(){
		// Returns 5 when no color mode has been stored.
		return getmPrefs().getInt("3DColorMode", 5);
	}
	
	private String diviceType;
	public String getDiviceType() {
		// Returns the constant "normal" whatever the loaded diviceType field holds.
		return DeviceType.normal+"";
	    }
	
	public String cpuType;
	
	/* M3u8Mode 获取获取设置*/
	public String getM3u8Mode(){
		// Reads mPrefs directly rather than through getmPrefs, and returns null when no mode has
		// been stored.
		return mPrefs.getString("m3u8Mode", null);
	}
	
	public void setM3u8Mode(String m3u8Mode){
		SharedPreferences.Editor prefEditor = mPrefs.edit();
		prefEditor.putString("m3u8Mode", m3u8Mode);
		prefEditor.commit();
	}
	
	/* 记录弹框次数*/
	public int mDissmisApkDialogNum = 0;
	
	private int rightEarMode;
	/**
	 * Never written to preferences, so a new instance starts with this value at 0.
	 */
	public void setRightEarMode(int rightEarMode){
		this.rightEarMode = rightEarMode;
	}
	public int getRightEarMode(){
		return rightEarMode;
	}
	
	/* Cpu Type */
	public String getCpuType() {
		// Returns an empty string when no CPU type has been stored.
		return mPrefs.getString("cpuType", "");
	}

	public void setCpuType(final String cpuType) {
		SharedPreferences.Editor prefEditor = mPrefs.edit();
		prefEditor.putString("cpuType", cpuType);
		prefEditor.commit();
	}
}
