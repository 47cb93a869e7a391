package com.lorririx.smart.common.utils;

/**
 * Mount information of the device's storage.
 */
class Dev_MountInfo {

	/**
	 * One storage mount.
	 */
	public static class DevInfo {
	}
}
