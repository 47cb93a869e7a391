/*
 * Builds the library's folders and records where its native libraries live. Each path getter
 * creates its folder before returning the path, so callers can write there at once. The P2P
 * download folder sits inside the download root, while the P2P init folder and the libs folder
 * stay in internal storage. libSOInit only writes and saves preferences.
 */
package com.lorririx.smart.play.utils;

import android.content.Context;

import com.lorririx.smart.play.prefs.PlayerCorePreferences;

import java.io.File;

/**
 * The folders the library keeps under the app's storage, and the set-up of its native libraries.
 */
public class LibraryUtils {

	/**
	 * Told when the libraries have been set up.
	 */
	public interface OnLibraryInitListener {
	}

	/**
	 * External app storage is preferred; getExternalFilesDir returns null when it is unavailable,
	 * and internal storage is used instead.
	 */
	private static String getStorageRoot(Context context) {
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		return root.getAbsolutePath();
	}

	/**
	 * The mkdirs result is not checked: the path comes back whether the folder was made, already
	 * existed or could not be created.
	 */
	private static String makeDir(String path) {
		new File(path).mkdirs();
		return path;
	}

	public static String getBaofengDownloadRootPath(Context context) {
		return makeDir(getStorageRoot(context) + "/download/");
	}

	public static String getP2pDownloadPath(Context context) {
		// The root ends in "/", so this is download/p2p/ under the storage root.
		return makeDir(getBaofengDownloadRootPath(context) + "p2p/");
	}

	public static String getP2PPlayInitPath(Context context) {
		return makeDir(context.getFilesDir().getAbsolutePath() + "/p2p/");
	}

	/**
	 * Records the CPU type and the folder of the native libraries, which the player reads from
	 * PlayerCorePreferences.
	 */
	public static void libSOInit(Context context, String cpuTypes, OnLibraryInitListener listener) {
		PlayerCorePreferences prefs = PlayerCorePreferences.getInstance(context);
		prefs.setCpuType(cpuTypes);
		// The parent of the files folder is the app's data folder, so this is libs/ beside files/.
		prefs.setLibPath(makeDir(context.getFilesDir().getParent() + "/libs/"));
		// Saved only after both values are set.
		prefs.doSavePrefs();
	}
}
