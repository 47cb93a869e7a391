/*
 * Checks that a file listed by a LAN peer plays through the player library. The LAN part reuses
 * BFProtocolImplTest's set-up, peer and recorders by holding an instance of it and calling its
 * setUp and tearDown. The listed file then goes to the player as an STP item, and the player host
 * supplies surfaces and waits for the prepared and completion events, so the test ends only when
 * the remote clip has played to its end.
 */
package com.lorririx.bfprotocol.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorririx.smart.core.NetworkCore;
import com.lorririx.smart.domain.FileListItem;
import com.lorririx.smart.domain.RemoteFile;
import com.lorririx.smart.play.PlayerHost;
import com.lorririx.smart.play.baseplayer.BasePlayerListener;
import com.lorririx.smart.play.call.IBaofengPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A file of a peer's listing (127.0.0.2) plays here, read through the peer's engine. */
@RunWith(RobolectricTestRunner.class)
public class RemotePlayTest {
	/** This device's LAN set-up, connect listener and peer, as BFProtocolImplTest has them. */
	private final BFProtocolImplTest lan = new BFProtocolImplTest();
	/**
	 * JUnit applies rules only through the test class's own fields, so lan's TemporaryFolder is
	 * exposed here; without this, lan.setUp's newFolder would run on a folder never created.
	 */
	@Rule
	public TemporaryFolder tmp = lan.tmp;

	@Before
	public void setUp() throws Exception {
		// Runs after the rule has created the folder, which lan.setUp needs.
		lan.setUp();
	}

	@After
	public void tearDown() {
		lan.tearDown();
	}

	@Test
	public void aFileOfThePeersListingPlaysToTheEnd() throws Exception {
		File shared = tmp.newFolder("peer");
		Files.copy(getClass().getResourceAsStream("/media/clip.mp4"), new File(shared, "clip.mp4").toPath());
		assertEquals(0, lan.peer.NetworkInit("{\"stx shared path\":\"" + shared + "\",\"PUBLIC IP\":\"127.0.0.2\"}"));
		assertTrue(lan.protocol.connectFriend("127.0.0.2", (NetworkCore.ServiceInterface) lan.protocol));
		// Here the folder is read right after login, with no search or confirm before it.
		lan.await("onConnectLoginSuccess");
		assertTrue(lan.protocol.connectReadDir("127.0.0.2", shared.getPath(), 0));
		@SuppressWarnings("unchecked")
		RemoteFile file = ((List<RemoteFile>) lan.await("onConnectReadDirSuccess")[1]).get(0);

		FileListItem item = new FileListItem();
		item.setPath(file.getPath());
		// Marks the item as an STP play; the assertion below checks that create then gives a
		// remote player.
		item.setSTPPlay(true);
		PlayerHost host = new PlayerHost();
		// Base player type 2, the same type PlayExample plays on.
		IBaofengPlayer player = host.create(item, 2);
		// Surfaces are made by hand before play, since Robolectric creates none.
		host.createSurfaces();
		assertTrue(((BasePlayerListener) player).isRemotePlay());
		assertTrue(player.play(item, 0));
		host.waitForEvent("prepared", 5000);
		// The test clip lasts 1000 ms.
		assertEquals(1000, player.getDuration());
		host.waitForEvent("completion", 5000);
	}
}
