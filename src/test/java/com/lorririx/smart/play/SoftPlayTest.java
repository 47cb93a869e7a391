/*
 * Plays the bundled one-second 96x64 clip on base 2 (soft), which draws on the StormSurface's soft
 * view, and base 3 (sys plus), which draws on its own view. Each test checks which view the
 * StormSurface shows right after play, then waits for prepare and completion.
 */
package com.lorririx.smart.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lorririx.smart.play.call.IBaofengPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoftPlayTest {

	private final String clip = getClass().getResource("/media/clip.mp4").getPath();

	@Test
	public void aLocalFilePlaysOnTheSoftDecoderOnTheSoftSurface() {
		PlayerHost host = new PlayerHost();
		IBaofengPlayer player = host.create(clip, 2);
		host.createSurfaces();
		assertTrue(player.play(clip, 0));
		// The view is chosen synchronously in play, before prepare.
		assertSame(host.surface.getSoftSurface(), host.surface.getCurrentView());
		host.waitForEvent("prepared", 5000);
		// The picture size here comes from the soft base itself; waitFor feeds a size only to a
		// SystemPlayer.
		assertEquals(96, player.getVideoWidth());
		assertEquals(64, player.getVideoHeight());
		host.seekAndComplete(player);
	}

	@Test
	public void theSysPlusBaseDecodesOnItsOwnSurface() {
		PlayerHost host = new PlayerHost();
		IBaofengPlayer player = host.create(clip, 3);
		// No createSurfaces here, yet this base still plays to completion.
		assertEquals(3, player.getBasePlayerType());
		assertTrue(player.play(clip, 0));
		assertSame(host.surface.getSysPlushSurface(), host.surface.getCurrentView());
		host.waitForEvent("prepared", 5000);
		host.waitForEvent("completion", 5000);
	}
}
