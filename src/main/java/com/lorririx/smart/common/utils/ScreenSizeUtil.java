/*
 * Copies the activity's default display metrics into a caller-supplied ScreenSize, so one holder
 * can be refilled, for example after rotation.
 */
package com.lorririx.smart.common.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenSizeUtil {

	/**
	 * Fills screenSize with the size of the activity's display.
	 */
	public static void getScreenSize(Activity activity, ScreenSize screenSize) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenSize.setScreenWidth(dm.widthPixels);
		screenSize.setScreenHeight(dm.heightPixels);
	}
}
