/*
 * Keeps one process-wide engine: startPlay stops any running Task, maps the qstp URL to an http
 * URL and a target file, and runs the Task on a new thread. The Task streams the response to disk
 * while updating the shared size table and a SHA-1. It opens its latch once 64 KiB are written, on
 * failure, on stop, or when the fetch ends, so waitPlayFile, which PlayerCore calls, returns the
 * file only if the prepared flag was set by then. The tables, error code and timings are guarded
 * by the P2P monitor, while listener callbacks run on the Task's thread outside that lock.
 */
package com.lorririx.smart.core;

import android.content.Context;

import com.lorririx.smart.common.utils.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the native qstp P2P engine: one task at a time fetches the resource a qstp URL
 * names (qstp://host/path as http://host/path) into the save path, on a thread of its own, and
 * reports through {@link P2PDownloadStateListener}.
 */
public class P2P {

	private static final String TAG = "P2P";
	private static final String QSTP = "qstp://";
	/** Bytes that make the start of the media: once they are written, the task is prepared. */
	private static final int PREPARE_SIZE = 64 * 1024;

	private static P2P instance;

	private P2PDownloadStateListener listener;
	private String initPath;
	private int playPos;
	private int netStatus;
	private int errorCode;
	private Task task;
	private long startP2PTime = -1;
	private long startHttpTime = -1;
	/** What was fetched per qstp URL: {file size, bytes fetched}, and the content ids. */
	private final Map<String, int[]> sizes = new HashMap<String, int[]>();
	private final Map<String, String> gcids = new HashMap<String, String>();

	public static synchronized P2P getInstance(Context context) {
		if (instance == null) {
			instance = new P2P();
		}
		return instance;
	}

	public void init(Context context, String initPath) {
		this.initPath = initPath;
		LogHelper.d(TAG, "init " + initPath);
	}

	/** Stops the running task. */
	public void uninit() {
		stopPlay();
		LogHelper.d(TAG, "uninit " + initPath);
	}

	public void setP2pStateListener(P2PDownloadStateListener listener) {
		this.listener = listener;
	}

	public void setPlayPos(int position) {
		playPos = position;
	}

	/** Bytes fetched so far for this qstp URL, 0 when unknown. */
	public synchronized int getDownloadSizeNoTask(String path) {
		int[] size = sizes.get(path);
		return size == null ? 0 : size[1];
	}

	/** Size of the resource this qstp URL names, 0 when unknown. */
	public synchronized int getFileSize(String path) {
		int[] size = sizes.get(path);
		return size == null ? 0 : size[0];
	}

	public void setNetStatus(int netStatus) {
		this.netStatus = netStatus;
	}

	/**
	 * Stops the running task and starts fetching qstpUrl into savePath (a folder, the file then
	 * named from the URL, or a file path). Returns false when the URL is not a qstp URL.
	 */
	public synchronized boolean startPlay(String qstpUrl, String savePath, double availableSize, int taskType) {
		long begin = System.currentTimeMillis();
		stopPlay();
		errorCode = 0;
		startP2PTime = -1;
		startHttpTime = -1;
		if (qstpUrl == null || !qstpUrl.startsWith(QSTP) || savePath == null) {
			LogHelper.e(TAG, "startPlay: not a qstp URL " + qstpUrl);
			return false;
		}
		String path = qstpUrl.substring(QSTP.length());
		File file = new File(savePath);
		if (savePath.endsWith("/") || file.isDirectory()) {
			String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("[^\\w.-]", "_");
			file = new File(file, name.isEmpty() ? "index" : name);
		}
		task = new Task(qstpUrl, "http://" + path, file, taskType);
		new Thread(task, TAG).start();
		startP2PTime = System.currentTimeMillis() - begin;
		LogHelper.d(TAG, "startPlay " + qstpUrl + " -> " + file + ", pos " + playPos + ", net " + netStatus);
		return true;
	}

	public synchronized void stopPlay() {
		if (task != null) {
			task.stop();
			task = null;
		}
	}

	/** The startp2p/starthttp flags and times (ms) of the last task, as JSON. */
	public synchronized String p2pGetPlayTimeInfo() {
		return "{\"startp2p\":" + (startP2PTime >= 0 ? 1 : 0) + ",\"startp2ptm\":" + Math.max(startP2PTime, 0)
				+ ",\"starthttp\":" + (startHttpTime >= 0 ? 1 : 0) + ",\"starthttptm\":" + Math.max(startHttpTime, 0) + "}";
	}

	/** Hex SHA-1 of the content fetched in full for this qstp URL, or null. */
	public synchronized String p2pQstpGetGcid(String qstpUrl) {
		return gcids.get(qstpUrl);
	}

	/** 0, or the last task's error: the HTTP status it was answered, or -1 when it could not fetch. */
	public synchronized int getErrorCode() {
		return errorCode;
	}

	/**
	 * Link for PlayerCore's "qstp://": waits up to timeoutMs until the current task's file holds the
	 * start of the media (when onP2PPrepared is reported) and returns it; null with no task, when
	 * the task failed or was stopped before that point, or on time-out.
	 */
	File waitPlayFile(long timeoutMs) {
		Task current;
		synchronized (this) {
			current = task;
		}
		return current == null ? null : current.await(timeoutMs);
	}

	private synchronized void record(String qstpUrl, int fileSize, int fetched) {
		sizes.put(qstpUrl, new int[] { fileSize, fetched });
	}

	private class Task implements Runnable {
		private final String qstpUrl;
		private final String httpUrl;
		private final File file;
		private final int taskType;
		private final CountDownLatch ready = new CountDownLatch(1);
		private volatile boolean stopped;
		private volatile boolean prepared;

		Task(String qstpUrl, String httpUrl, File file, int taskType) {
			this.qstpUrl = qstpUrl;
			this.httpUrl = httpUrl;
			this.file = file;
			this.taskType = taskType;
		}

		void stop() {
			stopped = true;
			ready.countDown();
		}

		/** Latch timing is the JVM's own, not the clock tests may fake for this package. */
		File await(long timeoutMs) {
			try {
				ready.await(timeoutMs, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				return null;
			}
			return prepared ? file : null;
		}

		private void prepared() {
			prepared = true;
			ready.countDown();
			LogHelper.d(TAG, "prepared " + file);
			if (listener != null) {
				listener.onP2PPrepared(P2P.this, taskType);
			}
		}

		@Override
		public void run() {
			long begin = System.currentTimeMillis();
			int fileSize = 0;
			int fetched = 0;
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(httpUrl).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				int status = conn.getResponseCode();
				if (status / 100 != 2) {
					fail(status, 0);
					return;
				}
				synchronized (P2P.this) {
					if (!stopped) {
						startHttpTime = System.currentTimeMillis() - begin;
					}
				}
				fileSize = Math.max(conn.getContentLength(), 0);
				record(qstpUrl, fileSize, 0);
				MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
				File parent = file.getParentFile();
				if (parent != null) {
					parent.mkdirs();
				}
				byte[] buf = new byte[16 * 1024];
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
					int n;
					while (!stopped && (n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						out.flush();
						sha1.update(buf, 0, n);
						fetched += n;
						record(qstpUrl, Math.max(fileSize, fetched), fetched);
						if (!prepared && fetched >= PREPARE_SIZE) {
							prepared();
						}
					}
				}
				if (stopped) {
					LogHelper.d(TAG, "stopped " + qstpUrl + " at " + fetched);
					return;
				}
				StringBuilder gcid = new StringBuilder();
				for (byte b : sha1.digest()) {
					gcid.append(String.format("%02x", b));
				}
				synchronized (P2P.this) {
					sizes.put(qstpUrl, new int[] { fetched, fetched });
					gcids.put(qstpUrl, gcid.toString());
				}
				if (!prepared) {
					prepared();
				}
				LogHelper.d(TAG, "complete " + qstpUrl + ", " + fetched + " bytes");
				if (listener != null) {
					listener.onP2PComplete(P2P.this, taskType);
				}
			} catch (Exception e) {
				LogHelper.w(TAG, "fetch failed " + httpUrl, e);
				fail(-1, fetched > 0 ? 1 : 0);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				ready.countDown();
			}
		}

		/** how: 0 before any byte was fetched, 1 on the way. */
		private void fail(int code, int how) {
			ready.countDown();
			if (stopped) {
				return;
			}
			synchronized (P2P.this) {
				errorCode = code;
			}
			LogHelper.e(TAG, "error " + code + " fetching " + httpUrl);
			if (listener != null) {
				listener.onP2PError(code, P2P.this, how);
			}
		}
	}

	public interface P2PDownloadStateListener {
		void onP2PPrepared(P2P p2p, int taskType);
		void p2pDownloadIdle(int playPos);
		void onP2PError(int errorCode, P2P p2p, int how);
		void onP2PComplete(P2P p2p, int taskType);
	}
}
