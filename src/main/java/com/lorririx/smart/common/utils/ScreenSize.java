/*
 * Mutable holder of screen width and height in pixels, filled by ScreenSizeUtil.getScreenSize;
 * both read 0 until filled.
 */
package com.lorririx.smart.common.utils;

/**
 * Width and height of the screen in pixels.
 */
public class ScreenSize {

	private int screenWidth;
	private int screenHeight;

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}
}
