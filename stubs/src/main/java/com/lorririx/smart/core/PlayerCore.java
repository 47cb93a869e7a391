/*
 * Each player gets its own core, and the HandlerThread that playerInit creates must exist before
 * Prepare or OpenURL3DAudio can succeed; notifications are posted to that thread, so the listener
 * never runs under the core's lock, and they are dropped while there is no handler or listener.
 * OpenURL3DAudio reads the media header on that thread (waiting up to 15 s on P2P for qstp), then
 * publishes the Media and the start position under the lock. Playback is a clock: position plus
 * the uptime since startedAt. The end runnable is scheduled for the remaining time, and the frame
 * runnable reposts itself every 40 ms. Pause, Stop, SeekTo and closeMedia fold the clock back into
 * position and cancel or reschedule these runnables. Subtitle, 3D and raw-data settings are
 * statics shared by all cores, while plugged subtitle files belong to each core.
 */
package com.lorririx.smart.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;

import com.lorririx.smart.common.utils.LogHelper;
import com.lorririx.smart.play.soft.PlayerInterface;
import com.lorririx.smart.utils.MediaAudioInfo;
import com.lorririx.smart.utils.MediaVideoInfo;

import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the native player core, the renderer under SoftPlayer and the Base*Player family.
 * It opens the VIDEOURL of the path JSON (a file, an http(s) URL, "qstp:" from the P2P stand-in,
 * a friend's file through the LAN engine when ISXLIVE is "1", or such segments joined by "|" as
 * one timeline), reads duration and picture size from the MP4's
 * moov box, runs the position on a clock while
 * playing, and notifies the registered PlayerInterface from a thread of its own: 13 after Prepare,
 * 2 (7 if the path can't be opened) after OpenURL3DAudio, then 32 with the decoder type it was
 * given (0 soft, 1 hardware), 3 on the first Play and to close a seek, 5 at the end. While
 * setReturnRawData is on and a picture plays, it calls NotifyRawData 25 times a second with the
 * sizes of a YUV 4:2:0 frame of that picture. It draws no picture and plays no sound.
 */
public class PlayerCore {
	private static final String TAG = "PlayerCore";

	// the notification ids, as SoftPlayer names them
	private static final int STP_JNI_NTFY_READY = 2;
	private static final int STP_JNI_NTFY_PLAY_SUCCESS = 3;
	private static final int STP_JNI_NTFY_SEEK = 4;
	private static final int STP_JNI_NTFY_COMPLETE = 5;
	private static final int STP_JNI_NTFY_ERROR = 7;
	private static final int STX_JNI_NTFY_PREPARE_BEFORE = 13;
	private static final int STP_JNI_NTFY_RIGHTEAR = 0x0e;
	private static final int STP_JNI_NTFY_CODEC_TYPE = 32;
	private static final int FRAME_MS = 40;

	private static int status3D;
	private static int layoutMode3D;
	private static int displayMode3D;
	private static int leftEyeMode;
	private static int subTitleType;
	private static int subTitleIndex;
	private static String subTitleFilePath;
	private static final List<Integer> subTitlePlugList = new ArrayList<>();
	private static final Set<String> subTitles = new HashSet<>();
	private static volatile boolean returnRawData;

	public boolean mbHasVideo;

	private final Context context;
	private HandlerThread thread;
	private Handler handler;
	private PlayerInterface listener;
	private int decoderType;

	/** Null while nothing is open. */
	private Media media;
	/** Position (ms) at startedAt; startedAt is the uptime play began, -1 while not playing. */
	private long position;
	private long startedAt = -1;
	private boolean playSuccessSent;
	/** One per plugged subtitle file; its index is its place in the plug list. */
	private final List<PlayCorehUtil> plugSubs = new ArrayList<>();

	private static class Media {
		int duration;
		final List<MediaVideoInfo> videos = new ArrayList<>();
		final List<String> audioLanguages = new ArrayList<>();
		final List<String> subLanguages = new ArrayList<>();
	}

	private PlayerCore(Context context) {
		this.context = context;
	}

	/** A new core for each player; the settings in the statics are shared. */
	public static PlayerCore getInstance(Context context) {
		return new PlayerCore(context);
	}

	public boolean loadLibrarySuccess() {
		return true;
	}

	public void setPlayAd(boolean isPlayAd) {
	}

	public void setDecoderType(int decoderType) {
		this.decoderType = decoderType;
	}

	public void setPhysicalScreenSize(double size) {
	}

	public synchronized boolean playerInit() {
		if (thread == null) {
			thread = new HandlerThread(TAG);
			thread.start();
			handler = new Handler(thread.getLooper());
		}
		return true;
	}

	public synchronized void RegPlayerListener(PlayerInterface listener) {
		this.listener = listener;
	}

	public synchronized void regListener(PlayerInterface listener, Surface surface) {
		this.listener = listener;
	}

	/** Stops the core's thread; notifications not yet delivered are dropped. */
	public synchronized int PlayerDone() {
		closeMedia();
		listener = null;
		if (thread != null) {
			thread.quit();
			thread = null;
			handler = null;
		}
		return 0;
	}

	private synchronized void playerNotify(int msgId, int msgValue) {
		PlayerInterface l = listener;
		if (handler != null && l != null) {
			handler.post(() -> l.PlayerNotify(msgId, msgValue));
		}
	}

	/** {VIDEOURL, UA, PLAYTIME, ISXLIVE} of the path and attributes JSON; null if unreadable. */
	private static String[] request(String attributes, String path) {
		try {
			JSONObject attrs = new JSONObject(attributes);
			String url = new JSONObject(path).optString("VIDEOURL");
			return TextUtils.isEmpty(url) ? null : new String[] { url, attrs.optString("UA"), String.valueOf(attrs.optInt("PLAYTIME")), attrs.optString("ISXLIVE") };
		} catch (Exception e) {
			LogHelper.e(TAG, "bad request " + attributes + " " + path);
			return null;
		}
	}

	/** Returns 0 and notifies 13 (value 0) when the request is readable; -1 otherwise. */
	public synchronized int Prepare(String attributes, String path) {
		if (handler == null || request(attributes, path) == null) {
			return -1;
		}
		playerNotify(STX_JNI_NTFY_PREPARE_BEFORE, 0);
		return 0;
	}

	/**
	 * Returns 0 when the request is readable and opens its path on the core's thread: 2 follows
	 * when the media is read (at PLAYTIME), 7 when it can't be.
	 */
	public synchronized int OpenURL3DAudio(String attributes, String path, int open3DAudio) {
		String[] r = request(attributes, path);
		if (handler == null || r == null) {
			return -1;
		}
		closeMedia();
		handler.post(() -> open(r));
		return 0;
	}

	private void open(String[] r) {
		Media m;
		try {
			m = readMedia(r[0], r[1], "1".equals(r[3]));
		} catch (Exception e) {
			LogHelper.e(TAG, "cannot open " + r[0] + ": " + e);
			playerNotify(STP_JNI_NTFY_ERROR, 0);
			return;
		}
		synchronized (this) {
			media = m;
			mbHasVideo = !m.videos.isEmpty();
			position = Math.max(0, Math.min(Integer.parseInt(r[2]), m.duration));
		}
		playerNotify(STP_JNI_NTFY_READY, 0);
		playerNotify(STP_JNI_NTFY_CODEC_TYPE, decoderType);
	}

	private synchronized void closeMedia() {
		if (handler != null) {
			handler.removeCallbacks(end);
			handler.removeCallbacks(frame);
		}
		media = null;
		mbHasVideo = false;
		position = 0;
		startedAt = -1;
		playSuccessSent = false;
	}

	public synchronized boolean GetMediaInfo() {
		return media != null;
	}

	public synchronized void Play() {
		if (media == null || startedAt >= 0) {
			return;
		}
		startedAt = SystemClock.uptimeMillis();
		if (!playSuccessSent) {
			playSuccessSent = true;
			playerNotify(STP_JNI_NTFY_PLAY_SUCCESS, 0);
		}
		scheduleEnd();
		handler.removeCallbacks(frame);
		handler.post(frame);
	}

	/** While playing, passes a frame every FRAME_MS; with returnRawData on, as raw YUV 4:2:0 sizes. */
	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			PlayerInterface l;
			MediaVideoInfo info;
			synchronized (PlayerCore.this) {
				if (startedAt < 0 || handler == null) {
					return;
				}
				handler.postDelayed(this, FRAME_MS);
				l = listener;
				info = returnRawData ? getCoreVideoInfo() : null;
			}
			if (l != null && info != null) {
				int w = info.getWidth(), h = info.getHeight();
				l.NotifyRawData(w * h, w * h / 4, w * h / 4, w, w, h, info.getAspect());
			}
		}
	};

	private void scheduleEnd() {
		handler.removeCallbacks(end);
		handler.postAtTime(end, startedAt + media.duration - position);
	}

	private final Runnable end = () -> {
		synchronized (this) {
			if (media != null && startedAt >= 0) {
				position = media.duration;
				startedAt = -1;
				playerNotify(STP_JNI_NTFY_COMPLETE, 0);
			}
		}
	};

	public synchronized void Pause() {
		if (startedAt < 0) {
			return;
		}
		position = GetCurrentPosition();
		startedAt = -1;
		handler.removeCallbacks(end);
		handler.removeCallbacks(frame);
	}

	public synchronized void Stop() {
		Pause();
		position = 0;
	}

	/** Moves the clock and closes the seek with 3; with nothing open, fails it with 4 (-1). */
	public synchronized int SeekTo(int msec) {
		if (media == null) {
			playerNotify(STP_JNI_NTFY_SEEK, -1);
			return -1;
		}
		position = Math.max(0, Math.min(msec, media.duration));
		if (startedAt >= 0) {
			startedAt = SystemClock.uptimeMillis();
			scheduleEnd();
		}
		playerNotify(STP_JNI_NTFY_PLAY_SUCCESS, 0);
		return 0;
	}

	public synchronized int GetCurrentPosition() {
		if (media == null) {
			return 0;
		}
		return (int) (startedAt < 0 ? position : Math.min(media.duration, position + SystemClock.uptimeMillis() - startedAt));
	}

	public synchronized int GetDuration() {
		return media == null ? 0 : media.duration;
	}

	public synchronized boolean IsPlaying() {
		return startedAt >= 0;
	}

	/** True when there is a surface and a picture for it (nothing is drawn). */
	public synchronized boolean AttachSurface(Object player, Surface surface, int width, int height) {
		return surface != null && mbHasVideo;
	}

	public void DetachSurface() {
	}

	public void SetCodecSurface(Surface surface, boolean flag) {
	}

	public int GetVideoWidth() {
		MediaVideoInfo info = getCoreVideoInfo();
		return info == null ? 0 : info.getWidth();
	}

	public int GetVideoHeight() {
		MediaVideoInfo info = getCoreVideoInfo();
		return info == null ? 0 : info.getHeight();
	}

	/** The first video stream; the player may resize it. Null without one. */
	public synchronized MediaVideoInfo getCoreVideoInfo() {
		return media == null || media.videos.isEmpty() ? null : media.videos.get(0);
	}

	public synchronized MediaVideoInfo[] GetMediaVideoInfo() {
		return media == null ? null : media.videos.toArray(new MediaVideoInfo[0]);
	}

	public synchronized MediaAudioInfo[] GetMediaAudioInfo() {
		return media == null ? null : media.audioLanguages.stream().map(l -> new MediaAudioInfo()).toArray(MediaAudioInfo[]::new);
	}

	/** The media's own subtitle streams, {"Subtitle":[{"language":"eng"}]}, or "NULL". */
	public synchronized String GetSubInfo() {
		return media == null ? "NULL" : languages("Subtitle", media.subLanguages);
	}

	/** The media's audio streams, {"Audio":[{"language":"eng"}]}, or "NULL". */
	public synchronized String GetAudioInfo() {
		return media == null ? "NULL" : languages("Audio", media.audioLanguages);
	}

	private static String languages(String key, List<String> list) {
		String each = "{\"language\":\"";
		return list.isEmpty() ? "NULL" : "{\"" + key + "\":[" + each + String.join("\"}," + each, list) + "\"}]}";
	}

	public synchronized int SetAudioStream(int streamId) {
		return media != null && streamId >= 0 && streamId < media.audioLanguages.size() ? 0 : -1;
	}

	// no more detail, no thumbnail, no hls stream and no sound (nor 3D sound) here

	public String GetMediaDetailInfo() {
		return null;
	}

	public int SetAudioPlayOffset(int mode, int value) {
		return -1;
	}

	public int GetThumbNail(String url) {
		return -1;
	}

	public int[] hlsGetBandwidths() {
		return new int[0];
	}

	public int hlsSetBandwidthMethod(int auto, int bandwidth) {
		return -1;
	}

	public String hlsPlayListInfo() {
		return "{}";
	}

	public int SetHeadPosition3DAudio(float[] headPosition) {
		return -1;
	}

	public int SetSoundDistances3DAudio(float[] distances) {
		return -1;
	}

	public int SetStereoSpread3DAudio(float degrees) {
		return -1;
	}

	/** 0: only the media's header is fetched; no stream is buffered. */
	public double getDownloadPercent() {
		return 0;
	}

	public int getAverageSpeed() {
		return 0;
	}

	/** Opens a plugged subtitle file as the next place in the plug list; 0 or -1. */
	public synchronized int OpenPlugSub(String path) {
		PlayCorehUtil sub = new PlayCorehUtil(context);
		if (sub.OpenPlugSub(path) != 0) {
			return -1;
		}
		plugSubs.add(sub);
		subTitlePlugList.add(plugSubs.size() - 1);
		return 0;
	}

	/** Type 0 is the media's own subtitles, whose text isn't read; any other, plugged ones. */
	private PlayCorehUtil plugSub(int type, int index) {
		return type != 0 && index >= 0 && index < plugSubs.size() ? plugSubs.get(index) : null;
	}

	/** The line of the plugged subtitle index shown at time (ms), or null. */
	public synchronized String ReadSub(int time, int subTitleType, int subTitleIndex) {
		PlayCorehUtil sub = plugSub(subTitleType, subTitleIndex);
		return sub == null ? null : sub.readSub(time);
	}

	public synchronized void DisableSub(int subTitleType, int subTitleIndex) {
		PlayCorehUtil sub = plugSub(subTitleType, subTitleIndex);
		if (sub != null) {
			sub.disablSub();
		}
	}

	/** The cue of the chosen subtitle at time, or the next one; -1 when none. */
	public synchronized int SeekToSub(int time) {
		PlayCorehUtil sub = plugSub(subTitleType, subTitleIndex);
		return sub == null ? -1 : sub.SeekToSub(time);
	}

	/** Lines are read with ReadSub; none are pushed to the player. */
	public void SubContextInit(Object player) {
		LogHelper.d(TAG, "SubContextInit " + player);
	}

	public synchronized void SubContextDone() {
		for (PlayCorehUtil sub : plugSubs) {
			sub.SubContextDone();
		}
		plugSubs.clear();
	}

	// settings the core takes: the 3D and left-eye ones are kept in the statics

	public boolean SetLeftEyeMode(int mode) {
		setLeftEyeMode(mode, mode);
		return true;
	}

	/** Takes the right-ear JSON and notifies 14; -1 without one. */
	public int SetRightEar(String params) {
		if (params == null) {
			return -1;
		}
		playerNotify(STP_JNI_NTFY_RIGHTEAR, 0);
		return 0;
	}

	public boolean Set3DGlassesStatus(int status) {
		return true;
	}

	public boolean Set3DStatus(int status) {
		set3DStatus(status, status);
		return true;
	}

	public boolean Set3DDisplayMode(int mode) {
		set3DDisplayMode(mode);
		return true;
	}

	public boolean Set3DLayoutMode(int mode) {
		set3DLayoutMode(mode);
		return true;
	}

	public static void setSubTitleType(int type) {
		subTitleType = type;
	}

	public static int getSubTitleType() {
		return subTitleType;
	}

	public static void setSubTitleIndex(int index) {
		subTitleIndex = index;
	}

	public static int getSubTitleIndex() {
		return subTitleIndex;
	}

	public static void setSubTitleFilePath(String path) {
		subTitleFilePath = path;
	}

	public static String getSubTitleFilePath() {
		return subTitleFilePath;
	}

	public static boolean isContainSubTitlePlugPostion(int position) {
		return subTitlePlugList.contains(position);
	}

	/** The place at index of the plug list, or -1. */
	public static int getSubTitlePlugList(int index) {
		return index >= 0 && index < subTitlePlugList.size() ? subTitlePlugList.get(index) : -1;
	}

	public static void resetSubTitlePlugList() {
		subTitlePlugList.clear();
	}

	/** Whether the subtitle of that type and index is shown. */
	public static void setSubTitle(int type, int index, boolean visible) {
		if (visible) {
			subTitles.add(type + ":" + index);
		} else {
			subTitles.remove(type + ":" + index);
		}
	}

	public static void clearSubTitle() {
		subTitles.clear();
	}

	public static boolean hasSubTitle(int type, int index) {
		return subTitles.contains(type + ":" + index);
	}

	public static void setReturnRawData(boolean returnRawData) {
		PlayerCore.returnRawData = returnRawData;
	}

	public static void resetLeftEyeMode() {
		leftEyeMode = 0;
	}

	/** value, the mode already shown, is not kept: the stand-in shows mode at once. */
	public static void setLeftEyeMode(int mode, int value) {
		leftEyeMode = mode;
	}

	public static int getLeftEyeMode() {
		return leftEyeMode;
	}

	public static void reset3DStatus() {
		status3D = 0;
	}

	/** value, the status already shown, is not kept: the stand-in shows status at once. */
	public static void set3DStatus(int status, int value) {
		status3D = status;
	}

	public static int get3DStatus() {
		return status3D;
	}

	public static void set3DLayoutMode(int mode) {
		layoutMode3D = mode;
	}

	public static int get3DLayoutMode() {
		return layoutMode3D;
	}

	public static void set3DDisplayMode(int mode) {
		displayMode3D = mode;
	}

	public static int get3DDisplayMode() {
		return displayMode3D;
	}

	/** The media of a path, or of segments joined by "|", played one after another. */
	private Media readMedia(String url, String ua, boolean remote) throws IOException {
		Media media = null;
		for (String segment : url.split("\\|")) {
			Media m = readSegment(segment, ua, remote);
			if (media == null) {
				media = m;
			} else {
				media.duration += m.duration;
			}
		}
		return media;
	}

	/**
	 * Reads the MP4 boxes up to moov from the file or URL ("qstp:" from the file the P2P engine
	 * caches) and takes the duration (mvhd) and, per track (hdlr), the picture size (tkhd) or
	 * language (mdhd).
	 */
	private Media readSegment(String path, String ua, boolean remote) throws IOException {
		if (path.startsWith("qstp:")) {
			File file = P2P.getInstance(context).waitPlayFile(15000);
			if (file == null) {
				throw new IOException("no P2P source");
			}
			path = file.getPath();
		}
		InputStream in;
		if (remote) {
			in = NetworkCore.openRemote(path);
		} else if (path.startsWith("http:") || path.startsWith("https:")) {
			URLConnection c = new URL(path).openConnection();
			c.setConnectTimeout(15000);
			c.setReadTimeout(15000);
			if (!TextUtils.isEmpty(ua)) {
				c.setRequestProperty("User-Agent", ua);
			}
			in = c.getInputStream();
		} else {
			in = new FileInputStream(path);
		}
		ByteBuffer moov;
		try {
			moov = ByteBuffer.wrap(readMoov(new DataInputStream(new BufferedInputStream(in))));
		} finally {
			in.close();
		}
		int[] all = { 0, moov.limit() };
		int[] mvhd = first(moov, all, "mvhd");
		if (mvhd == null) {
			throw new IOException("no mvhd");
		}
		int p = mvhd[0];
		boolean v1 = moov.get(p) == 1;
		long timescale = u32(moov, p + (v1 ? 20 : 12));
		long duration = v1 ? moov.getLong(p + 24) : u32(moov, p + 16);
		if (timescale == 0) {
			throw new IOException("no timescale");
		}
		Media m = new Media();
		m.duration = (int) (duration * 1000 / timescale);
		for (int[] trak : boxes(moov, all, "trak")) {
			int[] tkhd = first(moov, trak, "tkhd");
			int[] mdia = first(moov, trak, "mdia");
			if (tkhd == null || mdia == null) {
				continue;
			}
			int[] hdlr = first(moov, mdia, "hdlr");
			int[] mdhd = first(moov, mdia, "mdhd");
			String handlerType = hdlr == null ? "" : type(moov, hdlr[0] + 8);
			char[] language = "und".toCharArray();
			if (mdhd != null) {
				int packedLanguage = moov.getShort(mdhd[0] + (moov.get(mdhd[0]) == 1 ? 32 : 20));
				for (int i = 0; i < 3; i++) {
					language[i] = (char) (((packedLanguage >> (10 - 5 * i)) & 31) + 0x60);
				}
			}
			if ("vide".equals(handlerType)) {
				int t = tkhd[0] + (moov.get(tkhd[0]) == 1 ? 88 : 76);
				m.videos.add(new MediaVideoInfo((int) (u32(moov, t) >> 16), (int) (u32(moov, t + 4) >> 16), 65536));
			} else if ("soun".equals(handlerType)) {
				m.audioLanguages.add(new String(language));
			} else if ("sbtl".equals(handlerType) || "text".equals(handlerType) || "subt".equals(handlerType)) {
				m.subLanguages.add(new String(language));
			}
		}
		return m;
	}

	/** Skips the top-level boxes up to moov and returns its body; fails if there is none. */
	private static byte[] readMoov(DataInputStream in) throws IOException {
		while (true) {
			long size = in.readInt() & 0xffffffffL;
			int kind = in.readInt();
			int header = 8;
			if (size == 1) {
				size = in.readLong();
				header = 16;
			}
			if (size < header) {
				throw new IOException("not an MP4 box");
			}
			if (kind == 0x6d6f6f76) { // moov
				byte[] body = new byte[(int) (size - header)];
				in.readFully(body);
				return body;
			}
			in.skipNBytes(size - header); // EOFException: no moov
		}
	}

	/** Body bounds {start, end} of the child boxes of that kind in the box parent. */
	private static List<int[]> boxes(ByteBuffer b, int[] parent, String kind) {
		List<int[]> found = new ArrayList<>();
		int end = parent[1];
		for (int p = parent[0]; p + 8 <= end; ) {
			long size = u32(b, p);
			int header = 8;
			if (size == 1) {
				size = b.getLong(p + 8);
				header = 16;
			} else if (size == 0) {
				size = end - p;
			}
			if (size < header || p + size > end) {
				break;
			}
			if (kind.equals(type(b, p + 4))) {
				found.add(new int[] { p + header, (int) (p + size) });
			}
			p += size;
		}
		return found;
	}

	private static int[] first(ByteBuffer b, int[] parent, String kind) {
		List<int[]> found = boxes(b, parent, kind);
		return found.isEmpty() ? null : found.get(0);
	}

	private static String type(ByteBuffer b, int p) {
		return new String(b.array(), p, 4, StandardCharsets.ISO_8859_1);
	}

	private static long u32(ByteBuffer b, int p) {
		return b.getInt(p) & 0xffffffffL;
	}
}
