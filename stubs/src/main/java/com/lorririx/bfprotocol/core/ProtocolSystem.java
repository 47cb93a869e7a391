package com.lorririx.bfprotocol.core;

import android.content.Context;

import com.lorririx.smart.common.utils.LogHelper;

/**
 * Stand-in for the native protocol system the players set up before the player core: it only
 * logs the platform it is set up for.
 */
public class ProtocolSystem {
	private static final String TAG = "ProtocolSystem";
	private static ProtocolSystem instance;

	private ProtocolSystem() {
	}

	public static synchronized ProtocolSystem getInstance(Context context) {
		if (instance == null) {
			instance = new ProtocolSystem();
		}
		return instance;
	}

	public void contextInit(int platform) {
		LogHelper.d(TAG, "contextInit platform = " + platform);
	}
}
