/*
 * Checks plain data classes without playing anything. A FileListItem must survive a Parcel round
 * trip, and WebItem must choose and copy between sites that share one list. The player database
 * must keep one P2P segment duration per album, site and seq, and P2pUtils must pick a cache type
 * from the storage Robolectric's StatFs shadow reports. Site lists are built with site(), which
 * links each new item to the list it joins.
 */
package com.lorririx.smart.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.Parcel;

import com.lorririx.smart.common.utils.P2pUtils;
import com.lorririx.smart.play.db.BfPlayerDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

	@Test
	public void fileListItemComesBackFromAParcelEqualInEveryParceledField() throws Exception {
		FileListItem item = new FileListItem();
		Field[] fields = FileListItem.class.getDeclaredFields();
		// n numbers the instance fields, so each int or long gets its own value: the third field
		// gets 3 as an int or 2^40 + 3 = 1099511627779 as a long, and bit 40 shows if a long is
		// cut to an int.
		int n = 0;
		for (Field field : fields) {
			field.setAccessible(true);
			Class<?> type = field.getType();
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			n++;
			// Fields of other types keep their defaults and are still compared.
			if (type == String.class) {
				// The non-ASCII suffix checks that strings round-trip beyond ASCII.
				field.set(item, field.getName() + "值");
			} else if (type == boolean.class) {
				field.setBoolean(item, true);
			} else if (type == int.class) {
				field.setInt(item, n);
			} else if (type == long.class) {
				field.setLong(item, 1L << 40 | n);
			}
		}
		Parcel parcel = Parcel.obtain();
		item.writeToParcel(parcel, 0);
		// Writing leaves the position at the end, so it is rewound before reading.
		parcel.setDataPosition(0);
		FileListItem copy = FileListItem.CREATOR.createFromParcel(parcel);
		for (Field field : fields) {
			// fileState is left out because it comes back NORMAL whatever was written, as checked
			// below; mPlayList is left out too.
			if (!Modifier.isStatic(field.getModifiers()) && !Arrays.asList("fileState", "mPlayList").contains(field.getName())) {
				assertEquals(field.getName(), field.get(item), field.get(copy));
			}
		}
		assertEquals(FileListItem.FileState.NORMAL, copy.getFileState());
	}

	/**
	 * Adds the new item to the list and gives it that list, so every item made this way shares
	 * one.
	 */
	private static WebItem site(String name, ArrayList<WebItem> sites) {
		WebItem item = new WebItem("1001", "专辑", name, 1);
		item.setSiteWebItems(sites);
		sites.add(item);
		return item;
	}

	@Test
	public void siteWebItemPrefersAnUnplayedSiteOfTheSameKind() {
		ArrayList<WebItem> sites = new ArrayList<WebItem>();
		WebItem current = site("Site-A", sites);
		WebItem p2p = site("bf-480", sites);
		WebItem other = site("site-b", sites);
		// With no name given, the unplayed ordinary site wins over the unplayed bf- one.
		assertSame(other, current.getSiteWebItem(null));
		other.setIsItemPlayed(true);
		// Once that site is played, the bf- site is chosen.
		assertSame(p2p, current.getSiteWebItem(""));
		p2p.setIsItemPlayed(true);
		// With every other site played the result is null; the current item itself is not
		// returned.
		assertNull(current.getSiteWebItem(null));
		// A named site is returned even when played, and the name must match in case.
		assertSame(other, current.getSiteWebItem("site-b"));
		assertNull(current.getSiteWebItem("Site-B"));
		// A WebItem with no site list gives null.
		assertNull(new WebItem().getSiteWebItem("site-b"));
	}

	@Test
	public void copyFromSiteWebItemsTakesTheOtherSitesAddressesAndKeepsTheTitle() {
		ArrayList<WebItem> sites = new ArrayList<WebItem>();
		WebItem source = site("site-b", sites);
		source.sethMp4Url("http://b/h.mp4");
		source.setMp4_h_size(42);
		source.setP2pUrls(new ArrayList<String>(Arrays.asList("qstp://b/1")));
		WebItem item = new WebItem("1001", "我的标题", "site-a", 1);
		// The current position must survive the copy, like the album title.
		item.setCurrentPosition(5000);
		item.copyFromSiteWebItems(source);
		assertEquals("site-b", item.getSite());
		assertEquals("http://b/h.mp4", item.gethMp4Url());
		assertEquals(42, item.getMp4_h_size());
		assertSame(sites, item.getSiteWebItems());
		// The same list object, not a copy.
		assertSame(source.getP2pUrls(), item.getP2pUrls());
		assertNotNull(item.getSubItemMap());
		assertEquals("我的标题", item.getAlbumTitle());
		assertEquals(5000, item.getCurrentPosition());
	}

	@Test
	public void dbHelperKeepsOneSegmentDurationPerAlbumSiteAndSeq() {
		BfPlayerDBHelper db = BfPlayerDBHelper.getInstance(RuntimeEnvironment.getApplication());
		// The quote checks that a site name containing an SQL quote character is stored and looked
		// up.
		WebItem item = new WebItem("1001", "专辑", "bf-'480", 3);
		db.addP2PSegDuration(item, 360000);
		// A zero duration leaves the stored one in place.
		db.addP2PSegDuration(item, 0);
		assertEquals(360000, db.getP2PSegDuration(item));
		// A new non-zero duration replaces it.
		db.addP2PSegDuration(item, 120000);
		assertEquals(120000, db.getP2PSegDuration(item));
		// Another site or seq has no entry and gives 0, as a null item does.
		assertEquals(0, db.getP2PSegDuration(new WebItem("1001", "专辑", "bf-720", 3)));
		assertEquals(0, db.getP2PSegDuration(new WebItem("1001", "专辑", "bf-'480", 4)));
		assertEquals(0, db.getP2PSegDuration(null));
	}

	@Test
	public void p2pCacheTypeDependsOnTheSpaceLeftAfterTheReserve() {
		Context context = RuntimeEnvironment.getApplication();
		// 256 blocks per MB, at Robolectric's 4096-byte StatFs block size.
		int blocksPerMb = 1024 * 1024 / 4096;
		// 1000 MB in total, 0 free and 200 MB available on the path.
		ShadowStatFs.registerStats("/sdcard", 1000 * blocksPerMb, 0, 200 * blocksPerMb);
		// With 200 MB available, needing 50 MB gives type 0 and needing 150 MB gives type 1; with
		// 100 MB available, even needing 0 bytes gives type 1.
		assertEquals(0, P2pUtils.getP2pInfo(context, "qstp://x", 50 * 1024 * 1024).getUsr_cache_type());
		assertEquals(1, P2pUtils.getP2pInfo(context, "qstp://x", 150 * 1024 * 1024).getUsr_cache_type());
		ShadowStatFs.registerStats("/sdcard", 1000 * blocksPerMb, 0, 100 * blocksPerMb);
		assertEquals(1, P2pUtils.getP2pInfo(context, "qstp://x", 0).getUsr_cache_type());
		// getAvailableSize is the available space itself, 104,857,600 bytes.
		assertEquals(100 * 1024 * 1024, P2pUtils.getP2pInfo(context, "qstp://x", 0).getAvailableSize(), 0);
	}
}
