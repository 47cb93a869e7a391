package com.lorririx.smart.common.utils;

import android.content.Context;

import com.lorririx.smart.domain.P2pInfo;

public class P2pUtils {

    public static final String TAG = "P2pUtils";


    /**
     * 预留空间 100M
     */
    private static final int RESERVE_SPACE = 1024 * 1024 * 100;

    /**
     * The limit below is RESERVE_SPACE, 104857600 bytes. Type 0 is set only when free
     * space covers needSize plus that reserve, so a needSize of 50 MB needs at least 150 MB free.
     */
    public static P2pInfo getP2pInfo(Context context, String qstpUri, int needSize) {
        P2pInfo p2pInfo = new P2pInfo();
        p2pInfo.setQstpUrl(qstpUri);
        p2pInfo.setAvailableSize(getAvailableSize());

        // 可用空间小于等于100M，缓存类型为1
        if (p2pInfo.getAvailableSize() <= RESERVE_SPACE) {
            p2pInfo.setUsr_cache_type(1);
        } else if (p2pInfo.getAvailableSize() >= ((long) needSize + P2pUtils.RESERVE_SPACE)) {// 空间足够时缓存类型为0，否则为1
            p2pInfo.setUsr_cache_type(0);
        } else {
            p2pInfo.setUsr_cache_type(1);
        }
        return p2pInfo;
    }

    /**
     * 获取内存卡可用内存大小
     */
    private static double getAvailableSize() {
        double[] sdcardCapacitys = SDCardUtil.getSDCardCapacityInfo("/sdcard");
        return sdcardCapacitys[1];
    }

    public static boolean isP2PSite(String site) {
        return site != null && site.startsWith("bf-");
    }

    /**
     * @return 3 below 480, 2 below 720, otherwise 1
     */
    public static int getP2PDefinition(String site) {
        if (!isP2PSite(site)) {
            return 3;
        }

        int pos = site.indexOf('-');
        if (pos == -1) {
            return 3;
        }

        // The text after "bf-" must be a number or a NumberFormatException is thrown. "bf-600"
        // gives 2 and "bf-720" gives 1.
        int def = Integer.parseInt(site.substring(pos + 1));

        if (def < 480) {
            return 3;
        } else if (def < 720) {
            return 2;
        } else {
            return 1;
        }
    }

}
