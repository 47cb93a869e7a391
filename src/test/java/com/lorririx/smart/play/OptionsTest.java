/*
 * Checks that picture, sound and subtitle options set on a player reach the native PlayerCore, and
 * how the same options behave on the system base. Each test builds its own PlayerHost, creates the
 * surfaces by hand and waits on recorded events. The core's 3D, left-eye and raw-data state and
 * Build.VERSION.SDK_INT are static, so tearDown restores them after every test; without it, one
 * test's 3D mode or forged SDK level would leak into the next.
 */
package com.lorririx.smart.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.view.View;

import com.lorririx.smart.core.PlayerCore;
import com.lorririx.smart.play.call.IBaofengPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	private final String clip = getClass().getResource("/media/clip.mp4").getPath();
	private final PlayerHost host = new PlayerHost();
	/**
	 * Read at construction, before any test forges 21, so tearDown can put the real level back.
	 */
	private final int sdk = Build.VERSION.SDK_INT;

	@After
	public void tearDown() {
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		PlayerCore.reset3DStatus();
		PlayerCore.resetLeftEyeMode();
		PlayerCore.setReturnRawData(false);
	}

	/** The clip prepared on the system base. */
	private IBaofengPlayer playOnTheSystemBase() {
		// Registers the clip with Robolectric's MediaPlayer as 1000 ms long with no preparation
		// delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Base type 1 asks for the system base; the assertion below confirms the factory kept it.
		IBaofengPlayer player = host.create(clip, 1);
		host.createSurfaces();
		player.play(clip, 0);
		host.waitForEvent("prepared", 5000);
		assertEquals(1, player.getBasePlayerType());
		return player;
	}

	@Test
	public void pictureSoundAndSubtitleOptionsReachTheCoreOnTheSoftBase() throws Exception {
		IBaofengPlayer player = host.create(clip, 2);
		host.createSurfaces();
		player.play(clip, 0);
		host.waitForEvent("prepared", 5000);
		// Options are set while paused after prepare: DirectPlayersTest shows the 3D setters are
		// refused before the picture exists.
		player.pause();

		// set3DMode(3, 9) stores layout 3 and display 9 in the core and raises its 3D status to 1,
		// while the player's own get3DMode reports 2, not either argument.
		assertTrue(player.set3DMode(3, 9));
		assertEquals(1, PlayerCore.get3DStatus());
		assertEquals(3, PlayerCore.get3DLayoutMode());
		assertEquals(9, PlayerCore.get3DDisplayMode());
		assertEquals(2, player.get3DMode());
		// Turning left-eye mode on drops the core's 3D status back to 0, so the two don't stay on
		// together.
		assertTrue(player.setLeftEyeMode(2));
		assertEquals(2, PlayerCore.getLeftEyeMode());
		assertEquals(0, PlayerCore.get3DStatus());
		assertTrue(player.setRightEarMode(3));
		// The right-ear mode is confirmed asynchronously, by an info event that carries the mode
		// just set.
		host.waitForEvent("info 1022 3", 5000);

		// A one-cue SRT in UTF-8 whose cue spans the first five seconds, so it is the current cue
		// at the paused position.
		File srt = File.createTempFile("sub", ".srt");
		srt.deleteOnExit();
		Files.write(srt.toPath(), "1\n00:00:00,000 --> 00:00:05,000\n你好\n".getBytes(StandardCharsets.UTF_8));
		assertTrue(player.setSubTitleFilePath(srt.getPath()));
		player.setSubTitleType(1);
		assertEquals("你好", player.readSubInfo());

		// Stretch fills the StormSurface; fit keeps the picture's width and shortens it.
		View view = host.surface.getSoftSurface();
		assertTrue(player.setScreenMode(2));
		assertEquals(host.surface.getHeight(), view.getLayoutParams().height);
		assertTrue(player.setScreenMode(1));
		assertEquals(host.surface.getWidth(), view.getLayoutParams().width);
		assertTrue(view.getLayoutParams().height < host.surface.getHeight() * 2 / 3);
	}

	@Test
	public void onTheSystemBaseTheyNeedTheSoftBaseWhichOnlyADeviceAtSdk21Allows() {
		IBaofengPlayer player = playOnTheSystemBase();
		// At the real SDK level the system base refuses left-eye mode and no switch of base
		// happens.
		assertFalse(player.setLeftEyeMode(2));
		assertEquals(1, player.getBasePlayerType());

		// With SDK 21 forged, set3DMode is accepted by switching to the soft base; that base needs
		// its own surfaces, hence the second createSurfaces before the switch events and playback
		// resume.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
		assertTrue(player.set3DMode(3, 9));
		host.createSurfaces();
		assertEquals(2, player.getBasePlayerType());
		host.waitForEvent("info 803 1", 5000);
		host.waitForEvent("info 704 803", 5000);
		PlayerHost.waitFor(player::isPlaying, 5000);
		// The 3D values passed before the switch are in the core once the soft base plays.
		assertEquals(3, PlayerCore.get3DLayoutMode());
		assertEquals(9, PlayerCore.get3DDisplayMode());
	}

	@Test
	public void rightEarOnTheSystemBaseSwitchesAndIsAppliedOnceTheCoreReportsSoftDecoding() {
		IBaofengPlayer player = playOnTheSystemBase();
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
		// setRightEarMode(4) is accepted by starting the switch, yet the mode ends as 1: the info
		// 1022 event, which must follow info 803, carries 1, and getRightEarMode agrees.
		assertTrue(player.setRightEarMode(4));
		host.createSurfaces();
		host.waitForEvent("info 1022 1", 5000);
		host.assertInOrder("info 803 1", "info 1022 1");
		assertEquals(1, player.getRightEarMode());
	}

	@Test
	public void rawFramesReachTheAppWhilePlayingAndTheVideoInfoOnce() {
		IBaofengPlayer player = host.create(clip, 2);
		host.createSurfaces();
		// Raw data is asked for before play; each frame the player passes on bumps host.rawFrames.
		player.setReturnRawData(true);
		player.play(clip, 0);
		// Waiting for two frames shows that the video info, sent once, isn't repeated with later
		// frames. The expected y size 6144 is 96 x 64, and u and v are a quarter of that each,
		// 1536.
		PlayerHost.waitFor(() -> host.rawFrames > 1, 5000);
		// the core's y, u, v, stride, width, height and aspect, in the places the player passes them on
		assertEquals(List.of("videoInfo 6144 1536 1536 96 96 64 65536"),
				host.events.stream().filter(e -> e.startsWith("videoInfo")).collect(Collectors.toList()));
		player.stop();
	}
}
