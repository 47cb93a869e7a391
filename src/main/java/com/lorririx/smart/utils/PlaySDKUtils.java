/*
 * Works out the device's CPU type under the names the player's native libraries use. It starts
 * from the first supported ABI and, for 32-bit ARM, reads the NEON flag from /proc/cpuinfo.
 */
package com.lorririx.smart.utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class PlaySDKUtils {

	/**
	 * The CPU type of the device, named as the player's libraries are: "arm_v7_neon" and
	 * "arm_v7" for ARMv7 with and without NEON (a 64-bit ARM runs the first), "x86", or the ABI
	 * itself for any other CPU.
	 */
	public static String getCPUType() {
		// SUPPORTED_ABIS lists the preferred ABI first; CPU_ABI covers an empty array.
		String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
		// Checked before armeabi-v7a; a 64-bit ARM device gets the NEON build.
		if (abi.startsWith("arm64")) {
			return "arm_v7_neon";
		}
		if (abi.equals("armeabi-v7a")) {
			return hasNeon() ? "arm_v7_neon" : "arm_v7";
		}
		if (abi.startsWith("x86")) {
			return "x86";
		}
		return abi;
	}

	private static boolean hasNeon() {
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// 64-bit ARM kernels list NEON as "asimd", so either word counts.
				if (line.startsWith("Features") && (line.contains("neon") || line.contains("asimd"))) {
					return true;
				}
			}
		} catch (IOException e) {
			// An unreadable cpuinfo counts as no NEON, which gives "arm_v7".
			e.printStackTrace();
		}
		return false;
	}
}
