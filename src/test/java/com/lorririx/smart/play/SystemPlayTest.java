/*
 * Runs a local file through the system base and Robolectric's MediaPlayer: prepare, duration,
 * pause and resume, seek and completion, then the error a missing file gives.
 */
package com.lorririx.smart.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorririx.smart.play.call.IBaofengPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SystemPlayTest {

	@Test
	public void aLocalFilePlaysOnTheSystemDecoderAndAMissingOneEndsInError() {
		String clip = getClass().getResource("/media/clip.mp4").getPath();
		// The device's MediaPlayer knows the clip: 1000 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(1000, 0));
		PlayerHost host = new PlayerHost();
		IBaofengPlayer player = host.create(clip, 1);
		assertEquals(1, player.getBasePlayerType());
		// Surfaces are created after play here, the reverse of the other tests, and the play still
		// prepares once they appear.
		assertTrue(player.play(clip, 0));
		host.createSurfaces();
		host.waitForEvent("prepared", 5000);
		assertEquals(1000, player.getDuration());
		// Playing without a start call from the test: PlayerHost starts the player on onPrepared.
		assertTrue(player.isPlaying());
		player.pause();
		assertFalse(player.isPlaying());
		player.start();
		player.seekTo(500);
		host.waitForEvent("seek", 5000);
		host.waitForEvent("completion", 5000);

		player.play("/no/such/file.mp4", 0);
		// The missing file has no media info registered, and its failure reaches the host as error
		// 10000.
		host.waitForEvent("error 10000", 5000);
	}
}
