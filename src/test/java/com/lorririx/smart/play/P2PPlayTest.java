/*
 * Plays P2P and cloud items end to end against a local InfoServer serving stubs/www, reached by
 * routing the JDK's HTTP requests through it as a proxy. The P2P tests forge SDK 21, build the
 * player on the soft base and check the recorded event order, the P2P counters and the stored
 * segment duration. stop() undoes what start and the tests changed: it ends the factory's player,
 * stops the server, clears the proxy properties and restores SDK_INT, or later test classes would
 * inherit them.
 */
package com.lorririx.smart.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import bf.cloud.android.modules.p2p.P2pImp;

import com.lorririx.smart.domain.WebItem;
import com.lorririx.smart.play.baseplayer.BasePlayer;
import com.lorririx.smart.play.baseplayer.BasePlayerListener;
import com.lorririx.smart.play.call.IBaofengPlayer;
import com.lorririx.smart.play.db.BfPlayerDBHelper;
import com.lorririx.smart.play.db.SettingPreferences;
import com.lorririx.smart.play.domain.P2PProcessItem;
import com.lorririx.smart.play.stormplayer.BaofengPlayer;
import com.lorririx.smart.stubs.InfoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class P2PPlayTest {

	private static final String MEDIA = "search.mobile-video.example/media/";
	private final int sdk = Build.VERSION.SDK_INT;
	private final PlayerHost host = new PlayerHost();
	private InfoServer server;

	@Before
	public void start() throws Exception {
		server = InfoServer.start(new File("stubs/www"));
		// With these JVM proxy properties, the JDK's HTTP requests go to the stub server whatever
		// host they name, so MEDIA needs no real name resolution.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void stop() {
		// Ends the player before the server it fetches from is stopped.
		host.factory.destory();
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
	}

	/**
	 * Base type 2 is the soft base; the surfaces are created right away, before any play.
	 */
	private IBaofengPlayer player(Object item) {
		IBaofengPlayer player = host.create(item, 2);
		host.createSurfaces();
		return player;
	}

	/** The code plays P2P only up to SDK 21: act as such a device. */
	private IBaofengPlayer p2pPlayer(Object item) {
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
		return player(item);
	}

	/**
	 * A new instance on every call; site bf-480 is the one FactoryTest shows mapping to the P2P
	 * multi-segment player (type 12).
	 */
	private static WebItem bfItem() {
		return new WebItem("1001", "专辑", "bf-480", 1);
	}

	@Test
	public void aP2PSitePlaysItsSegmentsAndTheNextPlayResumesWithTheStoredSegmentDuration() {
		IBaofengPlayer player = p2pPlayer(bfItem());
		assertTrue(player.play(bfItem(), 0));
		host.waitForEvent("completion", 10000);
		player.stop();
		assertEquals(0, host.events.indexOf("info 2001 null"));
		// indexOf gives -1 for a missing event, so the +1 would read index 0 and fail on the wrong
		// event rather than report the missing one.
		assertEquals("prepared", host.events.get(host.events.indexOf("info 2003 null") + 1));
		assertTrue(host.events.indexOf("prepared") < host.events.indexOf("info 711 1"));
		assertEquals("stop", host.events.get(host.events.size() - 1));
		// The counters show one HTTP start and one first buffer for this single play.
		P2PProcessItem process = player.getP2PPlayProcessCountInfo();
		assertEquals(1, process.getStarthttp());
		assertEquals(1, process.getFstbuf());
		assertNotNull(process.getGcid());
		assertTrue(player.getP2PPlayExperienceCountInfo().getPlaytm() > 0);
		// The segment duration stored by the first play, 1000 ms, is what the next play reads.
		assertEquals(1000, BfPlayerDBHelper.getInstance(host.activity).getP2PSegDuration(bfItem()));

		// 1500 ms lies in the second segment, known before any prepare from the stored duration.
		host.events.clear();
		// With 1000 ms segments, 1500 / 1000 = 1 picks segment index 1, 500 ms into it, before
		// anything is prepared.
		player.play(bfItem(), 1500);
		host.waitForEvent("info 602 1", 10000);
		assertEquals(1, player.getCurrentSegmentInfo().getSegId());
		host.waitForEvent("completion", 10000);
	}

	@Test
	public void aQstpPathPlaysAndOneThatCantBeFetchedFails() throws Exception {
		IBaofengPlayer player = p2pPlayer("qstp://" + MEDIA + "clip.mp4");
		assertTrue(player.play("qstp://" + MEDIA + "clip.mp4", 0));
		host.waitForEvent("prepared", 10000);
		// the base player buffers in a seek, then stalls: only the stall counts as stall time
		BasePlayerListener bfPlayer = (BasePlayerListener) player;
		BasePlayer base = ((BaofengPlayer) player).getBasePlayer();
		// The seek is issued first, so the first 701/702 pair falls inside the seek and only the
		// second pair adds stop time.
		player.seekTo(300);
		bfPlayer.onInfo(base, 701, null);
		host.waitForEvent("seek", 5000);
		bfPlayer.onInfo(base, 702, null);
		bfPlayer.onInfo(base, 701, null);
		// 20 ms between the second pair, so the counted stop time is measurably above zero.
		Thread.sleep(20);
		bfPlayer.onInfo(base, 702, null);
		assertTrue(player.getP2PPlayExperienceCountInfo().getStoptm() > 0);
		host.waitForEvent("completion", 10000);
		assertEquals(0, host.events.indexOf("info 2001 null"));
		assertEquals("prepared", host.events.get(host.events.indexOf("info 2003 null") + 1));

		// A path the stub server can't serve ends with info 2002.
		player.play("qstp://" + MEDIA + "none.mp4", 0);
		host.waitForEvent("info 2002 null", 10000);
	}

	@Test
	public void withThePreRollSwitchOnAP2PItemStillPlays() {
		// The pre-roll setting is persisted through SettingPreferences, so the finally block
		// switches it off even when the play fails, keeping it from other tests.
		SettingPreferences settings = SettingPreferences.getInstance(host.activity);
		settings.setBeforeThePatchOpen(true);
		try {
			IBaofengPlayer player = p2pPlayer(bfItem());
			player.play(bfItem(), 0);
			host.waitForEvent("prepared", 10000);
			PlayerHost.waitFor(player::isPlaying, 5000);
		} finally {
			settings.setBeforeThePatchOpen(false);
		}
	}

	@Test
	public void aYunPathPlaysThroughTheLocalStreamPortAndABadOneFails() {
		// No forged SDK level here: the yun path plays at the real level.
		IBaofengPlayer player = player("yun://" + MEDIA + "clip.mp4");
		assertTrue(player.play("yun://" + MEDIA + "clip.mp4", 0));
		host.waitForEvent("completion", 10000);
		assertTrue(player.getYunPlayDownloadSpeed() > 0);
		player.stop();
		// the player's stop ended the task: there is none left to stop
		assertEquals(-1, P2pImp.getInstance(null, 0).stopVodTask());

		// A bare scheme with no path is refused at once, and the failure reaches the host as error
		// 10314.
		assertFalse(player.play("yun:", 0));
		assertTrue(host.has("error 10314"));
	}
}
