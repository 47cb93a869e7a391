/*
 * Keeps player, download and test settings in the PlayPrefs SharedPreferences file behind a
 * singleton built on the first getInstance call. The constructor's doLoadPrefs caches six values
 * in fields; their plain setters change only the field, and doSavePrefs writes all six back
 * together. Most other settings are read from or committed to the file on every call. The
 * ByOtherProcess methods open the file of the same name through the com.lorririx.smart package
 * context and fall back to a default when that package is missing. isBarrage keeps a per-day list
 * of ids in one string entry through getStringSwitch and setStringSwitch.
 */
package com.lorririx.smart.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.lorririx.smart.common.utils.LogHelper;

import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class PlayerPreferences {

    private Context context;
    private SharedPreferences mPrefs;
    /**
     * Created on the first getInstance call; later calls ignore their context and return it.
     */
    private static PlayerPreferences instance;

    private static final String Preference_Storm = "PlayPrefs";
    /**
     * This and the five fields below are cached copies loaded by doLoadPrefs and saved only by
     * doSavePrefs.
     */
    private boolean isCopyFiles = false;
    private boolean isPackageExist;
    private boolean hasShowedPlayNotify;
    private String videoOrder;
    private long energySaveTime;
    private String adLimitTime;

    /**
     * Values for the leftEyeMode setting; getSettingsLeftEyeMode falls back to 1 when nothing is
     * stored.
     */
    public static final int LEFT_EYE_MODE_NO_COMPARISION = 0;
    public static final int LEFT_EYE_MODE_COMPARISION_AUDIO_DISMISS = 1;
    public static final int LEFT_EYE_MODE_COMPARISION_HOLD_ON = 2;

    public static PlayerPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerPreferences(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Picks the mode from the platform level, but only while mPrefs is still null.
     */
    private SharedPreferences getmPrefs() {
        if (null == mPrefs) {
            if (Build.VERSION.SDK_INT >= 11) {
                mPrefs = context.getSharedPreferences(Preference_Storm, Context.MODE_MULTI_PROCESS);
            } else {
                mPrefs = context.getSharedPreferences(Preference_Storm, Context.MODE_PRIVATE);
            }
        }

        return mPrefs;
    }

    private PlayerPreferences(Context context) {
        this.context = context.getApplicationContext();
        doLoadPrefs();
    }

    private void doLoadPrefs() {
        // mPrefs is set here in private mode, so getmPrefs and the string switches reuse this
        // instance after construction and never open the file themselves.
        mPrefs = context.getSharedPreferences(Preference_Storm,
                Context.MODE_PRIVATE);
        isCopyFiles = mPrefs.getBoolean("isCopyFiles", false);
        isPackageExist = mPrefs.getBoolean("isPackageExist", false);
        hasShowedPlayNotify = mPrefs.getBoolean("hasShowedPlayNotify", false);
        videoOrder = mPrefs.getString("videoOrder", "id desc");
        energySaveTime = mPrefs.getLong("energySaveTime", 0);
        adLimitTime = mPrefs.getString("adLimitTime", "8");
    }

    /**
     * Writes all six cached fields in one commit; values changed through setCopyFiles,
     * setPackageExist, setHasShowedPlayNotify, setVideoOrder or setAdLimitTime are lost unless
     * this runs.
     */
    public void doSavePrefs() {
        if (null == mPrefs) {
            return;
        }
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        prefEditor.putBoolean("isCopyFiles", isCopyFiles);
        prefEditor.putBoolean("isPackageExist", isPackageExist);
        prefEditor.putBoolean("hasShowedPlayNotify", hasShowedPlayNotify);
        prefEditor.putString("videoOrder", videoOrder);
        prefEditor.putLong("energySaveTime", energySaveTime);
        prefEditor.putString("adLimitTime", adLimitTime);
        prefEditor.commit();
    }

    public boolean isCopyFiles() {
        return isCopyFiles;
    }

    public void setCopyFiles(boolean isCopyFiles) {
        this.isCopyFiles = isCopyFiles;
    }

    public boolean isPackageExist() {
        return isPackageExist;
    }

    public void setPackageExist(boolean isPackageExist) {
        this.isPackageExist = isPackageExist;
    }

    public String getAdLimitTime() {
        return adLimitTime;
    }

    /**
     * adLimitTime is kept as a string and defaults to 8 when the file has no value.
     */
    public void setAdLimitTime(String adLimitTime) {
        this.adLimitTime = adLimitTime;
    }

    /**
     * -1 when no value has been stored.
     */
    public int getIsInWhiteList() {
        return getmPrefs().getInt("blackWhiteList", -1);
    }

    public void setIsInWhileList(int isInWhileList) {

        LogHelper.d("omxAutoTest", "setIsInWhileList:" + isInWhileList);
        SharedPreferences.Editor editor = getmPrefs().edit();
        editor.putInt("blackWhiteList", isInWhileList);
        editor.commit();
    }

    /**
     * 0 when never set; each read is logged at warn level under the omxAutoTest tag.
     */
    public int getAutoTestVersion() {
        int autoTestVersion = getmPrefs().getInt("autoTestVersion", 0);
        LogHelper.w("omxAutoTest", "getAutoTestVersion:" + autoTestVersion);
        return autoTestVersion;
    }

    /**
     * Logged and committed at once.
     */
    public void setAutoTestVersion(int autoTestVersion) {
        LogHelper.w("omxAutoTest", "setAutoTestVersion:" + autoTestVersion);
        SharedPreferences.Editor editor = getmPrefs().edit();
        editor.putInt("autoTestVersion", autoTestVersion);
        editor.commit();
    }

    public String getOmxParams() {
        return getmPrefs().getString("omxParams", "");
    }

    /**
     * Accepts only a value wrapped in braces and stores the trimmed text between the first opening
     * and the first closing brace. Example: { a=1 } stores a=1, while {a}{b} stores just a.
     * Anything else is logged and leaves the stored value as it was.
     */
    public void setOmxParams(String omxParams) {

        if (!TextUtils.isEmpty(omxParams)
                && (omxParams.startsWith("{") && omxParams.endsWith("}"))) {
            String formatParams = omxParams.substring(omxParams.indexOf("{") + 1,
                    omxParams.indexOf("}")).trim();
            SharedPreferences.Editor editor = getmPrefs().edit();
            editor.putString("omxParams", formatParams);
            editor.commit();
        } else {
            LogHelper.e("omxAutoTest", "omxParams is invalid = " + omxParams);
        }
    }

    public void setSettingsLeftEyeMode(int leftEyeMode) {
        SharedPreferences.Editor editor = getmPrefs().edit();
        editor.putInt("leftEyeMode", leftEyeMode);
        editor.commit();
    }

    public int getSettingsLeftEyeMode() {
        return getmPrefs().getInt("leftEyeMode", LEFT_EYE_MODE_COMPARISION_AUDIO_DISMISS);
    }

    public boolean isLeftEyeUsed() {
        // Reads the mPrefs field directly; it is non-null because the constructor loaded it.
        return mPrefs.getBoolean("leftEyeIsUsed", false);
    }

    public void setLeftEyeUsed(boolean isUsed) {
        SharedPreferences.Editor editor = getmPrefs().edit();
        editor.putBoolean("leftEyeIsUsed", isUsed);
        editor.commit();
    }

    public int getVideoRotation() {
        return getmPrefs().getInt("videoRotation", 0);
    }

    /**
     * Stored as any int; 0 when never set.
     */
    public void setVideoRotation(int videoRotation) {
        SharedPreferences.Editor editor = getmPrefs().edit();
        editor.putInt("videoRotation", videoRotation);
        editor.commit();
    }

    public int getSensitivity() {
        return getmPrefs().getInt("key_sensitivity", 1);
    }

    /**
     * Stores whatever position the caller passes; the read side defaults to 1.
     */
    public void setSensitivity(int position) {
        SharedPreferences.Editor editor = getmPrefs().edit();
        editor.putInt("key_sensitivity", position);
        editor.commit();
    }

    public boolean isFirstVideo() {
        return getmPrefs().getBoolean("isFirstVideo", false);
    }

    /**
     * The read side defaults to false when never set.
     */
    public void setFirstVideo(boolean isFirstVideo) {
        SharedPreferences.Editor editor = getmPrefs().edit();
        editor.putBoolean("isFirstVideo", isFirstVideo);
        editor.commit();
    }

    public void setScreenBrightness(float birghtness) {
        SharedPreferences.Editor prefEditor = getmPrefs().edit();
        prefEditor.putFloat("brightness", birghtness);
        prefEditor.commit();
    }

    public float getScreenBirghtness() {

        // -1 when no brightness has been saved.
        return getmPrefs().getFloat("brightness", -1);
    }

    public boolean isHasShowedPlayNotify() {
        return hasShowedPlayNotify;
    }

    public void setHasShowedPlayNotify(boolean hasShowedPlayNotify) {
        this.hasShowedPlayNotify = hasShowedPlayNotify;
    }

    public String getVideoOrder() {
        return videoOrder;
    }

    public void setVideoOrder(String videoOrder) {
        this.videoOrder = videoOrder;
    }

    public String getSiteConfigData() {
        return getmPrefs().getString("mSiteConfigData", "");
    }

    public void setSiteConfigData(String mSiteConfigData) {
        // Stores the whole config string as given; the read side returns an empty string when none
        // is stored.
        SharedPreferences.Editor editor = getmPrefs().edit();
        editor.putString("mSiteConfigData", mSiteConfigData);
        editor.commit();
    }

    public long getEnergySaveTime() {

        // Reads the file, not the cached energySaveTime field; setEnergySaveTime updates both.
        return getmPrefs().getLong("energySaveTime", 0);
    }

    public void setEnergySaveTime(long energySaveTime) {
        // The cached field follows, so doSavePrefs keeps this value.
        this.energySaveTime = energySaveTime;
        SharedPreferences.Editor editor = getmPrefs().edit();
        editor.putLong("energySaveTime", energySaveTime);
        editor.commit();
    }

    /** 获取同时下载数量的设置 **/
    public int getDownloadMaxCount() {
        // 3 when unset; getDownloadMaxCountByOtherProcess uses the same default.
        return getmPrefs().getInt("DlMaxCount", 3);
    }

    /** 设置同时下载数量 **/

    public void setDownloadMaxCount(int downloadMaxCount) {
        SharedPreferences.Editor editor = getmPrefs().edit();
        editor.putInt("DlMaxCount", downloadMaxCount);
        editor.commit();
    }

    public boolean isVideoQuality() {
        // Defaults to true when unset.
        return getmPrefs().getBoolean("isVideoQuality", true);
    }

    public void setVideoQuality(boolean isVideoQuality) {
        SharedPreferences.Editor editor = getmPrefs().edit();
        editor.putBoolean("isVideoQuality", isVideoQuality);
        editor.commit();
    }

    /** 获取视频质量的设置 **/
    public boolean isVideoQualityByOtherProcess() {
        Context otherContext = null;
        // Starts false, so a missing com.lorririx.smart package gives false, while a missing key
        // in an existing file gives true.
        boolean isQuality = false;
        try {
            otherContext = context.createPackageContext("com.lorririx.smart", Context.CONTEXT_IGNORE_SECURITY);
            SharedPreferences prefs = otherContext.getSharedPreferences(Preference_Storm, Context.MODE_MULTI_PROCESS);
            isQuality = prefs.getBoolean("isVideoQuality", true);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isQuality;
    }

    /**
     * 视频解码模式的设置(软解或者硬解)
     */

    public int getDecodeMode() {
        // 0 when no decode mode has been stored.
        return getmPrefs().getInt("decodeMode", 0);
    }

    public void setDecodeMode(int decodeMode) {
        SharedPreferences.Editor editor = getmPrefs().edit();
        editor.putInt("decodeMode", decodeMode);
        editor.commit();
    }

    /** 获取同时下载数量的设置 **/
    public int getDownloadMaxCountByOtherProcess() {
        Context otherContext = null;
        // 3 covers both a missing package and an unset key.
        int count = 3;
        try {
            otherContext = context.createPackageContext("com.lorririx.smart", Context.CONTEXT_IGNORE_SECURITY);
            SharedPreferences prefs = otherContext.getSharedPreferences(Preference_Storm, Context.MODE_MULTI_PROCESS);
            count = prefs.getInt("DlMaxCount", 3);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return count;
    }

    /** 3D颜色模式 **/
    public void set3DColorMode(int colorMode) {
        SharedPreferences.Editor editor = getmPrefs().edit();
        editor.putInt("3DColorMode", colorMode);
        editor.commit();
    }

    public int get3DColorMode() {
        // 5 when no color mode is stored.
        return getmPrefs().getInt("3DColorMode", 5);
    }

    /** 首页检查数据更新的日期 **/

    public void setHomeColumnsDate(int homeColumnsDate) {
        SharedPreferences.Editor editor = getmPrefs().edit();
        editor.putInt("HomeColumnsDate", homeColumnsDate);
        editor.commit();
    }

    public int getHomeColumnsDate() {
        // 0 when never set; the meaning of the int date is up to the caller.
        return getmPrefs().getInt("HomeColumnsDate", 0);
    }

    public void setOmxAutoTest(boolean isTest) {
        SharedPreferences.Editor editor = getmPrefs().edit();
        editor.putBoolean("OmxAutoTest", isTest);
        editor.commit();
    }

    public boolean isOmxAutoTest() {
        return getmPrefs().getBoolean("OmxAutoTest", false);
    }

    /**
     * Allows at most three distinct ids per day. The stored value is "date,id1,id2,..." with the
     * date in the default locale's date format less its commas, and a new date restarts the list.
     * Example on day D: "" becomes "D,a" and returns true. "D,a,b,c" with id d splits into four
     * items and returns false. Id a returns false because it is already listed. On day D+1, any
     * id resets the list to "D+1,id" and returns true.
     */
    public boolean isBarrage(String id) {
        LogHelper.d("barrage", "will show barrage webitem id is " + id);
        // Empty or null ids are never counted and always return false.
        if (TextUtils.isEmpty(id)) {
            return false;
        } else {
            try {
                // The date string depends on the default locale, so a locale change on the same
                // day also starts a fresh list.
                DateFormat df = DateFormat.getDateInstance();
                GregorianCalendar dt = new GregorianCalendar();
                Date curtime = dt.getTime();
                // Commas are dropped from the date, as they separate the stored items.
                String sCurDate = df.format(curtime).replace(",", "");
                String vaule = getStringSwitch("isBarrage", "");
                if (TextUtils.isEmpty(vaule)) {
                    vaule = sCurDate + "," + id;
                    setStringSwitch("isBarrage", vaule);
                    return true;
                } else {
                    // items[0] is the date and the rest are ids.
                    String[] items = vaule.split(",");
                    String sLastDate = items[0];
                    if (!sCurDate.equals(sLastDate)) {
                        vaule = sCurDate + "," + id;
                        setStringSwitch("isBarrage", vaule);
                        return true;
                    } else {
                        // The date counts as an item, so more than three items means three ids are
                        // already stored for today.
                        if (items.length > 3) {
                            return false;
                        } else {
                            boolean hit = false;
                            // Stops at the first match, so no id is recorded twice.
                            for (int i = 1; i < items.length && !hit; i++) {
                                if (id.equals(items[i])) {
                                    hit = true;
                                }
                            }
                            if (!hit) {
                                vaule = vaule + "," + id;
                            }
                            // Written back even on a hit, in which case the value is unchanged.
                            setStringSwitch("isBarrage", vaule);
                            return !hit;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached only after an exception was caught, so any failure returns false.
            return false;
        }
    }

    /**
     * Opens the file in private mode if mPrefs is still null, and logs every read under the
     * barrage tag whatever the key.
     */
    public String getStringSwitch(String key, String defaultVaule) {
        if (null == mPrefs) {
            mPrefs = context.getSharedPreferences(Preference_Storm,
                    Context.MODE_PRIVATE);
        }

        String vaule = mPrefs.getString(key, defaultVaule);
        LogHelper.d("barrage", "will show barrage get vaule is " + vaule);

        return vaule;
    }

    /**
     * Same lazy open as getStringSwitch; commit writes synchronously before returning.
     */
    public void setStringSwitch(String key, String vaule) {
        if (null == mPrefs) {
            mPrefs = context.getSharedPreferences(Preference_Storm,
                    Context.MODE_PRIVATE);
        }
        LogHelper.d("barrage", "will show barrage get vaule is " + vaule);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(key, vaule);
        editor.commit();
    }
}
