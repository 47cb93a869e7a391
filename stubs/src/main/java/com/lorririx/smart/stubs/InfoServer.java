/*
 * Runs a JDK HttpServer on loopback whose single handler serves either the minfo.php catalog
 * lookup or a file under root; catalog.json is read again on every minfo.php request, so a test
 * can edit it or call setUpdating between requests without restarting the server.
 */
package com.lorririx.smart.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stands in for the info server behind UrlContainer.M_INFO_URL and the media it points to. It
 * listens on 127.0.0.1; the code reaches it unchanged through the JVM proxy settings
 * (http.proxyHost=127.0.0.1, http.proxyPort=getPort()), so it takes proxy-form requests for
 * http://search.mobile-video.example/...
 * <p>
 * minfo.php?aid=&seq=&package= answers the JSON array of site WebItems that root/catalog.json
 * holds under catalog[aid][seq] ("[]" for an unknown album or seq), or 555 while updating. Any
 * other path is the file of that path under root (the query is ignored). The catalog in
 * stubs/www holds album "1001" seq 1 (title 测试影片 第一集), with these sites in this order:
 * <ul>
 * <li>"site-a": mp4 and flv at high, middle and low, two one-second segments each; the default
 * one segment.</li>
 * <li>"site-b": mp4 and flv at every definition, one segment.</li>
 * <li>"bf-480": P2P, two qstp addresses in p2pUrls.</li>
 * <li>"site-bsh": no addresses; its bshPath site.bsh sets them from its pageUrl page.json (mp4
 * and flv at every definition, high two segments, the others one).</li>
 * <li>"site-c": mp4 and flv at high and default only, none at middle or low.</li>
 * </ul>
 * Album "1002" seq 1 has only "site-c", with high addresses alone.
 * Every address is http://search.mobile-video.example/media/clip.mp4 with a query naming site,
 * definition and type, e.g. "?a-h-mp4-1" (site-a, high, mp4, first segment), so a test can tell
 * which one is played; bf-480's are qstp://search.mobile-video.example/media/clip.mp4?bf-1 and ?bf-2.
 */
public class InfoServer {

	private static final String TAG = "InfoServer";

	private final HttpServer server;
	private final File root;
	private volatile boolean updating;

	private InfoServer(File root, int port) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static InfoServer start(File root) throws IOException {
		return new InfoServer(root, 0);
	}

	/** Serves the root folder args[0] on port args[1] until killed. */
	public static void main(String[] args) throws IOException {
		System.out.println(TAG + " on port " + new InfoServer(new File(args[0]), Integer.parseInt(args[1])).getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** While true, minfo.php answers 555 ("server updating"). */
	public void setUpdating(boolean updating) {
		this.updating = updating;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		if (path.equals("/minfo.php")) {
			if (updating) {
				exchange.sendResponseHeaders(555, -1);
				exchange.close();
				return;
			}
			body = minfo(exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
		} else {
			File file = new File(root, path);
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			body = Files.readAllBytes(file.toPath());
		}
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String minfo(String query) throws IOException {
		String aid = null;
		String seq = null;
		for (String param : query.split("&")) {
			if (param.startsWith("aid=")) {
				aid = param.substring(4);
			} else if (param.startsWith("seq=")) {
				seq = param.substring(4);
			}
		}
		try {
			JSONObject album = new JSONObject(new String(Files.readAllBytes(new File(root, "catalog.json").toPath()),
					StandardCharsets.UTF_8)).optJSONObject(aid);
			JSONArray sites = album == null ? null : album.optJSONArray(seq);
			return sites == null ? "[]" : sites.toString();
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		}
	}
}
