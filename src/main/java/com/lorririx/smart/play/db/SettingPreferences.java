/*
 * Keeps two boolean settings in memory, loaded from the private preference file when the single
 * instance is built, and writes them back through doSavePrefs. Reads and writes of the download
 * root path skip that cache and go straight to the same file opened in multi-process mode, so a
 * value saved by another process can be seen.
 */
package com.lorririx.smart.play.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.lorririx.smart.common.utils.LogHelper;
import com.lorririx.smart.play.utils.LibraryUtils;

public class SettingPreferences {
	private SharedPreferences mPrefs;
	private static final String PREFRENCE_NAME="SettingPrefrence";
	private static SettingPreferences m_stInstance;
	private Context mContext;
	private boolean isPadDevice;
	private boolean isBeforeThePatchOpen;
	
	/**
	 * Creates the instance on the first call and returns it after that; a context passed on a
	 * later call is ignored.
	 */
	public static SettingPreferences getInstance(Context context) {
		if(m_stInstance==null) {
			m_stInstance=new SettingPreferences(context);
		}
		
		return m_stInstance;
	}
	
	private SettingPreferences(Context context) {
		mContext = context.getApplicationContext();
		doLoadPrefs();
	}
	
	public void doLoadPrefs() {
		mPrefs=mContext.getSharedPreferences(PREFRENCE_NAME, Context.MODE_PRIVATE);
		// A missing key reads as false.
		isPadDevice=mPrefs.getBoolean("isPadDevice", false);
		isBeforeThePatchOpen=mPrefs.getBoolean("isBeforeThePatchOpen",false);
	}
	
	/**
	 * Writes both cached flags in one commit, which blocks until the write finishes; it does
	 * nothing until the preferences have been loaded.
	 */
	public void doSavePrefs() {
		if(mPrefs==null) {
			return;
		}
		
		SharedPreferences.Editor prefEditor=mPrefs.edit();
		
		prefEditor.putBoolean("isPadDevice",isPadDevice);
		prefEditor.putBoolean("isBeforeThePatchOpen", isBeforeThePatchOpen);
		prefEditor.commit();
	}
	
	public boolean isPadDevice() {
		return isPadDevice;
	}

	/**
	 * Changes only the cached value, which reaches storage at the next doSavePrefs.
	 */
	public void setPadDevice(boolean isPadDevice) {
		this.isPadDevice = isPadDevice;
	}

	public boolean isBeforeThePatchOpen() {
		return isBeforeThePatchOpen;
	}

	/**
	 * Unlike setPadDevice, this saves at once, and that save also writes the current cached
	 * isPadDevice.
	 */
	public void setBeforeThePatchOpen(boolean isBeforeThePatchOpen) {
		LogHelper.d(PREFRENCE_NAME, "setBeforeThePatchOpen ="+isBeforeThePatchOpen);
		this.isBeforeThePatchOpen = isBeforeThePatchOpen;
		doSavePrefs();
	}



	// 跨进程读取下载根路径，未设置时使用默认路径
	public String getBaofengDownloadSdcardPathByOtherProcess() {
		String DownloadSdcardPath = LibraryUtils.getBaofengDownloadRootPath(mContext);
		
		SharedPreferences prefs = getSharedPreferencesForOtherProcess();
		if (prefs != null) {
			// Falls back to the default root path when no path has been stored.
			DownloadSdcardPath = prefs.getString("DownloadSdcardPath", LibraryUtils.getBaofengDownloadRootPath(mContext));
		}
		
		return DownloadSdcardPath;
	}
	public void setBaofengDownloadSdcardPathByOtherProcess(String DownloadSdcardPath) {
		
		SharedPreferences prefs = getSharedPreferencesForOtherProcess();
		if (prefs != null) {
			// commit writes the value before returning, so another process reading afterwards sees
			// the new path.
			prefs.edit().putString("DownloadSdcardPath", DownloadSdcardPath).commit();
		}
	}
	
	private SharedPreferences getSharedPreferencesForOtherProcess() {
		// Android 3.0及以上额外使用Context.MODE_MULTI_PROCESS，两者都以私有模式打开
		return mContext.getSharedPreferences(PREFRENCE_NAME,
				Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE
						: Context.MODE_PRIVATE);
	}
}
