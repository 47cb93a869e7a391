/*
 * Reads a path's file-system size through StatFs into a two-slot array: index 0 holds total bytes,
 * index 1 available bytes.
 */
package com.lorririx.smart.common.utils;

import android.os.StatFs;

class SDCardUtil {

	/**
	 * @return the total and the available bytes of the file system holding path, or zeros when
	 *         it can't be read
	 */
	public static double[] getSDCardCapacityInfo(String path) {
		double[] capacity = new double[2];
		try {
			StatFs statFs = new StatFs(path);
			// The cast applies first, so the block product is computed in double.
			capacity[0] = (double) statFs.getBlockCountLong() * statFs.getBlockSizeLong();
			capacity[1] = (double) statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
		} catch (IllegalArgumentException e) {
			LogHelper.e("SDCardUtil", "can't read " + path);
		}
		return capacity;
	}
}
