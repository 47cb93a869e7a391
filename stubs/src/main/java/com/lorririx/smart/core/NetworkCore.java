package com.lorririx.smart.core;

import android.os.Build;

import com.lorririx.smart.common.utils.LogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntConsumer;

/**
 * Stands in for the native LAN sharing engine behind BFProtocolImpl: a small working replacement
 * in Java. Each engine listens on TCP {@link #PORT} at its own address (the "PUBLIC IP" of the
 * NetworkInit JSON) and shares the folder under its "stx shared path". Engines speak lines of
 * space-separated, URL-encoded words: a request "VERB args" and answers "msgId value text", which
 * the asking engine hands to the notify of the connection (FriendNotify); search and service
 * events go to the registered listener (ServiceNotify). A pull or a push has a socket of its own:
 * one line, then the raw bytes.
 */
public class NetworkCore {
	private static final String TAG = "NetworkCore";
	/** The TCP port every engine listens on, at its own address. */
	public static final int PORT = 17613;
	private static final int TIMEOUT = 500, CHUNK = 256;
	private static final int SEARCH_CURIP = 513, SEARCH_END = 514, SEARCH_FOUND = 515,
			CONNECTION_START = 517, CONNECTION_STOP = 518, LOGIN_SUCCESS = 520, CONFIRM = 522,
			READ_DIR = 529, READ_MEDIAINFO = 530, ADB_PERCENT = 532, ADB_PULL = 533, SHARED_INFO = 535,
			SERVICE_CMDUMSG = 560, CLIENT_CMDUMSG = 561, SERVICE_LOGIN = 565;

	/** What the engine asks of the app, and where it reports. */
	public interface ServiceInterface {
		String GetDevIpMaskStr();
		String GetDevIpStr();
		String GetDevMacAddr();
		String GetConfigPath();
		int ServiceNotify(int msgId, int msgValue, String msgStr);
		int FriendNotify(int msgId, int msgValue, String msgStr);
	}

	private volatile ServiceInterface listener;
	private volatile JSONObject init = new JSONObject();
	private volatile ServerSocket server;
	private volatile boolean searching;
	private volatile String sharedInfo = "{}";
	/** Connections to friends, and clients logged in to this engine, by address. */
	private final Map<String, Socket> connections = new ConcurrentHashMap<>(), clients = new ConcurrentHashMap<>();
	private final Map<String, ServiceInterface> notifies = new ConcurrentHashMap<>();
	private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
	/** The engine that last connected to a friend: the player core plays a friend's file through it. */
	private static volatile NetworkCore connected;

	public void RegSrvListener(ServiceInterface listener) {
		this.listener = listener;
	}

	public int NetworkInit(String json) {
		try {
			JSONObject config = new JSONObject(json);
			ServerSocket ss = new ServerSocket();
			ss.setReuseAddress(true);
			ss.bind(new InetSocketAddress(config.getString("PUBLIC IP"), PORT));
			init = config;
			server = ss;
			start(() -> accept(ss));
			return 0;
		} catch (JSONException | IOException e) {
			LogHelper.w(TAG, "NetworkInit failed", e);
			return -1;
		}
	}

	public int NetworkDone() {
		ServerSocket ss = server;
		server = null;
		searching = false;
		close(ss);
		for (Socket s : sockets) {
			close(s);
		}
		return ss == null ? -1 : 0;
	}

	public int NetworkIsInitialized() {
		return server != null ? 0 : -1;
	}

	public int UpdateSharedPath(String sharedPath) {
		try {
			init.put("stx shared path", sharedPath);
			return 0;
		} catch (JSONException e) {
			return -1;
		}
	}

	public int UpdateSharedInfo(String sharedInfo) {
		this.sharedInfo = sharedInfo;
		return 0;
	}

	/** Probes each address from startIp to endIp for an engine: 513 each, 515 each found, 514 at the end. */
	public int FindFriends(String startIp, String endIp, int flag) {
		long first, last;
		try {
			first = toLong(startIp);
			last = toLong(endIp);
		} catch (IOException e) {
			return -1;
		}
		if (server == null) {
			return -1;
		}
		searching = true;
		start(() -> {
			for (long address = first; address <= last && searching; address++) {
				String ip = (address >> 24 & 255) + "." + (address >> 16 & 255) + "." + (address >> 8 & 255) + "." + (address & 255);
				notifyService(SEARCH_CURIP, (int) ((address - first) * 100 / (last - first + 1)), ip);
				if (ip.equals(ip())) {
					continue;
				}
				try (Socket s = open(ip)) {
					s.setSoTimeout(TIMEOUT);
					send(s, "HELLO");
					String[] reply = readLine(new BufferedInputStream(s.getInputStream()));
					if (reply != null && reply.length == 3) {
						notifyService(SEARCH_FOUND, 0, reply[2]);
					}
				} catch (IOException e) {
					// no engine at this address
				}
			}
			searching = false;
			notifyService(SEARCH_END, 0, "");
		});
		return 0;
	}

	public int FindAbort() {
		searching = false;
		return 0;
	}

	/** Connects (517) and logs in; the friend answers 520, then every answer goes to notify. */
	public int ConnectionCreate(String srvIp, ServiceInterface notify) {
		if (server == null) {
			return -1;
		}
		try {
			Socket s = open(srvIp);
			sockets.add(s);
			connections.put(srvIp, s);
			notifies.put(srvIp, notify);
			connected = this;
			notify.FriendNotify(CONNECTION_START, 0, srvIp);
			start(() -> {
				try {
					InputStream in = new BufferedInputStream(s.getInputStream());
					for (String[] line; (line = readLine(in)) != null; ) {
						notify.FriendNotify(Integer.parseInt(line[0]), Integer.parseInt(line[1]), line[2]);
					}
				} catch (IOException e) {
					// closed
				}
				close(s);
				sockets.remove(s);
				connections.remove(srvIp, s);
				notify.FriendNotify(CONNECTION_STOP, 0, srvIp);
			});
			send(s, "LOGIN", finf());
			return 0;
		} catch (IOException e) {
			LogHelper.w(TAG, "ConnectionCreate " + srvIp, e);
			return -1;
		}
	}

	public int ConnectionClose(String srvIp) {
		Socket s = connections.remove(srvIp);
		close(s);
		return s == null ? -1 : 0;
	}

	public int ConnectionFind(String srvIp) {
		return connections.containsKey(srvIp) ? 0 : -1;
	}

	public int ConnectionConfirm(String srvIp, String key) {
		return sendTo(connections.get(srvIp), "CONFIRM", key);
	}

	/** The friend lists its folder at sharedPath as "DIRS INFO" chunks (529) ending with "NULL". */
	public int ConnectionReadDir(String srvIp, String sharedPath, int mediaType) {
		return sendTo(connections.get(srvIp), "READDIR", sharedPath);
	}

	public int ConnectionGetSharedInfo(String srvIp, int flags) {
		return sendTo(connections.get(srvIp), "SHAREDINFO");
	}

	public int ConnectionGetMediaInfo(String srvIp, String mediaFile) {
		return sendTo(connections.get(srvIp), "MEDIAINFO", mediaFile);
	}

	public int ConnectionSendCmdUMsg(String srvIp, String msg) {
		return sendTo(connections.get(srvIp), "UMSG", msg);
	}

	/** Sends msg to the client at srvIp logged in to this engine (561 there). */
	public int ServiceSendCmdUMsg(String srvIp, String msg) {
		return sendTo(clients.get(srvIp), CLIENT_CMDUMSG, 0, msg);
	}

	/** Copies the friend's srcFile to the local dstFile: 532 with the percent, 533 with 0 or -1. */
	public int ConnectionPull(String srvIp, String srcFile, String dstFile) {
		return transfer(srvIp, dstFile, (s, in, percent) -> {
			send(s, "PULL", srcFile);
			String[] head = readLine(in);
			long size = head == null ? -1 : Long.parseLong(head[0]);
			if (size < 0) {
				return false;
			}
			try (OutputStream out = new FileOutputStream(dstFile)) {
				copy(in, out, size, percent);
			}
			return true;
		});
	}

	/** Copies the local srcFile to the friend's dstFile: 532 with the percent, 533 with 0 or -1. */
	public int ConnectionPush(String srvIp, String srcFile, String dstFile) {
		File src = new File(srcFile);
		return !src.isFile() ? -1 : transfer(srvIp, dstFile, (s, in, percent) -> {
			send(s, "PUSH", dstFile, src.length());
			try (InputStream fin = new FileInputStream(src)) {
				copy(fin, s.getOutputStream(), src.length(), percent);
			}
			String[] reply = readLine(in);
			return reply != null && "0".equals(reply[0]);
		});
	}

	/** The link to the player core (remote play): the file at path, read from a connected friend's engine. */
	static InputStream openRemote(String path) throws IOException {
		NetworkCore engine = connected;
		for (String ip : engine.connections.keySet()) {
			Socket s = engine.open(ip);
			send(s, "PULL", path);
			InputStream in = new BufferedInputStream(s.getInputStream());
			String[] head = readLine(in);
			if (head != null && Long.parseLong(head[0]) >= 0) {
				return in;
			}
			s.close();
		}
		throw new FileNotFoundException("no friend shares " + path);
	}

	private interface Transfer {
		boolean run(Socket s, InputStream in, IntConsumer percent) throws IOException;
	}

	private int transfer(String srvIp, String dstFile, Transfer transfer) {
		ServiceInterface notify = notifies.get(srvIp);
		if (notify == null || !connections.containsKey(srvIp)) {
			return -1;
		}
		start(() -> {
			boolean done = false;
			try (Socket s = open(srvIp)) {
				done = transfer.run(s, new BufferedInputStream(s.getInputStream()),
						p -> notify.FriendNotify(ADB_PERCENT, p, dstFile));
			} catch (IOException e) {
				LogHelper.w(TAG, "transfer " + dstFile, e);
			}
			notify.FriendNotify(ADB_PULL, done ? 0 : -1, dstFile);
		});
		return 0;
	}

	private void accept(ServerSocket ss) {
		try {
			while (true) {
				Socket s = ss.accept();
				sockets.add(s);
				start(() -> serve(s));
			}
		} catch (IOException e) {
			// closed by NetworkDone
		}
	}

	/** Answers the requests of one peer's socket. */
	private void serve(Socket s) {
		String client = null;
		try {
			InputStream in = new BufferedInputStream(s.getInputStream());
			for (String[] req; (req = readLine(in)) != null; ) {
				switch (req[0]) {
				case "HELLO":
					send(s, SEARCH_FOUND, 0, finf());
					break;
				case "LOGIN":
					client = new JSONObject(req[1]).getJSONObject("finf remote").getString("PUBLIC IP");
					clients.put(client, s);
					notifyService(SERVICE_LOGIN, 0, req[1]);
					send(s, LOGIN_SUCCESS, 0, finf());
					break;
				case "CONFIRM":
					send(s, CONFIRM, 0, finf());
					break;
				case "READDIR":
					sendChunks(s, READ_DIR, new JSONObject().put("DIRS INFO", list(shared(req[1]), true)).toString());
					break;
				case "SHAREDINFO":
					sendChunks(s, SHARED_INFO, sharedInfo);
					break;
				case "MEDIAINFO":
					File media = shared(req[1]);
					boolean found = media != null && media.isFile();
					send(s, READ_MEDIAINFO, found ? 0 : -1, new JSONObject().put("PATH", req[1])
							.put("file size", found ? media.length() : 0).toString());
					break;
				case "UMSG":
					notifyService(SERVICE_CMDUMSG, 0, req[1]);
					break;
				case "PULL":
					File src = shared(req[1]);
					long size = src != null && src.isFile() ? src.length() : -1;
					send(s, size);
					if (size >= 0) {
						try (InputStream fin = new FileInputStream(src)) {
							copy(fin, s.getOutputStream(), size, null);
						}
					}
					return;
				case "PUSH":
					File dst = shared(req[1]);
					try (OutputStream out = new FileOutputStream(dst)) {
						copy(in, out, Long.parseLong(req[2]), null);
					}
					send(s, 0);
					return;
				default:
					break;
				}
			}
		} catch (IOException | JSONException | RuntimeException e) {
			LogHelper.w(TAG, "serve", e);
		} finally {
			close(s);
			sockets.remove(s);
			if (client != null) {
				clients.remove(client, s);
			}
		}
	}

	/** This engine as a friend sees it. */
	private String finf() {
		try {
			return new JSONObject().put("finf remote", new JSONObject()
					.put("DEV NAME", String.valueOf(Build.MODEL)).put("IP MASK", init.optString("IP MASK"))
					.put("MAC ADDR", init.optString("MAC ADDR")).put("OS NAME", "Android")
					.put("PRIVATE IP", ip()).put("PUBLIC IP", ip())
					.put("SHARED PATH", init.optString("stx shared path")).put("string type", "finf remote")
					.put("USER ID", init.optString("USER ID"))).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private String ip() {
		return init.optString("PUBLIC IP", "0.0.0.0");
	}

	/** The file at path if it lies under the shared path (a relative path is taken from there), else null. */
	private File shared(String path) throws IOException {
		File root = new File(init.optString("stx shared path")).getCanonicalFile();
		File f = new File(path).isAbsolute() ? new File(path) : new File(root, path);
		f = f.getCanonicalFile();
		return f.toPath().startsWith(root.toPath()) ? f : null;
	}

	/** The entries of dir; a folder's own entries go in its "FILE LIST" when deep. */
	private static JSONArray list(File dir, boolean deep) throws JSONException {
		JSONArray entries = new JSONArray();
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				JSONObject entry = new JSONObject().put("FILE ATTR", f.isDirectory() ? "FOLDER" : "FILE")
						.put("file size", f.isDirectory() ? 0 : f.length()).put("PATH", f.getPath());
				if (f.isDirectory()) {
					entry.put("FILE LIST", deep ? list(f, false) : new JSONArray());
				}
				entries.put(entry);
			}
		}
		return entries;
	}

	private Socket open(String ip) throws IOException {
		Socket s = new Socket();
		try {
			s.bind(new InetSocketAddress(ip(), 0));
			s.connect(new InetSocketAddress(ip, PORT), TIMEOUT);
			return s;
		} catch (IOException e) {
			s.close();
			throw e;
		}
	}

	private void notifyService(int msgId, int msgValue, String msgStr) {
		ServiceInterface l = listener;
		if (l != null) {
			l.ServiceNotify(msgId, msgValue, msgStr);
		}
	}

	private static void sendChunks(Socket s, int msgId, String text) throws IOException {
		for (int i = 0; i < text.length(); i += CHUNK) {
			send(s, msgId, 0, text.substring(i, Math.min(text.length(), i + CHUNK)));
		}
		send(s, msgId, 0, "NULL");
	}

	private static int sendTo(Socket s, Object... words) {
		try {
			if (s != null) {
				send(s, words);
				return 0;
			}
		} catch (IOException e) {
			LogHelper.w(TAG, "send", e);
		}
		return -1;
	}

	private static void send(Socket s, Object... words) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < words.length; i++) {
			sb.append(i > 0 ? " " : "").append(URLEncoder.encode(String.valueOf(words[i]), "UTF-8"));
		}
		byte[] line = sb.append('\n').toString().getBytes(StandardCharsets.US_ASCII);
		synchronized (s) {
			s.getOutputStream().write(line);
		}
	}

	/** One line of words, or null at the end of the stream. */
	private static String[] readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c; (c = in.read()) != '\n'; ) {
			if (c < 0) {
				return null;
			}
			sb.append((char) c);
		}
		String[] words = sb.toString().split(" ", -1);
		for (int i = 0; i < words.length; i++) {
			words[i] = URLDecoder.decode(words[i], "UTF-8");
		}
		return words;
	}

	private static void copy(InputStream in, OutputStream out, long size, IntConsumer percent) throws IOException {
		byte[] buf = new byte[8192];
		int last = -1;
		for (long done = 0; done < size; ) {
			int n = in.read(buf, 0, (int) Math.min(buf.length, size - done));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(buf, 0, n);
			done += n;
			if (percent != null && (int) (done * 100 / size) != last) {
				percent.accept(last = (int) (done * 100 / size));
			}
		}
		out.flush();
	}

	private static long toLong(String ip) throws IOException {
		long value = 0;
		for (byte b : InetAddress.getByName(ip).getAddress()) {
			value = value << 8 | (b & 255);
		}
		return value;
	}

	private static void close(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}

	private static void start(Runnable r) {
		Thread t = new Thread(r, TAG);
		t.setDaemon(true);
		t.start();
	}
}
