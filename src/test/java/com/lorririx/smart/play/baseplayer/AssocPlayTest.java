/*
 * Plays FileListItems marked associated: a local path on base 0 gets player type 22 and is played
 * unchanged, while an http URL gets type 20 and its base player ends up on the address the server
 * redirects to. The online case runs the JDK's HttpServer on a free loopback port, which answers
 * /old.mp4 with a 302 to /clip.mp4 and serves the clip for any other path.
 */
package com.lorririx.smart.play.baseplayer;

import static org.junit.Assert.assertEquals;

import com.lorririx.smart.domain.FileListItem;
import com.lorririx.smart.play.PlayerHost;
import com.lorririx.smart.play.call.IBaofengPlayer;
import com.lorririx.smart.play.stormplayer.BaofengPlayer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AssocPlayTest {

	private final String clip = getClass().getResource("/media/clip.mp4").getPath();

	private static FileListItem associated(String path) {
		FileListItem item = new FileListItem();
		item.setPath(path);
		item.setAssociate(true);
		return item;
	}

	/**
	 * Reaches past the interface to the base player, to read the path it actually opened.
	 */
	private static BasePlayer base(IBaofengPlayer player) {
		return ((BaofengPlayer) player).getBasePlayer();
	}

	@Test
	public void aLocalAssociatedFilePlaysAsItIs() {
		PlayerHost host = new PlayerHost();
		IBaofengPlayer player = host.create(associated(clip), 0);
		assertEquals(22, player.getBfPlayerType());
		host.createSurfaces();
		player.play(associated(clip), 0);
		host.waitForEvent("completion", 5000);
		assertEquals(clip, base(player).getPath());
	}

	@Test
	public void anOnlineAssociatedUrlIsPlayedWhereItRedirects() throws Exception {
		final byte[] media = Files.readAllBytes(new File(clip).toPath());
		// Port 0 lets the system pick a free port, read back below; backlog 0 takes the default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			if (exchange.getRequestURI().getPath().equals("/old.mp4")) {
				exchange.getResponseHeaders().add("Location", "/clip.mp4");
				// A length of -1 sends the 302 with no body.
				exchange.sendResponseHeaders(302, -1);
			} else {
				exchange.sendResponseHeaders(200, media.length);
				exchange.getResponseBody().write(media);
			}
			exchange.close();
		});
		server.start();
		try {
			String baseUrl = "http://localhost:" + server.getAddress().getPort();
			PlayerHost host = new PlayerHost();
			IBaofengPlayer player = host.create(associated(baseUrl + "/old.mp4"), 2);
			assertEquals(20, player.getBfPlayerType());
			host.createSurfaces();
			player.play(associated(baseUrl + "/old.mp4"), 0);
			host.waitForEvent("completion", 5000);
			// The base player holds the redirect target, not the URL it was given.
			assertEquals(baseUrl + "/clip.mp4", base(player).getPath());
		} finally {
			// stop(0) shuts the server down without waiting for open exchanges.
			server.stop(0);
		}
	}
}
