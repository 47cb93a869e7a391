/*
 * Runs NetUtils and BshUtils against a local InfoServer serving a folder. start sets the JVM's
 * HTTP proxy to that server, so requests to the example host reach it without a lookup of the
 * host. stop clears the proxy properties so they do not carry into other tests. One test checks
 * that a body is decoded as a whole and that an updating server makes a request fail with
 * CustomException 555. The other reads a site list from the stub pages and cracks one site's play
 * URLs.
 */
package com.lorririx.smart.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.lorririx.smart.common.exception.CustomException;
import com.lorririx.smart.domain.WebItem;
import com.lorririx.smart.stubs.InfoServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {

	/**
	 * Never contacted directly; every request goes through the proxy.
	 */
	private static final String HOST = "http://search.mobile-video.example/";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private InfoServer server;

	private Context start(File root) throws Exception {
		server = InfoServer.start(root);
		// Only the http.* properties are set, so only plain HTTP is redirected.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return RuntimeEnvironment.getApplication();
	}

	@After
	public void stop() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void bodyIsDecodedWholeAndUpdatingGives555() throws Exception {
		Context context = start(folder.getRoot());
		// "中" takes bytes 8191..8193, across the first 8 KB read
		String body = "a".repeat(8191) + "中文标题".repeat(1000);
		// 8191 one-byte characters and 4000 three-byte ones make 20,191 bytes; decoding each read
		// on its own would split the first "中" and garble it.
		Files.write(new File(folder.getRoot(), "big.txt").toPath(), body.getBytes(StandardCharsets.UTF_8));
		assertEquals(body, NetUtils.getJsonStringFrUrl(context, HOST + "big.txt"));

		server.setUpdating(true);
		try {
			// fail's AssertionError is not a CustomException, so it escapes the catch if no
			// exception is thrown.
			NetUtils.getJsonStringFrUrl(context, HOST + "minfo.php?aid=1001&seq=1&package=p");
			fail();
		} catch (CustomException e) {
			assertEquals(555, e.getCode());
		}
	}

	@Test
	public void webListSharesTheListAndTheBshSiteCracksFromItsPage() throws Exception {
		// A relative path, resolved from the directory the tests run in.
		Context context = start(new File("stubs/www"));
		ArrayList<WebItem> sites = BshUtils.getWebList(context, HOST + "minfo.php?aid=1001&seq=1&package=p");
		assertEquals(5, sites.size());
		for (WebItem site : sites) {
			// Every item holds the same list object, not a copy.
			assertSame(sites, site.getSiteWebItems());
		}
		assertEquals("测试影片 第一集", sites.get(0).getAlbumTitle());

		WebItem bsh = sites.get(0).getSiteWebItem("site-bsh");
		// crackUrl fills the site's sub-item map from its page; key 1 points to the clip with a
		// duration of 1.0.
		assertTrue(BshUtils.crackUrl(context, bsh, 1, false));
		assertEquals(2, bsh.getSubItemMap().size());
		assertEquals(HOST + "media/clip.mp4?bsh-h-mp4-2", bsh.getSubItemMap().get(1).getSubUri());
		assertEquals(1.0, bsh.getSubItemMap().get(1).getSubDuration(), 0);

		// An album the server does not know gives an empty list rather than null or an exception.
		assertTrue(BshUtils.getWebList(context, HOST + "minfo.php?aid=9999&seq=1&package=p").isEmpty());
	}
}
