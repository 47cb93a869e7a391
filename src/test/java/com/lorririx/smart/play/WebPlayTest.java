/*
 * Plays online WebItems on the system, soft and sys-plus bases, with site lists and segment
 * addresses served by the InfoServer from stubs/www, reached as an HTTP proxy. Each play makes a
 * new PlayerHost, so events hold only that play's callbacks, and the tests check their order with
 * assertInOrder. setUp makes every data source one second long to the system base, and tearDown
 * restores the SDK level, the proxy properties and the server.
 */
package com.lorririx.smart.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.lorririx.smart.domain.SubItem;
import com.lorririx.smart.domain.WebItem;
import com.lorririx.smart.play.call.BaofengPlayerFactory;
import com.lorririx.smart.play.call.IBaofengPlayer;
import com.lorririx.smart.stubs.InfoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class WebPlayTest {

	private InfoServer server;
	private PlayerHost host;
	private final int sdk = Build.VERSION.SDK_INT;

	@Before
	public void setUp() throws Exception {
		server = InfoServer.start(new File("stubs/www"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// Every data source, whatever its URL, gets 1000 ms, so each segment plays one second on
		// the system base.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Robolectric's MediaPlayer has no gapless hand-off; neither has this brand's, for the code.
		ShadowBuild.setBrand("onda");
	}

	@After
	public void tearDown() {
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	/**
	 * The last constructor argument is 1; FactoryTest shows that 0 there makes creation fail.
	 */
	private static WebItem item(String album, String site, int definition) {
		WebItem item = new WebItem(album, "专辑", site, 1);
		item.setDefination(definition);
		return item;
	}

	/**
	 * The first segment's address, whose ending tells which definition and site the player
	 * fetched.
	 */
	private static String playing(IBaofengPlayer player) {
		return player.getSegmentInfo(0).getSubItem().getSubUri();
	}

	/** Plays the item as a new app would, on a new host. */
	private IBaofengPlayer play(WebItem item, int bfType, int baseType) {
		// Replaces host, so the events checked afterwards hold only this play.
		host = new PlayerHost();
		IBaofengPlayer player = host.create(item, bfType, baseType);
		host.createSurfaces();
		player.play(item, 0);
		return player;
	}

	@Test
	public void anOnlineItemPlaysItsSegmentsInTurnOnTheSystemBase() {
		// Type 10 on base 1 is OnlineMultiSegBfPlayer, per FactoryTest.
		IBaofengPlayer player = play(item("1001", "site-a", 1), 10, 1);
		host.waitForEvent("info 602 1", 10000);
		// into the second segment while the first still loads: dropped, the first plays on
		player.seekTo(1500);
		host.waitForEvent("completion", 10000);
		host.assertInOrder("info 601 1", "info 602 1", "info 603 0", "prepared", "info 711 1", "info 712 1",
				"completion");
	}

	@Test
	public void anOnlineItemPlaysMergedOnTheSoftBaseAndSwitchesDefinitionSiteAndBase() {
		IBaofengPlayer player = play(item("1001", "site-a", 1), 1, 2);
		host.waitForEvent("prepared", 10000);
		// Two one-second segments merged: the duration is their sum, 2000 ms.
		assertEquals(2000, player.getDuration());
		// The address ending a-l-flv-1 afterwards shows definition 3 took effect.
		assertTrue(player.switchDefinition(3));
		host.waitForEvent("info 704 801", 10000);
		host.assertInOrder("info 703 801", "info 801 1", "info 704 801");
		assertTrue(playing(player).endsWith("a-l-flv-1"));
		// switchSite(null) moves to another site from the list; from site-a that is the one whose
		// address ends b-l-flv.
		assertTrue(player.switchSite(null));
		host.waitForEvent("info 704 802", 10000);
		host.assertInOrder("info 703 802", "info 802 site-a", "info 704 802");
		assertTrue(playing(player).endsWith("b-l-flv"));

		// The switch to base 3 needs SDK 21 forged, and the position must not go back across it.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
		int position = player.getCurrentPosition();
		assertTrue(player.switchBasePlayer(3));
		host.waitForEvent("info 704 803", 10000);
		host.assertInOrder("info 803 2", "info 704 803");
		assertEquals(3, player.getBasePlayerType());
		assertTrue(player.getCurrentPosition() >= position);
		host.waitForEvent("completion", 10000);
	}

	@Test
	public void siteListFailuresAndTheRecoveryChain() {
		// An album with no site list on the stub ends in error 10300.
		play(item("9999", "site-a", 1), 10, 1);
		host.waitForEvent("error 10300", 10000);
		// A site missing from the list plays the first listed one.
		play(item("1001", "site-zz", 1), 10, 1);
		host.waitForEvent("prepared", 10000);
		host.assertInOrder("info 802 site-zz", "prepared");
		// No address at this definition: the other definition and the other sites are tried.
		play(item("1001", "site-c", 2), 10, 1);
		host.waitForEvent("prepared", 10000);
		host.assertInOrder("info 602 0", "info 703 801", "info 802 site-c", "prepared");
		// With no address at either definition on any site the chain runs out, and the play ends
		// in error 10301.
		play(item("1002", "site-c", 2), 10, 1);
		host.waitForEvent("error 10301", 10000);
		host.assertInOrder("info 602 0", "info 703 801", "info 602 0", "error 10301");
	}

	@Test
	public void theHostSwitchesPlayersWhenAPlayerAsks() {
		IBaofengPlayer player = play(item("1001", "site-a", 1), 10, 1);
		// Set before prepare, so a switch request during this play is accepted.
		host.switchOnRequest = true;
		host.waitForEvent("prepared", 10000);
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
		// The host does the switch through the factory: the current player afterwards is the
		// merged player (type 1) on base 2, with the same listener.
		assertTrue(player.switchBasePlayer(2));
		IBaofengPlayer now = BaofengPlayerFactory.getCurrentBfPlayer();
		assertEquals(1, now.getBfPlayerType());
		assertEquals(2, now.getBasePlayerType());
		assertSame(host, now.getBaofengPlayerListener());
		// The new soft base needs its surfaces before it can play on.
		host.createSurfaces();
		host.waitForEvent("info 704 803", 10000);
		host.assertInOrder("info 803 1", "info 704 803");
	}

	@Test
	public void aDownloadedItemPlaysItsLocalSegmentsWithoutTheNetwork() {
		// The server is stopped first, so any fetch would fail and both plays must read only the
		// local segment paths.
		server.stop();
		String clip = getClass().getResource("/media/clip.mp4").getPath();
		// First bf type 11 on base 1, then bf type 2 on base 2.
		for (int type : new int[] { 11, 2 }) {
			WebItem item = item("1001", "site-a", 1);
			item.setDownload(true);
			HashMap<Integer, SubItem> segments = new HashMap<Integer, SubItem>();
			for (int i = 0; i < 2; i++) {
				segments.put(i, new SubItem());
				segments.get(i).setPath(clip);
				// Both segments point to the same one-second clip, so the item lasts two seconds.
				segments.get(i).setSubDuration(1);
			}
			item.setSubItemMap(segments);
			IBaofengPlayer player = play(item, type, type == 11 ? 1 : 2);
			host.waitForEvent("completion", 10000);
			assertEquals(2000, player.getDuration());
		}
		// Checks only the last play's host, since each play replaced it.
		host.assertInOrder("prepared", "completion");
	}
}
