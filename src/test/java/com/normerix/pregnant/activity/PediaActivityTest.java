/*
 * Robolectric tests for the pedia menu. `setUp` gives each test a new `SettingUtils`, so saved
 * choices never leak from one test into the next. The hotspot picture has no child views per row,
 * so `tap` turns a point in the 640x545 source picture into view pixels and releases a finger
 * there. The intent the tapped row starts then shows the title, type, page count, share address
 * and current week. `week` saves a user type and a date a given number of days from today, then
 * reads back the header image and the week sent.
 */
package com.normerix.pregnant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.utils.Constants;
import com.normerix.pregnant.utils.SettingUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The pedia menu: the first-run tip, its three rows and the current week. */
@RunWith(RobolectricTestRunner.class)
public class PediaActivityTest {

	/**
	 * Shared by `week`, which writes through it before each pedia is built.
	 */
	private SettingUtils settings;

	@Before
	public void setUp() {
		// Clearing the cached singleton makes `getInstance` build a new one on this test's
		// application instead of returning the previous test's.
		SettingUtils.instance = null;
		settings = SettingUtils.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Releases a finger at (x, y) of the picture the hotspot view was drawn for. */
	static void tap(View view, float x, float width, float y, float height) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
				x / width * view.getWidth(), y / height * view.getHeight(), 0));
	}

	static String opened(Activity activity) {
		// `getNextStartedActivity` removes the intent it returns, so each call sees the next start
		// only.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	static int resId(ImageView view) {
		// Robolectric's drawable shadow records the resource id the drawable was inflated from.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/**
	 * On the first run a tip dialog asks the user to set an identity. Its right button starts
	 * MainActivity with flags 1 and finishes the pedia.
	 */
	@Test
	public void tipShowsOnceAndRowsOpenTheWeekPages() {
		PediaActivity pedia = Robolectric.buildActivity(PediaActivity.class).setup().get();
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals("赶紧去设置一下身份吧",
				((TextView) tip.findViewById(R.id.dialog_content)).getText().toString());
		tip.findViewById(R.id.dialog_rightBtn).performClick();
		Intent main = shadowOf(pedia).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(1, main.getFlags());
		assertTrue(pedia.isFinishing());

		pedia = Robolectric.buildActivity(PediaActivity.class).setup().get();
		// The second pedia opens no new dialog, so the latest one is still the first tip: the tip
		// shows only once.
		assertSame(tip, ShadowDialog.getLatestDialog());
		assertEquals("孕期百科", ((TextView) pedia.findViewById(R.id.title)).getText().toString());
		String[] titles = {"妈妈身体变化", "宝宝发育情况", "小贴士"};
		String[] pages = {"changeOfPregnantWoman", "growthOfBaby", "pregnantCommentSense"};
		int[] types = {54, 53, 55};
		for (int row = 0; row < 3; row++) {
			// Rows are 180 high in the 545-high picture, so taps at y=90, 270 and 450 hit the
			// middle of rows 0, 1 and 2. Their types are 54, 53 and 55, not in row order.
			tap(pedia.findViewById(R.id.pedia_img), 320, 640, 90 + 180 * row, 545);
			Intent gallery = shadowOf(pedia).getNextStartedActivity();
			assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
			assertEquals(titles[row], gallery.getStringExtra("title"));
			assertEquals(types[row], gallery.getIntExtra("type", 0));
			assertEquals(40, gallery.getIntExtra("count", 0));
			assertEquals(Constants.BASEURL + "/baike/" + pages[row], gallery.getStringExtra("shareAddress"));
			// With no date saved, the week sent is the first one.
			assertEquals(1, gallery.getIntExtra("currentweek", 0));
		}
	}

	/** Opens the pedia with the due date or birthday that many days from today; returns the week row 1 sends. */
	private int week(String type, int days, int header) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, days);
		// The month and day are written without leading zeros.
		String date = new SimpleDateFormat("yyyy-M-d").format(day.getTime());
		settings.saveFirst();
		settings.saveUserType(type);
		settings.savePreDate(date);
		settings.saveBirthDay(date);
		PediaActivity pedia = Robolectric.buildActivity(PediaActivity.class).setup().get();
		assertEquals(header, resId((ImageView) pedia.findViewById(R.id.pedia_top)));
		tap(pedia.findViewById(R.id.pedia_img), 320, 640, 90, 545);
		Intent gallery = shadowOf(pedia).getNextStartedActivity();
		// Pregnancy runs over 40 week pages, the baby side over 48.
		assertEquals(type.equals("mama") ? 40 : 48, gallery.getIntExtra("count", 0));
		return gallery.getIntExtra("currentweek", 0);
	}

	@Test
	public void weekStaysWithinTheFirstAndLastWeek() {
		// The asserted weeks fit (280 minus days to the due date) / 7 + 1, clamped to 1..40. For
		// 270 days: 10 / 7 + 1 = 2. For 3 days: 277 / 7 + 1 = 40. For 300 days the result is below
		// 1 and stays at 1.
		assertEquals(1, week("mama", 300, R.drawable.pregnantscience_1));
		assertEquals(2, week("mama", 270, R.drawable.pregnantscience_2));
		assertEquals(40, week("mama", 3, R.drawable.pregnantscience_40));
		assertEquals(40, week("mama", -10, R.drawable.pregnantscience_40));
		// For the baby, the days since birth / 7 + 1 is clamped to 1..48. 47*7+3 = 332 days gives
		// 47 + 1 = 48, and 400 days gives 58, which is held at 48.
		assertEquals(1, week("baby", 30, R.drawable.parentingscience_1));
		assertEquals(48, week("baby", -(47 * 7 + 3), R.drawable.parentingscience_48));
		assertEquals(48, week("baby", -400, R.drawable.parentingscience_48));
	}
}
