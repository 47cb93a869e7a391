package bf.cloud.android.modules.p2p;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the cloud P2P engine: a handle fetches the stream a "yun://host/path" or
 * "yunlive://host/path" URL names (http://host/path) and serves it on a local port. States
 * reported through the callback: 1 fetched, 2 served, 4 failed.
 */
public class MediaCenter {

	private static final String TAG = "MediaCenter";
	private static MediaCenter instance;

	private HandleStateCallback callback;
	private int lastHandle;
	private final Map<Integer, Media> medias = new HashMap<Integer, Media>();

	public static synchronized MediaCenter getInstance() {
		if (instance == null) {
			instance = new MediaCenter();
		}
		return instance;
	}

	public void setCallback(HandleStateCallback callback) {
		this.callback = callback;
	}

	public void InitMediaCenter(String dataPath, int mode) {
		Log.d(TAG, "InitMediaCenter " + dataPath + ", mode " + mode);
	}

	/** Stops every stream service and forgets every handle. */
	public synchronized void MediaCenterCleanup() {
		for (Media media : medias.values()) {
			media.close();
		}
		medias.clear();
	}

	/** Returns a new handle (> 0) that fetches the URL the path names, or 0 for a path it can't take. */
	public synchronized int CreateMediaHandle(String vodUrl, String trackerUrl) {
		String url = null;
		for (String scheme : new String[] { "yun://", "yunlive://" }) {
			if (vodUrl != null && vodUrl.startsWith(scheme) && vodUrl.length() > scheme.length()) {
				url = "http://" + vodUrl.substring(scheme.length());
			}
		}
		if (url == null) {
			Log.e(TAG, "CreateMediaHandle: can't take " + vodUrl);
			return 0;
		}
		final Media media = new Media(++lastHandle, url);
		medias.put(media.handle, media);
		new Thread(new Runnable() {
			@Override
			public void run() {
				media.fetch();
			}
		}, TAG).start();
		return media.handle;
	}

	public void StopStreamService(int handle) {
		Media media = get(handle);
		if (media != null) {
			media.close();
		}
	}

	public synchronized void DestroyMediaHandle(int handle) {
		Media media = medias.remove(handle);
		if (media != null) {
			media.close();
		}
	}

	/** Bytes fetched per second, over the fetch so far. */
	public int GetDownloadSpeed(int handle) {
		Media media = get(handle);
		if (media == null || media.fetchStart == 0) {
			return 0;
		}
		long end = media.fetchEnd != 0 ? media.fetchEnd : System.currentTimeMillis();
		return (int) (media.fetched * 1000L / Math.max(end - media.fetchStart, 1));
	}

	/** One stream, named from the URL; null until the media is fetched. */
	public MediaInfo GetMediaInfo(int handle) {
		Media media = get(handle);
		if (media == null || media.data == null) {
			return null;
		}
		MediaInfo info = new MediaInfo();
		info.mediaStreamCount = 1;
		info.mediaName = media.url.substring(media.url.lastIndexOf('/') + 1);
		return info;
	}

	public StreamInfo[] GetStreamInfo(int handle, int count) {
		Media media = get(handle);
		if (media == null || media.data == null) {
			return null;
		}
		StreamInfo info = new StreamInfo();
		info.streamId = Integer.parseInt(media.gcid.substring(0, 7), 16);
		info.streamName = media.type;
		info.gcid = media.gcid;
		return count < 1 ? new StreamInfo[0] : new StreamInfo[] { info };
	}

	/** Serves the stream on 127.0.0.1:port, then reports state 2 (4 when it can't). */
	public void StartStreamService(int handle, int streamId, int streamType, int port) {
		Media media = get(handle);
		if (media == null || media.data == null) {
			report(handle, 4, -1);
			return;
		}
		try {
			media.serve(port);
		} catch (Exception e) {
			Log.e(TAG, "can't serve on port " + port, e);
			report(handle, 4, -1);
			return;
		}
		Log.d(TAG, "serving " + media.url + " (stream " + streamId + ", type " + streamType + ") on " + port);
		report(handle, 2, 0);
	}

	private synchronized Media get(int handle) {
		return medias.get(handle);
	}

	private void report(int handle, int state, int errCode) {
		if (callback != null && get(handle) != null) {
			callback.OnStateChanged(handle, state, errCode);
		}
	}

	private class Media {
		final int handle;
		final String url;
		volatile byte[] data;
		volatile long fetchStart;
		volatile long fetchEnd;
		volatile int fetched;
		String gcid;
		String type;
		ServerSocket server;

		Media(int handle, String url) {
			this.handle = handle;
			this.url = url;
		}

		void fetch() {
			int code = -1;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				fetchStart = System.currentTimeMillis();
				code = conn.getResponseCode();
				if (code / 100 != 2) {
					throw new java.io.IOException("HTTP " + code);
				}
				type = conn.getContentType() != null ? conn.getContentType() : "application/octet-stream";
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try (InputStream in = conn.getInputStream()) {
					byte[] buf = new byte[16 * 1024];
					int n;
					while ((n = in.read(buf)) > 0 && get(handle) == this) {
						out.write(buf, 0, n);
						fetched += n;
					}
				}
				fetchEnd = System.currentTimeMillis();
				byte[] bytes = out.toByteArray();
				StringBuilder sb = new StringBuilder();
				for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
					sb.append(String.format("%02x", b));
				}
				gcid = sb.toString();
				data = bytes;
			} catch (Exception e) {
				Log.e(TAG, "can't fetch " + url, e);
				report(handle, 4, code);
				return;
			}
			report(handle, 1, 0);
		}

		synchronized void serve(int port) throws Exception {
			close();
			server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
			final ServerSocket socket = server;
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (!socket.isClosed()) {
						try {
							answer(socket.accept());
						} catch (Exception e) {
							Log.d(TAG, "service on " + socket.getLocalPort() + ": " + e);
						}
					}
				}
			}, TAG).start();
		}

		/** Any request is answered with the whole stream. */
		void answer(final Socket client) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try (Socket s = client) {
						InputStream in = s.getInputStream();
						int last = 0, c;
						while ((c = in.read()) >= 0 && !(c == '\n' && last == '\n')) {
							if (c != '\r') {
								last = c;
							}
						}
						OutputStream out = s.getOutputStream();
						out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + data.length
								+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
						out.write(data);
						out.flush();
					} catch (Exception e) {
						Log.d(TAG, "client: " + e);
					}
				}
			}, TAG).start();
		}

		synchronized void close() {
			try {
				if (server != null) {
					server.close();
				}
			} catch (Exception e) {
				Log.d(TAG, "close: " + e);
			}
			server = null;
		}
	}

	public static class StreamInfo { public int streamId; public String streamName; public String gcid; }
	public static class MediaInfo { public int mediaStreamCount; public String mediaName; }
	public interface HandleStateCallback { void OnStateChanged(int handle, int state, int errCode); }
}
