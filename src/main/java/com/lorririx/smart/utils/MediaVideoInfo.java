/*
 * Holds one video stream's width, height and aspect; width and height can be changed after
 * construction.
 */
package com.lorririx.smart.utils;

/**
 * One video stream of a media file: its picture size and its pixel aspect (65536 is 1.0).
 */
public class MediaVideoInfo {

	private int width;
	private int height;
	/**
	 * Fixed point with 16 fraction bits: 65536 is 1.0, and 87381 is about 1.333 (87381 / 65536).
	 */
	private int aspect;

	public MediaVideoInfo(int width, int height, int aspect) {
		this.width = width;
		this.height = height;
		this.aspect = aspect;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getAspect() {
		return aspect;
	}
}
