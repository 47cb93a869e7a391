/*
 * Plays the app's part in the tests: it owns an Activity showing a StormSurface and the factory
 * bound to both, and records each callback as text. Tests create a player, call createSurfaces by
 * hand, play, then block in waitFor or waitForEvent, which pump the main looper alongside real
 * time so posted messages and background work both advance. Tests read events directly, so writes
 * go through synchronized record and reads through has and assertInOrder under the same lock.
 */
package com.lorririx.smart.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorririx.smart.play.baseplayer.SystemPlayer;
import com.lorririx.smart.play.call.BaofengPlayerFactory;
import com.lorririx.smart.play.call.BaofengPlayerListener;
import com.lorririx.smart.play.call.IBaofengPlayer;
import com.lorririx.smart.play.stormplayer.BaofengPlayer;
import com.lorririx.smart.play.view.StormSurface;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app's side of a play in a test: an Activity showing a StormSurface, the factory, and a
 * listener that records every callback as text ("prepared", "info 601 1", "error 10300", ...).
 * It starts the player on onPrepared, as an app does.
 */
public class PlayerHost implements BaofengPlayerListener {

	/**
	 * setup() drives the Activity to resumed and visible, so the surface set as content in the
	 * constructor sits in a live window.
	 */
	public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	public final StormSurface surface = new StormSurface(activity);
	public final BaofengPlayerFactory factory;
	public final List<String> events = new ArrayList<String>();
	/** Set to switch players when a player asks the host to (onSwitchPlayer). */
	public boolean switchOnRequest;
	/** Raw frames the player passed on (onRawVideoDataUpdate). */
	public int rawFrames;

	/**
	 * Fields are initialized first, so the activity and the surface both exist when the factory is
	 * made on them.
	 */
	public PlayerHost() {
		activity.setContentView(surface);
		factory = BaofengPlayerFactory.getInstance(activity, surface);
	}

	public IBaofengPlayer create(Object item, int basePlayerType) {
		return create(item, 0, basePlayerType);
	}

	/**
	 * The listener is set only when the factory built a player; a null return is handed back for
	 * the caller to assert.
	 */
	public IBaofengPlayer create(Object item, int bfPlayerType, int basePlayerType) {
		IBaofengPlayer player = factory.createBfPlayer(item, bfPlayerType, basePlayerType, false);
		if (player != null) {
			player.setBaofengPlayerListener(this);
		}
		return player;
	}

	/**
	 * Robolectric has no compositor: this stands in for the device creating the surfaces of the
	 * StormSurface, as it does for a shown SurfaceView.
	 */
	public void createSurfaces() {
		createSurfaces(surface);
	}

	/**
	 * Static so it works on any StormSurface; every child is cast to SurfaceView, so another view
	 * type among them would throw.
	 */
	public static void createSurfaces(StormSurface surface) {
		for (int i = 0; i < surface.getChildCount(); i++) {
			SurfaceView view = (SurfaceView) surface.getChildAt(i);
			// Each child view gets its own Surface over a new SurfaceTexture, handed out by a
			// holder that otherwise behaves as Robolectric's fake one.
			final Surface deviceSurface = new Surface(new SurfaceTexture(0));
			SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
				@Override
				public Surface getSurface() {
					return deviceSurface;
				}
			};
			// The callbacks are copied first, so a callback that adds or removes callbacks while
			// being called can't break the iteration.
			for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(
					shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
				callback.surfaceCreated(holder);
				// Every surface reports RGBA_8888 at 96x64, the clip's picture size.
				callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 96, 64);
			}
		}
	}

	/**
	 * Runs the main looper, on a clock kept with real time, until the condition holds. Meanwhile
	 * it stands in for the device's MediaPlayer reporting the picture size of what it prepared
	 * (Robolectric's doesn't): the clip's 96x64.
	 */
	public static void waitFor(BooleanSupplier condition, long timeoutMs) {
		// The condition is tested before the deadline, so one that already holds returns at once,
		// even with a timeout of 0.
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Only the current player's SystemPlayer is fed the size, on every round while its
			// width still reads 0 after prepare.
			IBaofengPlayer player = BaofengPlayerFactory.getCurrentBfPlayer();
			if (player instanceof BaofengPlayer && ((BaofengPlayer) player).getBasePlayer() instanceof SystemPlayer) {
				SystemPlayer system = (SystemPlayer) ((BaofengPlayer) player).getBasePlayer();
				if (system.isPlayerPrepared() && system.getVideoWidth() == 0) {
					system.onVideoSizeChanged(null, 96, 64);
				}
			}
			// Advances the looper's clock by 10 ms and runs what fell due, then sleeps 10 ms of
			// real time so other threads keep pace with that clock.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public void waitForEvent(final String event, long timeoutMs) {
		try {
			waitFor(() -> has(event), timeoutMs);
		} catch (AssertionError e) {
			fail("no " + event + " in " + events);
		}
	}

	/** Seeks to the middle of the one-second clip while it plays, then waits for its end. */
	public void seekAndComplete(IBaofengPlayer player) {
		// The bundled clip is one second long; any other clip fails here first.
		assertEquals(1000, player.getDuration());
		waitFor(player::isPlaying, 5000);
		player.seekTo(500);
		waitForEvent("seek", 5000);
		// By the time the seek is reported the position must already be at or past 500.
		assertTrue(player.getCurrentPosition() >= 500);
		waitForEvent("completion", 5000);
	}

	/** Fails unless the events came in this order, others between them. */
	public synchronized void assertInOrder(String... expected) {
		// at is the index of the last match, -1 before any; each search starts just after it, so
		// matches must come strictly in order. Example: events [a, x, b] and expected (a, b): a is
		// found at 0, so at = 0; b is found at 1 in the sublist [x, b], so at = 0 + 1 + 1 = 2.
		int at = -1;
		for (String event : expected) {
			int next = events.subList(at + 1, events.size()).indexOf(event);
			if (next < 0) {
				fail(event + " not after " + (at < 0 ? "start" : events.get(at)) + " in " + events);
			}
			at += next + 1;
		}
	}

	public synchronized boolean has(String event) {
		return events.contains(event);
	}

	private synchronized void record(String event) {
		events.add(event);
	}

	@Override
	public void onPrepared(IBaofengPlayer bfPlayer) {
		record("prepared");
		// Starting here, as an app does, means a test that waits only for prepared still sees
		// playback begin.
		bfPlayer.start();
	}

	@Override
	public void onCompletion(IBaofengPlayer bfPlayer) {
		record("completion");
	}

	@Override
	public void onError(IBaofengPlayer bfPlayer, int sysErrorCode) {
		record("error " + sysErrorCode);
	}

	@Override
	public void onInfo(IBaofengPlayer bfPlayer, int infoId, Object obj) {
		// An absent obj prints as null, hence events such as "info 2001 null".
		record("info " + infoId + " " + obj);
	}

	@Override
	public void onSeekToComplete(IBaofengPlayer bfPlayer) {
		record("seek");
	}

	@Override
	public boolean onSwitchPlayer(IBaofengPlayer bfPlayer, Object item, int seekTime) {
		record("switch " + seekTime);
		// By default the request is declined by returning false; with switchOnRequest the factory
		// swaps the player and the new one resumes at seekTime.
		if (!switchOnRequest) {
			return false;
		}
		IBaofengPlayer newPlayer = factory.switchBfPlayer(bfPlayer, item);
		// A request carrying any item other than a WebItem would throw ClassCastException here.
		return newPlayer != null && newPlayer.play((com.lorririx.smart.domain.WebItem) item, seekTime);
	}

	@Override
	public String getCompleteUrl(String url) {
		return url;
	}

	@Override
	public boolean isCodecLibraryInstalled() {
		return true;
	}

	@Override
	public boolean canStart() {
		return true;
	}

	@Override
	public synchronized void onRawVideoDataUpdate() {
		rawFrames++;
	}

	@Override
	public String getSite() {
		return "";
	}

	@Override
	public void onPlayerStop() {
		record("stop");
	}

	@Override
	public void onP2pLocalToOnline() {
		record("localToOnline");
	}

	@Override
	public void onVideoInfo(int width, int height, int den, int num, int videodurationMsec, int fps, int rotation) {
		record("videoInfo " + width + " " + height + " " + den + " " + num + " " + videodurationMsec + " " + fps + " " + rotation);
	}
}
