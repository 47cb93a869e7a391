/*
 * Holds shared constants: resource category codes in int and string form, file type markers,
 * binary size units with labels, and one mutable flag.
 */
package com.lorririx.smart.common.utils;

public final class Constant {

	/**
	 * Codes 1 to 8 each have a string twin; HOT, NEWS and NEWSREEL exist only as ints.
	 */
	public interface RES_CATEGORY {
		int MOVIE = 1;
		String MOVIE_STRING = "1";
		int TV = 2;
		String TV_STRING = "2";
		int CARTOON = 3;
		String CARTOON_STRING = "3";
		int VARIETY = 4;
		String VARIETY_STRING = "4";
		int SPORTS = 5;
		String SPORTS_STRING = "5";
		int COURSE = 6;
		String COURSE_STRING = "6";
		int TRAILER = 7;
		String TRAILER_STRING = "7";
		int MUSIC = 8;
		String MUSIC_S = "8";
		int HOT = 9;
		int NEWS = 11;
		int NEWSREEL = 12;
	}

	/**
	 * Not final, so any code may change this shared flag at run time.
	 */
	public static boolean isShowWifiResumeTips = false;
	public static final String FILE_VIDEO = "v";
	public static final String FILE_AUDIO = "a";
	
	public static final String UNIT_GB = "G";
	public static final String UNIT_MB = "M";
	public static final String UNIT_KB = "K";
	/**
	 * Binary multiples as floats, so 3145728 bytes divided by SIZE_MB gives 3.0, shown with
	 * UNIT_MB.
	 */
	public static final float SIZE_GB = 1024 * 1024 * 1024F;
	public static final float SIZE_MB = 1024 * 1024F;
	public static final float SIZE_KB = 1024F;
	public static final String DOT = ".";
	public static final String SPACE = " ";
	

}
