/*
 * Thin static wrappers over android.util.Log that pass String.valueOf(msg), so a null message logs
 * as "null", plus a one-call Toast helper.
 */
package com.lorririx.smart.common.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Logging through android.util.Log, and short messages shown to the user as a Toast.
 */
public class LogHelper {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg, Exception e) {
		Log.w(tag, String.valueOf(msg), e);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/**
	 * Toast needs a thread with a Looper, normally the main thread; duration is Toast.LENGTH_SHORT
	 * or Toast.LENGTH_LONG.
	 */
	public static void toast(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}
}
