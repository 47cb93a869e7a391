/*
 * Drives the three base players directly, without the factory: system (1), soft (2) and sys plus
 * (3), each given PlayerHost as listener, a bare Surface and the subtitled clip. A Robolectric
 * shadow adds track info to MediaPlayer, so the system player can report the clip's embedded
 * subtitle track. setUp resets the core's static 3D state before each test, since the 3D
 * assertions read it back from PlayerCore.
 */
package com.lorririx.smart.play.baseplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.TrackInfo;
import android.view.Surface;

import com.lorririx.smart.core.PlayerCore;
import com.lorririx.smart.play.PlayerHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The direct players, as an app uses them, with PlayerHost as the recording listener. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DirectPlayersTest.ShadowDeviceMediaPlayer.class)
public class DirectPlayersTest {

	/** One second of 96x64 video with an "eng" subtitle track. */
	private final String clip = getClass().getResource("/media/subtitled.mp4").getPath();
	private PlayerHost host;

	/** ShadowMediaPlayer, which also knows the media's tracks, as a device's MediaPlayer does. */
	@Implements(MediaPlayer.class)
	public static class ShadowDeviceMediaPlayer extends ShadowMediaPlayer {
		/**
		 * Static because Robolectric creates the shadow itself; a test sets it before the player
		 * asks for tracks.
		 */
		static TrackInfo[] tracks = new TrackInfo[0];

		@Implementation
		protected TrackInfo[] getTrackInfo() {
			return tracks;
		}
	}

	/**
	 * TrackInfo has no public constructor, so it is built by reflection from a track type and a
	 * subtitle MediaFormat with the given language.
	 */
	private static TrackInfo track(int type, String mime, String language) {
		return ReflectionHelpers.callConstructor(TrackInfo.class, ClassParameter.from(int.class, type),
				ClassParameter.from(MediaFormat.class, MediaFormat.createSubtitleFormat(mime, language)));
	}

	@Before
	public void setUp() {
		host = new PlayerHost();
		PlayerCore.reset3DStatus();
		// Layout and display are zeroed, so the 1 and 2 the sys-plus test sees can come only from
		// its own set3DMode call.
		PlayerCore.set3DLayoutMode(0);
		PlayerCore.set3DDisplayMode(0);
	}

	/** What an app does: listener, surface, path; PlayerHost starts the player on onPrepared. */
	private void play(BaseSurfacePlayer player) {
		player.setListener(host);
		// Direct players take a plain Surface rather than a StormSurface.
		player.setSurface(new Surface(new SurfaceTexture(0)));
		assertTrue(player.setVideoPath(clip));
		host.waitForEvent("prepared", 5000);
	}

	/** A seek from pause, refused past the end or done, is reported and leaves the player paused. */
	private void seekFromPause(BaseSurfacePlayer player) {
		player.pause();
		// 5000 lies past the one-second end and 300 inside it; events are cleared each round so
		// the second wait needs a fresh seek event.
		for (int msec : new int[] {5000, 300}) {
			host.events.clear();
			player.seekTo(msec);
			host.waitForEvent("seek", 5000);
			assertFalse(player.isPlaying());
		}
		host.events.clear();
		// Clearing before start leaves seekAndComplete to wait for its own seek and completion
		// events.
		player.start();
	}


	@Test
	public void theSystemPlayerPlaysAFileAndReportsItsEmbeddedSubtitles() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowDeviceMediaPlayer.tracks = new TrackInfo[] {
				track(TrackInfo.MEDIA_TRACK_TYPE_VIDEO, "video/avc", "und"),
				track(TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, "text/3gpp-tt", "eng") };
		BaseSysPlayer player = new BaseSysPlayer(host.activity, 0);
		assertEquals(1, player.getBasePlayerType());
		play(player);
		// The subtitle tracks arrive as a JSON info event listing languages; only the timed-text
		// track appears, not the video one.
		host.waitForEvent("info 1023 {\"Subtitle\":[{\"language\":\"eng\"}]}", 5000);
		host.waitForEvent("completion", 5000);
	}

	@Test
	public void theSoftPlayerPlaysSeeksAndShows3DOnceThePictureIsThere() {
		BaseSoftPlayer player = new BaseSoftPlayer(host.activity, 0);
		assertEquals(2, player.getBasePlayerType());
		player.setListener(host);
		// Refused before prepare, as the core's setters check the picture.
		assertFalse(player.set3DMode(1, 2));
		assertEquals(0, PlayerCore.get3DStatus());
		play(player);
		assertTrue(player.set3DMode(1, 2));
		assertEquals(1, PlayerCore.get3DStatus());
		assertEquals(1, PlayerCore.get3DLayoutMode());
		assertEquals(2, PlayerCore.get3DDisplayMode());
		assertEquals(1, player.get3DMode());
		// Seeks from pause first, then the playing seek of seekAndComplete, on the same prepared
		// player.
		seekFromPause(player);
		host.seekAndComplete(player);
	}

	@Test
	public void theSysPlusPlayerPlaysSeeksAndKeeps3DForTheSoftDecoder() {
		BaseSYSPLusPlayer player = new BaseSYSPLusPlayer(host.activity, 0);
		assertEquals(3, player.getBasePlayerType());
		play(player);
		// MediaCodec draws the picture itself: the core keeps the 3D mode, and 3D needs the soft
		// decoder, which a direct player can't switch to.
		assertFalse(player.set3DMode(1, 2));
		assertEquals(0, PlayerCore.get3DStatus());
		// Though set3DMode was refused, layout 1 and display 2 were stored while the status stays
		// 0.
		assertEquals(1, PlayerCore.get3DLayoutMode());
		assertEquals(2, PlayerCore.get3DDisplayMode());
		seekFromPause(player);
		host.seekAndComplete(player);
	}
}
