/*
 * Wraps the CommonSharePrefrence SharedPreferences file in a process-wide singleton that is built
 * on the first getInstance call. The constructor runs doLoadPrefs, which caches zone, grade and
 * three id-list strings in fields. Zone and grade reach the file only when doSavePrefs is called,
 * while the id-list setters commit at once. Every other key is read from or committed to the file
 * on each call, with no cached copy. A few methods reach the file of the same name under the
 * com.lorririx.smart package context instead of this one.
 */
package com.lorririx.smart.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lorririx.smart.common.utils.LogHelper;

public class CommonPreferences {

    private final static String TAG = "CommonPreferences";

    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static CommonPreferences m_stInstance = null;

    private Context mContext;
    private SharedPreferences mPrefs;

    private String zone; // 地区,default 2
    private String grade; // 等级 default 1
    private String collectionIds;
    private String attitudeLikeIds;
    private String attitudeUnLikeIds;

    private static final String PREFRENCE_NAME = "CommonSharePrefrence";

    /**
     * Only mirrors the last value passed to setDissmisApkDialogNum; getDissmisApkDialogNum reads
     * the file, so this field stays 0 until that setter runs.
     */
    public int mDissmisApkDialogNum = 0;

    /**
     * The context from the first call is the one kept; later callers get the same instance
     * whatever context they pass.
     */
    public static CommonPreferences getInstance(Context context) {
        if (m_stInstance == null) {
            m_stInstance = new CommonPreferences(context);
        }

        return m_stInstance;
    }

    /**
     * Opens the file once and caches it, so the mode chosen here applies for the life of the
     * instance.
     */
    private SharedPreferences getmPrefs() {
        if (null == mPrefs) {
            // Context.MODE_MULTI_PROCESS is available from API 11. It rereads the file when
            // another process has changed it. Older versions use private mode.
            if (Build.VERSION.SDK_INT >= 11) {
                mPrefs = mContext.getSharedPreferences(PREFRENCE_NAME, Context.MODE_MULTI_PROCESS);
            } else {
                mPrefs = mContext.getSharedPreferences(PREFRENCE_NAME, Context.MODE_PRIVATE);
            }
        }

        return mPrefs;
    }

    /**
     * Creates a fresh package context on every call rather than caching it, so each caller repeats
     * the package lookup.
     */
    private SharedPreferences getPrefsByOthreProcess() {
        Context otherContext = null;
        SharedPreferences prefs = null;
        try {
            // Opens the file belonging to the com.lorririx.smart package, so other processes share
            // the same data. If that package is not installed, null is returned.
            otherContext = mContext.createPackageContext("com.lorririx.smart", Context.CONTEXT_IGNORE_SECURITY);
            prefs = otherContext.getSharedPreferences(PREFRENCE_NAME, Context.MODE_MULTI_PROCESS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return prefs;
    }

    private CommonPreferences(Context context) {
        // The application context is kept so the singleton does not hold on to whatever Activity
        // or Service first asked for it.
        mContext = context.getApplicationContext();
        doLoadPrefs();
    }

    /**
     * Can be called again to reread the file; it overwrites the cached fields, so zone or grade
     * values set but not yet saved are lost.
     */
    public void doLoadPrefs() {
        mPrefs = getmPrefs();

        zone = mPrefs.getString("zone", "2");
        grade = mPrefs.getString("grade", "1");
        // The id lists default to empty strings when the keys are absent.
        collectionIds = mPrefs.getString("collectionIds", "");
        attitudeLikeIds = mPrefs.getString("attitudeLikeIds", "");
        attitudeUnLikeIds = mPrefs.getString("attitudeUnLikeIds", "");
    }

    /**
     * Writes only zone and grade; the id lists are already on disk from their setters. commit
     * blocks until the write finishes.
     */
    public void doSavePrefs() {
        if (null == mPrefs) {
            return;
        }
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        prefEditor.putString("zone", zone);
        prefEditor.putString("grade", grade);
        prefEditor.commit();
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getCollectionIds() {
        return collectionIds;
    }

    /**
     * Updates the cached copy and commits at once, unlike setZone and setGrade.
     */
    public void setCollectionIds(String collectionIds) {
        this.collectionIds = collectionIds;
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        prefEditor.putString("collectionIds", collectionIds);
        prefEditor.commit();
    }

    public String getAttitudeLikeIds() {
        return attitudeLikeIds;
    }

    public void setAttitudeLikeIds(String attitudeLikeIds) {
        this.attitudeLikeIds = attitudeLikeIds;
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        prefEditor.putString("attitudeLikeIds", attitudeLikeIds);
        prefEditor.commit();
    }

    public String getAttitudeUnLikeIds() {
        return attitudeUnLikeIds;
    }

    public void setAttitudeUnLikeIds(String attitudeUnLikeIds) {
        this.attitudeUnLikeIds = attitudeUnLikeIds;
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        prefEditor.putString("attitudeUnLikeIds", attitudeUnLikeIds);
        prefEditor.commit();
    }

    public String getZone() {
        LogHelper.i(TAG, "getZone = " + zone);
        return zone;
    }

    /**
     * Changes only the cached field; call doSavePrefs to keep it past a reload or restart.
     */
    public void setZone(String zone) {
        LogHelper.i(TAG, "setZone = " + zone);
        this.zone = zone;
    }

    /**
     * Not cached in a field, so it needs no doSavePrefs call; returns an empty string when no guid
     * has been stored.
     */
    public String getGuid() {
        return mPrefs.getString("guid", "");
    }

    public void setGuid(String guid) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("guid", guid);
        editor.commit();
    }

    public String getOgid() {
        return mPrefs.getString("ogid", "");
    }

    public void setOgid(String ogid) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("ogid", ogid);
        editor.commit();
    }

    /**
     * 0 when no download mode has been stored.
     */
    public int getDownMode() {
        return mPrefs.getInt("downMode", 0);
    }

    public void setDownMode(int downMode) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt("downMode", downMode);
        editor.commit();
    }

    /**
     * Generic int setting under a caller-chosen key in the same file, so a key such as downMode
     * would share its value with getDownMode.
     */
    public int getSwitch(String key, int defaultVaule) {
        return mPrefs.getInt(key, defaultVaule);
    }

    public void setSwitch(String key, int vaule) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(key, vaule);
        editor.commit();
    }

    /** 通过主程序包的上下文写入下载列表，供其他进程读取 **/
    public void setdownloadAppListByOtherProcess(String downloadAppList) {
        LogHelper.d(TAG, "setdownloadAppListByOtherProcess downloadAppList = " + downloadAppList);
        // Writes go to the file owned by com.lorririx.smart, not this package's own file, and are
        // dropped without notice when that package is missing.
        SharedPreferences prefs = getPrefsByOthreProcess();
        if (null == prefs) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        LogHelper.d(TAG, "setdownloadAppListByOtherProcess 22  downloadAppList = " + downloadAppList);
        editor.putString("downloadAppList", downloadAppList);
        editor.commit();
    }

    public String getdownloadAppList() {
        SharedPreferences prefs = getPrefsByOthreProcess();
        if (null == prefs) {
            // Returns the literal text null when the package is missing, and an empty string when
            // the package exists but the key is absent.
            return "null";
        }
        return prefs.getString("downloadAppList", "");
    }

    /**
     * Reads downMode from the com.lorririx.smart file. Returns 0 both when the key is absent and when
     * the package is missing.
     */
    public int get3GDownloadModeByOtherProcess() {
        Context otherContext = null;
        int mode = 0;
        try {
            otherContext = mContext.createPackageContext("com.lorririx.smart", Context.CONTEXT_IGNORE_SECURITY);
            SharedPreferences prefs = otherContext.getSharedPreferences(PREFRENCE_NAME, Context.MODE_MULTI_PROCESS);
            mode = prefs.getInt("downMode", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return mode;
    }

    /** 判断有没有建立快捷方式 **/
    public boolean isCreateBindShortCut() {

        return getmPrefs().getBoolean("isShort", false);
    }

    public void setCreateBindShortCut(boolean isShort) {
        SharedPreferences.Editor editor = getmPrefs().edit();
        editor.putBoolean("isShort", isShort);
        editor.commit();
    }

    /** 判断激活弹窗出现的次数 **/
    public int getDissmisApkDialogNum() {

        // Reads the file, not the public mDissmisApkDialogNum field.
        return getmPrefs().getInt("mDissmisApkDialogNum", 0);
    }

    public void setDissmisApkDialogNum(int mDissmisApkDialogNum) {
        this.mDissmisApkDialogNum = mDissmisApkDialogNum;
        SharedPreferences.Editor editor = getmPrefs().edit();
        editor.putInt("mDissmisApkDialogNum", mDissmisApkDialogNum);
        editor.commit();
    }

    /** 播放器运营弹窗最后一次显示的日期 **/
    public String getProductCooperateDialogShowDate() {

        // Stored as given; the format of the date string is up to the caller.
        return getmPrefs().getString("mProductCooperateDialogShowDate", "");
    }

    public void setProductCooperateDialogShowDate(String mTTpodDialogShowDate) {
        SharedPreferences.Editor editor = getmPrefs().edit();
        editor.putString("mProductCooperateDialogShowDate", mTTpodDialogShowDate);
        editor.commit();
    }
}
