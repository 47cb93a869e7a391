/*
 * Keeps the first-run flag in a private SharedPreferences file, reached through one process-wide
 * instance.
 */
package com.lorririx.smart.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's own flags, kept in the "Preferences" file.
 */
public class Preferences {

	private static final String PREFRENCE_NAME = "Preferences";

	private static Preferences instance;

	private final SharedPreferences mPrefs;

	/**
	 * synchronized so concurrent first calls create only one instance; the application context
	 * keeps the instance from holding on to an activity.
	 */
	public static synchronized Preferences getInstance(Context context) {
		if (instance == null) {
			instance = new Preferences(context.getApplicationContext());
		}
		return instance;
	}

	private Preferences(Context context) {
		mPrefs = context.getSharedPreferences(PREFRENCE_NAME, Context.MODE_PRIVATE);
	}

	public boolean isFirstRun() {
		// Stays true until saveFirstRun has been called.
		return mPrefs.getBoolean("isFirstRun", true);
	}

	public void saveFirstRun() {
		// commit writes synchronously, so the flag is on disk when this returns.
		mPrefs.edit().putBoolean("isFirstRun", false).commit();
	}
}
