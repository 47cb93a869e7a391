/*
 * Declares lookups for internal and external storage device info.
 */
package com.lorririx.smart.common.utils;

interface IDev {
	public Dev_MountInfo.DevInfo getInternalInfo();

	public Dev_MountInfo.DevInfo getExternalInfo();
}
