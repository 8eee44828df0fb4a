/*
 * Tests that HomeActivity's main picture opens one of six screens depending on where it is tapped,
 * and that the picture and the targets follow the saved user type. It uses the helpers resId, tap
 * and opened from PediaActivityTest. setUp resets the SettingUtils singleton and keeps a fresh
 * instance so the test can switch the user type partway through.
 */
package com.normerix.pregnant.activity;

import static com.normerix.pregnant.activity.PediaActivityTest.opened;
import static com.normerix.pregnant.activity.PediaActivityTest.resId;
import static com.normerix.pregnant.activity.PediaActivityTest.tap;
import static org.junit.Assert.assertEquals;

import android.widget.ImageView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.utils.SettingUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Home's main picture and its six areas. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private SettingUtils settings;

	@Before
	public void setUp() {
		SettingUtils.instance = null;
		settings = SettingUtils.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void homeAreasOpenTheirScreensByUserType() {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		ImageView main = home.findViewById(R.id.main_img);
		assertEquals(R.drawable.mama_main, resId(main));
		Class<?>[] screens = {PediaActivity.class, PicsActivity.class, PregnantCookbookActivity.class,
				ClassRoomActivity.class, ProductActivity.class, NewsActivity.class};
		// i % 2 picks the left (191) or right (526) column and i / 2 picks the row at 90, 290 or
		// 490. For example, i = 3 taps (526, 290) and expects ClassRoomActivity.
		for (int i = 0; i < 6; i++) {
			tap(main, i % 2 == 0 ? 191 : 526, 720, 90 + 200 * (i / 2), 588);
			assertEquals(screens[i].getName(), opened(home));
		}
		settings.saveUserType("baby");
		// The new user type shows only after pause and resume: the picture becomes baby_main.
		controller.pause().resume();
		assertEquals(R.drawable.baby_main, resId(main));
		// The left tap in the middle row, which opened the cookbook for the mother, opens
		// BobyActivity for the baby user.
		tap(main, 191, 720, 290, 588);
		assertEquals(BobyActivity.class.getName(), opened(home));
	}
}
