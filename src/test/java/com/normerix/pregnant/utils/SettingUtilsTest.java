/*
 * Checks SettingUtils' stored values on Robolectric's application: the defaults on first read, the
 * values the save methods write, and per-picture likes. Each test clears the singleton first, so
 * it starts from a new instance.
 */
package com.normerix.pregnant.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored values the screens read back: defaults, saves and the per-picture likes. */
@RunWith(RobolectricTestRunner.class)
public class SettingUtilsTest {

	private Context context;

	@Before
	public void setUp() {
		// The static instance is cleared so that getInstance builds a new one for this test's
		// application. Otherwise it would keep the instance made with an earlier test's context.
		SettingUtils.instance = null;
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void defaultsBeforeAnythingIsSaved() {
		SettingUtils settings = SettingUtils.getInstance(context);
		assertEquals(SettingUtils.USER_MAMA, settings.getUserType());
		assertEquals(SettingUtils.BOY, settings.getSex());
		assertEquals("", settings.getPreDate());
		assertTrue(settings.isFirstRun());
	}

	@Test
	public void savedValuesLandInTheUserFile() {
		SettingUtils settings = SettingUtils.getInstance(context);
		settings.saveUserType(SettingUtils.USER_BABY);
		settings.saveBirthDay("2026-01-02");
		settings.saveFirst();
		// Read straight from the "user" preferences file under SettingUtils.USER, which shows
		// where saveUserType writes.
		assertEquals(SettingUtils.USER_BABY, context.getSharedPreferences("user", Context.MODE_PRIVATE)
				.getString(SettingUtils.USER, null));
		assertEquals("2026-01-02", settings.getBirthDay());
		assertFalse(settings.isFirstRun());
	}

	@Test
	public void likesAreKeptPerPicture() {
		SettingUtils settings = SettingUtils.getInstance(context);
		// Likes are kept by picture URL, so a different URL stays unliked.
		settings.saveLike("http://pic/1.jpg");
		assertTrue(settings.isLiked("http://pic/1.jpg"));
		assertFalse(settings.isLiked("http://pic/2.jpg"));
	}
}
