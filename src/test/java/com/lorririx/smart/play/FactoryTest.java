/*
 * Checks which player the factory builds for each kind of item and requested base type, and which
 * base player that player ends up on. Every case goes through assertPlayer, which compares the
 * built player's simple class name, player type and base type, and requires that player to become
 * the factory's static current player. The cases share one PlayerHost and the static left-eye flag
 * of PlayCheckUtil, so their order matters: the flag is on only for the two web items that need
 * it. The final destory must leave no current player behind.
 */
package com.lorririx.smart.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.lorririx.smart.domain.FileListItem;
import com.lorririx.smart.domain.SubItem;
import com.lorririx.smart.domain.WebItem;
import com.lorririx.smart.play.call.BaofengPlayerFactory;
import com.lorririx.smart.play.call.IBaofengPlayer;
import com.lorririx.smart.play.utils.PlayCheckUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FactoryTest {

	private PlayerHost host;

	/**
	 * Uses the three-argument createBfPlayer, with inputBaseType as the requested base; the
	 * expected base may differ from it, as the clip asked for with 0 lands on base 2 while with 1
	 * it stays on 1.
	 */
	private void assertPlayer(String className, int bfType, int baseType, Object item, int inputBaseType) {
		IBaofengPlayer player = host.factory.createBfPlayer(item, inputBaseType, false);
		assertEquals(className, player.getClass().getSimpleName());
		assertEquals(bfType, player.getBfPlayerType());
		assertEquals(baseType, player.getBasePlayerType());
		assertSame(player, BaofengPlayerFactory.getCurrentBfPlayer());
	}

	/**
	 * The associate and stp flags choose between the local, web-associated and remote STP players
	 * for the same item class.
	 */
	private static FileListItem file(String path, boolean associate, boolean stp) {
		FileListItem item = new FileListItem();
		item.setPath(path);
		item.setAssociate(associate);
		item.setSTPPlay(stp);
		return item;
	}

	@Test
	public void eachItemGetsItsPlayerAndBaseType() {
		host = new PlayerHost();
		String clip = getClass().getResource("/media/clip.mp4").getPath();
		assertPlayer("LocalSimpleBfPlayer", 21, 2, clip, 0);
		assertPlayer("LocalAssocSimpleBfPlayer", 22, 2, file(clip, true, false), 0);
		assertPlayer("WebAssocSimpleBfPlayer", 20, 1, file("http://h/a.mp4", true, false), 1);
		assertPlayer("RemoteSTPBfPlayer", 30, 2, file("/shared/a.mp4", false, true), 2);
		assertPlayer("P2PSimpleBfPlayer", 23, 2, "qstp://h/a.mp4", 1);
		assertPlayer("BaofengCloudPlayer", 31, 3, "yunlive://h/live", 3);
		assertPlayer("LocalSimpleBfPlayer", 21, 1, clip, 1);

		PlayCheckUtil.setSupportLeftEye(true);
		// With left-eye support on, the same album gets the merged player (type 1) on site-a but
		// the P2P multi-segment player (type 12) on bf-480, both on base 2.
		assertPlayer("OnlineMergerBfPlayer", 1, 2, new WebItem("1001", "专辑", "site-a", 1), 0);
		assertPlayer("P2PMultiSegBfPlayer", 12, 2, new WebItem("1001", "专辑", "bf-480", 1), 0);
		PlayCheckUtil.setSupportLeftEye(false);
		assertPlayer("OnlineMultiSegBfPlayer", 10, 1, new WebItem("1002", "专辑", "site-a", 1), 0);
		// A downloaded item whose only segment is the existing clip gets the download player; the
		// same segment is later pointed at a missing file to make creation fail.
		WebItem downloaded = new WebItem("1001", "专辑", "site-a", 1);
		downloaded.setDownload(true);
		SubItem segment = new SubItem();
		segment.setPath(clip);
		HashMap<Integer, SubItem> segments = new HashMap<Integer, SubItem>();
		segments.put(0, segment);
		downloaded.setSubItemMap(segments);
		assertPlayer("DlMultiSegBfPlayer", 11, 1, downloaded, 0);
		// A forced type is ignored while a player of the item's kind exists.
		assertSame(BaofengPlayerFactory.getCurrentBfPlayer(), host.factory.createBfPlayer(downloaded, 2, 2, false));

		// Null for a non-numeric album id, and on the next line for a WebItem whose last
		// constructor argument is 0 instead of 1.
		assertNull(host.factory.createBfPlayer(new WebItem("abc", "专辑", "site-a", 1), 0, false));
		assertNull(host.factory.createBfPlayer(new WebItem("1001", "专辑", "site-a", 0), 0, false));
		segment.setPath(clip + ".missing");
		// The download item from above, now with a segment path that doesn't exist, gives no
		// player.
		assertNull(host.factory.createBfPlayer(downloaded, 1, false));

		// After destory the static current player must be null.
		host.factory.destory();
		assertNull(BaofengPlayerFactory.getCurrentBfPlayer());
	}
}
