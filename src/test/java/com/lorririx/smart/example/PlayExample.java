/*
 * An example app run as a test: it builds a real activity, puts a StormSurface in it, makes a
 * player for the given path with the factory, plays it and prints every listener call. The
 * listener proxy answers the player's questions: true to let it start, false to any switch of
 * player, and the URL or site echoed back. It starts playback on onPrepared, and completion or an
 * error sets end, which ends the wait.
 */
package com.lorririx.smart.example;

import android.app.Activity;

import com.lorririx.smart.play.PlayerHost;
import com.lorririx.smart.play.call.BaofengPlayerFactory;
import com.lorririx.smart.play.call.BaofengPlayerListener;
import com.lorririx.smart.play.call.BfPlayerMsgUtils;
import com.lorririx.smart.play.call.IBaofengPlayer;
import com.lorririx.smart.play.view.StormSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * The library's example: plays the file or URL given with -Dplay on the soft decoder, as an app
 * does, and prints every callback. Run: mvn -B -q test -Dtest=PlayExample -Dplay=stubs/www/media/clip.mp4
 */
@RunWith(RobolectricTestRunner.class)
public class PlayExample {

	private IBaofengPlayer player;
	/**
	 * Stays null until onCompletion or onError; the wait below polls it.
	 */
	private String end;

	@Test
	public void play() {
		// Without -Dplay, the bundled test clip is played.
		String path = System.getProperty("play", getClass().getResource("/media/clip.mp4").getPath());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		StormSurface surface = new StormSurface(activity);
		activity.setContentView(surface);
		player = BaofengPlayerFactory.getInstance(activity, surface).createBfPlayer(path, 2, false);
		player.setBaofengPlayerListener((BaofengPlayerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BaofengPlayerListener.class }, (proxy, method, args) -> {
					System.out.println(method.getName() + (args == null ? "" : Arrays.toString(args)));
					switch (method.getName()) {
					case "onPrepared":
						// start is called only once the player is prepared.
						player.start();
						System.out.println("duration: " + player.getDuration() + " ms");
						return null;
					case "onCompletion":
						end = "completed";
						return null;
					case "onError":
						// args[1] is the error code, which formatErrMsg turns into text.
						end = "error: " + BfPlayerMsgUtils.formatErrMsg((Integer) args[1]);
						return null;
					case "canStart":
					case "isCodecLibraryInstalled":
						return true;
					case "onSwitchPlayer":
						return false;
					case "getCompleteUrl":
					case "getSite":
						// Echoes the first argument, so the URL or site asked about is used
						// unchanged; a call with no arguments gets "".
						return args == null ? "" : args[0];
					default:
						// Every other call, including void ones, returns null.
						return null;
					}
				}));
		// Robolectric has no compositor: stand in for the device creating the shown surface.
		PlayerHost.createSurfaces(surface);
		player.play(path, 0);
		// Waits up to 120000 for end to be set.
		PlayerHost.waitFor(() -> end != null, 120000);
		System.out.println(end);
	}
}
