/*
 * Robolectric tests for PlayCheckUtil and for the preference stores the player reads. setUp clears
 * the static singletons of four preference classes, so each getInstance in a test builds a store
 * on that test's application. The first test runs checkLibs twice to check that the CPU type is
 * stored once and then left alone. The second writes settings through PlayerPreferences,
 * SettingPreferences and PlayerCorePreferences and reads them back.
 */
package com.lorririx.smart.play.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorririx.smart.common.prefs.PlayerPreferences;
import com.lorririx.smart.play.db.SettingPreferences;
import com.lorririx.smart.play.prefs.PlayerCorePreferences;
import com.lorririx.smart.pref.Preferences;
import com.lorririx.smart.utils.PlaySDKUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayCheckUtilTest {

	@Before
	public void setUp() {
		// The singletons of earlier tests hold those tests' application.
		ReflectionHelpers.setStaticField(Preferences.class, "instance", null);
		ReflectionHelpers.setStaticField(PlayerPreferences.class, "instance", null);
		// SettingPreferences keeps its singleton in a field named unlike the others.
		// ReflectionHelpers fails when the named field does not exist, so renaming that field
		// breaks setUp.
		ReflectionHelpers.setStaticField(SettingPreferences.class, "m_stInstance", null);
		ReflectionHelpers.setStaticField(PlayerCorePreferences.class, "instance", null);
	}

	@Test
	public void checkLibsRecordsTheCpuTypeOnTheFirstRunOnly() {
		Context context = RuntimeEnvironment.getApplication();
		PlayerCorePreferences prefs = PlayerCorePreferences.getInstance(context);
		PlayCheckUtil.checkLibs(context, null);
		assertTrue(PlayCheckUtil.isSupportLeftEye(context));
		assertEquals(PlaySDKUtils.getCPUType(), prefs.getCpuType());
		assertTrue(prefs.getLibPath().endsWith("/libs/"));

		// Overwriting the stored type and calling checkLibs again shows that a second run keeps
		// what is already stored.
		prefs.setCpuType("changed");
		PlayCheckUtil.checkLibs(context, null);
		assertEquals("changed", prefs.getCpuType());
		// An upper-case scheme is expected not to count as online video.
		assertFalse(PlayCheckUtil.isOnlineVideo("HTTP://x"));
	}

	@Test
	public void theSettingsThePlayerReadsKeepWhatIsWritten() {
		Context context = RuntimeEnvironment.getApplication();
		PlayerPreferences playerPrefs = PlayerPreferences.getInstance(context);
		playerPrefs.setDecodeMode(2);
		playerPrefs.setIsInWhileList(1);
		assertEquals(2, playerPrefs.getDecodeMode());
		assertEquals(1, playerPrefs.getIsInWhiteList());
		playerPrefs.setDecodeMode(0);
		playerPrefs.setIsInWhileList(-1);
		// saving the cached settings keeps the energy time set on its own
		playerPrefs.setEnergySaveTime(30);
		playerPrefs.doSavePrefs();
		assertEquals(30, playerPrefs.getEnergySaveTime());
		// three barrage ids a day, each once, in a locale whose dates hold a comma
		assertTrue(playerPrefs.isBarrage("a"));
		assertFalse(playerPrefs.isBarrage("a"));
		assertTrue(playerPrefs.isBarrage("b"));
		assertTrue(playerPrefs.isBarrage("c"));
		// A fourth new id is refused because a, b and c have already used the day's three.
		assertFalse(playerPrefs.isBarrage("d"));

		SettingPreferences settings = SettingPreferences.getInstance(context);
		assertEquals(LibraryUtils.getBaofengDownloadRootPath(context),
				settings.getBaofengDownloadSdcardPathByOtherProcess());
		settings.setBaofengDownloadSdcardPathByOtherProcess("/sdcard/films/");
		assertEquals("/sdcard/films/", settings.getBaofengDownloadSdcardPathByOtherProcess());
		settings.setBeforeThePatchOpen(true);
		// Reloading from storage must keep the flag just written.
		settings.doLoadPrefs();
		assertTrue(settings.isBeforeThePatchOpen());
		settings.setBeforeThePatchOpen(false);

		PlayerCorePreferences core = PlayerCorePreferences.getInstance(context);
		// Expected to be true when nothing has been written in this test.
		assertTrue(core.isVideoQuality());
		core.setVideoQuality(false);
		assertFalse(core.isVideoQuality());
		core.setVideoQuality(true);
	}
}
