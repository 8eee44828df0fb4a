/*
 * Tests GalleryActivity's pager of week pages. open() starts at week 12 of type 54 with 40 pages
 * and a share address. The pager's current item is the week minus one, and only the current page
 * is filled in. Collecting saves a row titled title plus "第12周" with share URL address plus
 * "12.html?share". That row goes into category 1 for the default user and category 2 after the
 * user type is saved as baby. The last test checks DataUtils.getHanZi's Chinese numerals.
 */
package com.normerix.pregnant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.domain.DetailBean;
import com.normerix.pregnant.utils.DBOperate;
import com.normerix.pregnant.utils.DataUtils;
import com.normerix.pregnant.utils.SettingUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The week pages opened from the pedia: text per week, collect, share, back. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

	/**
	 * This address is only joined with the week to make share URLs; nothing fetches it.
	 */
	private static final String ADDRESS = "http://example.test/baike/changeOfPregnantWoman";

	@Before
	public void setUp() {
		// Resets the settings singleton so the "baby" user type saved in the collect test cannot
		// change another test's category.
		SettingUtils.instance = null;
	}

	private GalleryActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
				.putExtra("currentweek", 12).putExtra("title", "妈妈身体变化").putExtra("type", 54)
				.putExtra("count", 40).putExtra("shareAddress", ADDRESS);
		return Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
	}

	@Test
	public void opensAtTheCurrentWeekWithItsText() {
		GalleryActivity gallery = open();
		ViewPager pager = gallery.findViewById(R.id.gallery_viewpager);
		assertEquals(40, pager.getAdapter().getCount());
		// Week 12 is shown at item 11 because pager items are zero-based.
		assertEquals(11, pager.getCurrentItem());
		View page = null; // only the page shown is filled
		// The filled page is found by its non-empty week text, since the pager also holds unfilled
		// neighbouring pages.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (((TextView) pager.getChildAt(i).findViewById(R.id.week)).length() > 0) {
				page = pager.getChildAt(i);
			}
		}
		assertEquals("第十二周", ((TextView) page.findViewById(R.id.week)).getText().toString());
		String html = shadowOf((WebView) page.findViewById(R.id.gallery_item_text)).getLastLoadDataWithBaseURL().data;
		// The expected text comes from DataUtils for week 12 and type 54, so the check follows the
		// data and does not hard-code it.
		assertTrue(html.contains(DataUtils.getInstance().getPedia(gallery, 12, 54).getContent()));
		gallery.findViewById(R.id.back).performClick();
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void collectTogglesTheWeekAndShareSendsItsAddress() {
		GalleryActivity gallery = open();
		DBOperate db = new DBOperate(gallery);
		// This first click collects into category 1, the category for the default user type.
		gallery.findViewById(R.id.collect).performClick();
		List<DetailBean> rows = db.getDataFromCollect(1);
		assertEquals(1, rows.size());
		assertEquals("妈妈身体变化第12周", rows.get(0).getTitle());
		assertEquals(ADDRESS + "12.html?share", rows.get(0).getLocal_url());
		gallery.findViewById(R.id.collect).performClick();
		// The second click removes the row again.
		assertEquals(0, db.getDataFromCollect(1).size());

		// The saved user type takes effect without recreating the activity: the next collect lands
		// in category 2.
		SettingUtils.getInstance(gallery).saveUserType("baby");
		gallery.findViewById(R.id.collect).performClick();
		assertEquals(1, db.getDataFromCollect(2).size());

		// Share sends the same address that collect stored as local_url.
		gallery.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(ADDRESS + "12.html?share", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** A week the pedia has no entry for: collect adds nothing. */
	@Test
	public void collectOnAWeekWithoutEntryAddsNothing() {
		// Week 41 with 41 pages and no shareAddress; with no pedia entry for that week, collect
		// writes no row.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
				.putExtra("currentweek", 41).putExtra("title", "妈妈身体变化").putExtra("type", 54).putExtra("count", 41);
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		gallery.findViewById(R.id.collect).performClick();
		assertEquals(0, new DBOperate(gallery).getDataFromCollect(1).size());
	}

	@Test
	public void weekNumeralsInChinese() {
		// Tens are written without a leading one (10 gives "十", 15 gives "十五"). 48 gives "四十八",
		// and values outside the range, such as 0 and 100, give an empty string.
		assertEquals("一", DataUtils.getHanZi(1));
		assertEquals("十", DataUtils.getHanZi(10));
		assertEquals("十五", DataUtils.getHanZi(15));
		assertEquals("二十", DataUtils.getHanZi(20));
		assertEquals("四十八", DataUtils.getHanZi(48));
		assertEquals("", DataUtils.getHanZi(0));
		assertEquals("", DataUtils.getHanZi(100));
	}
}
