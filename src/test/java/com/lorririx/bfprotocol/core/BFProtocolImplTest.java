/*
 * Runs the LAN protocol against a second engine in the same JVM. setUp makes Robolectric's Wi-Fi
 * report this device on loopback and brings the protocol up on a temporary folder; each test then
 * starts the peer engine on its own shared folder. Proxies catch every search and connection
 * callback into one list, and the tests drive the protocol one request at a time, waiting on that
 * list after each, because results arrive on the main looper. tearDown shuts both engines down
 * after every test.
 */
package com.lorririx.bfprotocol.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.lorririx.bfprotocol.listener.BFProtocolConnectListener;
import com.lorririx.bfprotocol.listener.BFProtocolSearchFriendListener;
import com.lorririx.smart.core.NetworkCore;
import com.lorririx.smart.domain.Friend;
import com.lorririx.smart.domain.RemoteFile;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** This device (127.0.0.1) finds a peer's engine (127.0.0.2) on loopback and reads its folder. */
@RunWith(RobolectricTestRunner.class)
public class BFProtocolImplTest {
	/**
	 * One above this device's loopback address, so both engines run on this host.
	 */
	private static final String PEER = "127.0.0.2";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/** Every listener call: its name, then its arguments. */
	private final List<Object[]> calls = new ArrayList<>();
	/**
	 * Package-private, like peer, so RemotePlayTest can drive both through its own instance of
	 * this class.
	 */
	BFProtocol protocol;
	final NetworkCore peer = new NetworkCore();

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Granted on the shadow application before the protocol is created, so any check for this
		// permission passes.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.netmask = 0xff;
		shadowOf(wifi).setDhcpInfo(dhcp);
		protocol = BFProtocolImpl.getInstance(app);
		protocol.setBFProtocolConnectListener(recorder(BFProtocolConnectListener.class));
		// The protocol gets its own folder, kept apart from the peer's shared one.
		assertTrue(protocol.netWorkInit(tmp.newFolder("mine").getPath()));
		assertTrue(protocol.isNetworkInited());
	}

	@After
	public void tearDown() {
		protocol.netWorkDown();
		peer.NetworkDone();
	}

	@Test
	public void findsThePeerLogsInReadsItsFolderAndPullsAFile() throws Exception {
		File shared = tmp.newFolder("peer");
		byte[] movie = new byte[100_000];
		// Seed 1 gives the same content on every run, and the byte-for-byte check after the pull
		// shows the file arrived whole.
		new Random(1).nextBytes(movie);
		Files.write(new File(shared, "a.mp4").toPath(), movie);
		Files.write(new File(shared, "b.txt").toPath(), "hello".getBytes());
		assertTrue(new File(shared, "sub").mkdir());
		Files.write(new File(shared, "sub/c.mkv").toPath(), new byte[7]);
		// NetworkInit takes a JSON config naming the shared folder, the address and the user id,
		// and returns 0 when it starts.
		assertEquals(0, peer.NetworkInit("{\"stx shared path\":\"" + shared + "\",\"PUBLIC IP\":\"" + PEER
				+ "\",\"USER ID\":\"peer-id\"}"));

		// Scanning three addresses gives three onSearching calls, but only the peer answers, hence
		// one onSearchOneFriend.
		assertTrue(protocol.findFriends("127.0.0.1", "127.0.0.3", recorder(BFProtocolSearchFriendListener.class)));
		await("onSearchOver");
		assertEquals(3, count("onSearching"));
		assertEquals(1, count("onSearchOneFriend"));
		// await returns the first matching call, so this reads the friend from the call already
		// recorded; index 1 is the listener's first argument.
		Friend found = (Friend) await("onSearchOneFriend")[1];
		assertEquals(PEER, found.getPublicIP());
		assertEquals(shared.getPath(), found.getSharedPath());

		// The protocol object itself serves as the engine's service callback.
		assertTrue(protocol.connectFriend(PEER, (NetworkCore.ServiceInterface) protocol));
		assertEquals(0, await("onConnectStart")[1]);
		assertEquals("peer-id", ((Friend) await("onConnectLoginSuccess")[1]).getUserID());
		assertTrue(protocol.ConnectionFind(PEER));
		assertTrue(protocol.ConnectionConfirm(PEER, "key"));
		assertEquals(0, await("onConnectConfirm")[1]);

		assertTrue(protocol.connectReadDir(PEER, found.getSharedPath(), 0));
		@SuppressWarnings("unchecked")
		ArrayList<RemoteFile> files = (ArrayList<RemoteFile>) await("onConnectReadDirSuccess")[1];
		assertTrue(count("onConnectReadJsonDirSuccess") > 2); // several chunks, then "NULL"
		// Only top-level entries are in the list; the file in sub arrives nested in that entry's
		// getFileList.
		assertEquals(3, files.size());
		String[] names = {"a.mp4", "b.txt", "sub"};
		// Sizes in bytes; a folder reports 0.
		long[] sizes = {movie.length, 5, 0};
		for (int i = 0; i < 3; i++) {
			RemoteFile f = files.get(i);
			// The listing's paths match the canonical form of each shared file.
			assertEquals(new File(shared, names[i]).getCanonicalFile(), new File(f.getPath()));
			assertEquals(sizes[i], f.getFileSize());
			assertEquals(i == 2, f.isDir());
		}
		assertEquals("c.mkv", new File(files.get(2).getFileList().get(0).getPath()).getName());
		assertEquals(7, files.get(2).getFileList().get(0).getFileSize());

		File pulled = new File(tmp.getRoot(), "pulled.mp4");
		assertTrue(protocol.connectionPull(PEER, files.get(0).getPath(), pulled.getPath()));
		assertEquals(0, await("onConnectADBPull")[1]);
		// Progress is reported repeatedly, so last is used, and only the final report must be 100.
		assertEquals(100, last("onConnectADBPercent")[1]);
		assertArrayEquals(movie, Files.readAllBytes(pulled.toPath()));
	}

	@Test
	public void aRangeWithNoPeerEndsWithNoFriend() throws Exception {
		// No engine is in this range, yet the search still reports each of the three addresses and
		// ends with onSearchOver.
		assertTrue(protocol.findFriends("127.0.0.3", "127.0.0.5", recorder(BFProtocolSearchFriendListener.class)));
		await("onSearchOver");
		assertEquals(3, count("onSearching"));
		assertEquals(0, count("onSearchOneFriend"));
	}

	/**
	 * Builds a listener that stores each call's method name and arguments in calls and returns
	 * null from every method.
	 */
	private <T> T recorder(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
			// A call with no arguments is stored as its name alone.
			Object[] call = new Object[1 + (args == null ? 0 : args.length)];
			call[0] = m.getName();
			if (args != null) {
				System.arraycopy(args, 0, call, 1, args.length);
			}
			calls.add(call);
			return null;
		}));
	}

	/** Runs the main looper until a call named name has come, and returns the first. */
	Object[] await(String name) throws InterruptedException {
		// Up to 500 rounds 10 ms apart, about five seconds plus looper time, then fails with "no"
		// and the name.
		for (int i = 0; i < 500; i++) {
			// Idling the main looper delivers callbacks posted to it before the list is searched.
			shadowOf(Looper.getMainLooper()).idle();
			for (Object[] call : calls) {
				if (call[0].equals(name)) {
					return call;
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no " + name);
	}

	/**
	 * Returns the latest call with that name, or null if there is none.
	 */
	private Object[] last(String name) {
		Object[] found = null;
		for (Object[] call : calls) {
			found = call[0].equals(name) ? call : found;
		}
		return found;
	}

	/**
	 * Counts the recorded calls with that name.
	 */
	private int count(String name) {
		int n = 0;
		for (Object[] call : calls) {
			n += call[0].equals(name) ? 1 : 0;
		}
		return n;
	}
}
