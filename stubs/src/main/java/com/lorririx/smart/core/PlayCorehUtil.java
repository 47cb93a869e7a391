/*
 * OpenPlugSub drops any open cues first, splits the file into blank-line-separated blocks, and
 * keeps each block whose timing line parses; it installs the new lists only when at least one cue
 * was found. SeekToSub and readSub scan those lists linearly in file order.
 */
package com.lorririx.smart.core;

import android.content.Context;

import com.lorririx.smart.common.utils.LogHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the native subtitle helper of the player core: it reads a plugged subtitle file
 * (SRT) and gives the line shown at a time. PlayerCore keeps one of these per plugged file.
 */
public class PlayCorehUtil {
	private static final String TAG = "PlayCorehUtil";
	private static final Pattern TIMES = Pattern.compile(
			"(\\d+):(\\d\\d):(\\d\\d)[,.](\\d{3})\\s*-->\\s*(\\d+):(\\d\\d):(\\d\\d)[,.](\\d{3})");

	/** Start, end (ms) and text of each cue, in file order; null while no file is open. */
	private List<int[]> times;
	private List<String> texts;

	public PlayCorehUtil(Context context) {
	}

	/**
	 * Returns 0 when the file was read and holds at least one cue, -1 otherwise.
	 */
	public int OpenPlugSub(String path) {
		SubContextDone();
		List<int[]> cueTimes = new ArrayList<int[]>();
		List<String> cueTexts = new ArrayList<String>();
		try {
			String all = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
			for (String block : all.replace("\uFEFF", "").replace("\r", "").split("\n\\s*\n")) {
				Matcher m = TIMES.matcher(block);
				if (!m.find()) {
					continue;
				}
				cueTimes.add(new int[] { ms(m, 1), ms(m, 5) });
				cueTexts.add(block.substring(m.end()).trim());
			}
		} catch (Exception e) {
			LogHelper.e(TAG, "OpenPlugSub " + path + ": " + e);
			return -1;
		}
		if (cueTimes.isEmpty()) {
			return -1;
		}
		times = cueTimes;
		texts = cueTexts;
		return 0;
	}

	private static int ms(Matcher m, int g) {
		return ((Integer.parseInt(m.group(g)) * 60 + Integer.parseInt(m.group(g + 1))) * 60
				+ Integer.parseInt(m.group(g + 2))) * 1000 + Integer.parseInt(m.group(g + 3));
	}

	/**
	 * The text shown at position (ms), or null when no cue covers it.
	 */
	public String readSub(int position) {
		int i = SeekToSub(position);
		return (i < 0 || times.get(i)[0] > position) ? null : texts.get(i);
	}

	/**
	 * Index of the cue shown at msec, or else of the next one; -1 when none is left.
	 */
	public int SeekToSub(int msec) {
		if (times == null) {
			return -1;
		}
		for (int i = 0; i < times.size(); i++) {
			if (times.get(i)[1] > msec) {
				return i;
			}
		}
		return -1;
	}

	public void disablSub() {
		SubContextDone();
	}

	public void SubContextDone() {
		times = null;
		texts = null;
	}
}
