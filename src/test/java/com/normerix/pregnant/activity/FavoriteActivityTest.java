/*
 * Tests FavoriteActivity's nine-tab pager of saved items. The first argument of
 * DBOperate.addCollect picks the tab: category n shows on tab n - 1, and tab 2 is a grid of
 * pictures while the others are lists. tab() moves the pager and idles the main looper so the
 * page's fragment view exists before the test reads it. tap() clicks a row and returns the next
 * started intent, or null when the tap started nothing. edit() toggles the delete mode through the
 * edit button.
 */
package com.normerix.pregnant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.utils.DBOperate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {
	private final DBOperate db = new DBOperate(RuntimeEnvironment.getApplication());
	private FavoriteActivity activity;

	private void start() {
		activity = Robolectric.buildActivity(FavoriteActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FavoriteActivity.class)).setup().get();
	}

	/**
	 * The pager's adapter supplies the fragment whose view holds the list; index 2 uses the grid
	 * id and every other index uses the list id.
	 */
	private AbsListView tab(int i) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.favorite_pager);
		pager.setCurrentItem(i);
		shadowOf(Looper.getMainLooper()).idle();
		View root = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
		return (AbsListView) root.findViewById(i == 2 ? R.id.fav_meng_grid : R.id.fav_pedia_list);
	}

	private Intent tap(int tab, int row) {
		AbsListView list = tab(tab);
		// The row index is passed as both position and id. getChildAt only returns rows that have
		// been laid out, and tab() has idled the looper for that.
		list.performItemClick(list.getChildAt(row), row, row);
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity hands each started intent out once, so two taps in a row give two
		// separate intents.
		return shadowOf(activity).getNextStartedActivity();
	}

	private void edit() {
		activity.findViewById(R.id.favorite_edit).performClick();
	}

	/** Each tab lists its category's rows; a tap opens the saved item's screen with its extras. */
	@Test
	public void tabsOpenTheirSavedItems() {
		db.addCollect(1, "宝宝发育情况第12周", 0, "s1", "<p>1</p>", "http://x/1.png", "");
		db.addCollect(2, "发育指标第3周", 0, "s2", "<p>2</p>", "", "");
		db.addCollect(3, "", 0, "", "", "http://x/3.jpg", "");
		db.addCollect(4, "红枣粥", 7, "file:///android_asset/baike/pregnantCookDetail1.html", "", "", "");
		db.addCollect(5, "米糊", 8, "file:///android_asset/baike/babyCookDetail2.html", "", "", "");
		db.addCollect(6, "胎教音乐", 0, "s6", "<p>6</p>", "", "31");
		db.addCollect(7, "亲子游戏", 0, "s7", "<p>7</p>", "", "41");
		db.addCollect(8, "婴儿推车", 0, "s8", "<p>8</p>", "", "");
		db.addCollect(9, "孕吐怎么办", 0, "s9", "<p>9</p>", "http://x/9.png", "");
		start();
		// Row i gives the screen class, one extra key and its value for tab i. For example,
		// category 1's title "宝宝发育情况第12周" gives currentweek "第12周", and tab 6 (category 7) sends a
		// fixed title "早教课堂".
		String[][] expect = {
				{"FavPediaDetailActivity", "currentweek", "第12周"},
				{"FavPediaDetailActivity", "title", "发育指标"},
				{"ImageShower", "imgurl", "http://x/3.jpg"},
				{"ShowDetail", "url", "file:///android_asset/baike/pregnantCookDetail1.html"},
				{"ShowDetail", "title", "米糊"},
				{"FavRoomDetail", "id", "31"},
				{"FavRoomDetail", "title", "早教课堂"},
				{"FavProduct", "content", "<p>8</p>"},
				{"FavNewsDetail", "news_title", "孕吐怎么办"}};
		for (int i = 0; i < 9; i++) {
			// Each tab lists exactly its own category's single row.
			assertEquals(1, tab(i).getAdapter().getCount());
			Intent intent = tap(i, 0);
			assertEquals("com.normerix.pregnant.activity." + expect[i][0], intent.getComponent().getClassName());
			assertEquals(expect[i][2], intent.getStringExtra(expect[i][1]));
		}
		// Tapping again works because each tap starts a new intent. The type extra for tab 4 is 5,
		// its category, and img_resouse 8 is the third argument given to addCollect.
		Intent food = tap(4, 0);
		assertEquals(5, food.getIntExtra("type", 0));
		assertEquals(8, food.getIntExtra("img_resouse", 0));
		// For category 7 the lesson screen gets leibie 7, the value that picks roleOfMum/1 on
		// FavRoomDetail.
		assertEquals(7, tap(6, 0).getIntExtra("leibie", 0));
		// The first tab's intent carries categoryId 1.
		assertEquals(1, tap(0, 0).getIntExtra("categoryId", 0));
	}

	/** In edit mode a tap deletes: list rows by category and title, pictures by image; tabs made later follow the mode. */
	@Test
	public void editModeDeletesByTitleAndByPicture() {
		// Two news rows with different titles, a category 4 row sharing the title "旧闻", and two
		// category 3 pictures with empty titles, which only their image tells apart.
		db.addCollect(9, "旧闻", 0, "s", "<p/>", "", "");
		db.addCollect(9, "新闻", 0, "s", "<p/>", "http://x/n.png", "");
		db.addCollect(4, "旧闻", 0, "s", "", "", "");
		db.addCollect(3, "", 0, "", "", "http://x/a.jpg", "");
		db.addCollect(3, "", 0, "", "", "http://x/b.jpg", "");
		start();
		edit();
		assertEquals("完成", ((TextView) activity.findViewById(R.id.favorite_edit)).getText().toString());

		// In edit mode the tap starts nothing. It deletes "旧闻" from category 9 only: the category
		// 4 row with the same title survives, so deletion matches on both category and title.
		assertNull(tap(8, 0));
		assertEquals(1, db.getDataFromCollect(9).size());
		assertTrue(db.collectifexits("新闻"));
		assertTrue(db.baikeExits(4, "旧闻"));
		// The remaining row has moved up to position 0. It shows its image because url_img is set,
		// and its right icon is the delete drawable while edit mode is on.
		View row = tab(8).getChildAt(0);
		assertEquals("新闻", ((TextView) row.findViewById(R.id.fav_item_title)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.fav_item_img).getVisibility());
		assertEquals(R.drawable.delete, shadowOf(((android.widget.ImageView) row.findViewById(R.id.fav_item_right))
				.getDrawable()).getCreatedFromResId());

		// The grid tab is first built after edit mode was turned on, yet it still shows its delete
		// markers.
		assertEquals(View.VISIBLE, tab(2).getChildAt(0).findViewById(R.id.fav_meng_item_delete).getVisibility());
		// With both titles empty, the picture tab deletes by image URL: a.jpg goes and b.jpg
		// stays.
		assertNull(tap(2, 0));
		assertEquals(1, db.getDataFromCollect(3).size());
		assertTrue(db.isExitsByImage(3, "http://x/b.jpg"));

		// The second edit() leaves edit mode: markers become INVISIBLE, and a tap opens
		// ImageShower with the image without deleting anything.
		edit();
		assertEquals(View.INVISIBLE, tab(2).getChildAt(0).findViewById(R.id.fav_meng_item_delete).getVisibility());
		assertEquals("http://x/b.jpg", tap(2, 0).getStringExtra("imgurl"));
		assertEquals(1, db.getDataFromCollect(3).size());
	}

	/** A category with no rows shows an empty list, even when other categories have rows. */
	@Test
	public void emptyCategoryShowsEmptyList() {
		db.addCollect(9, "孕吐怎么办", 0, "s9", "<p>9</p>", "", "");
		start();
		// Tabs 0 to 7 have no rows even though category 9 has one, so no category leaks into
		// another tab.
		for (int i = 0; i < 8; i++) {
			assertEquals(0, tab(i).getAdapter().getCount());
			assertEquals(0, tab(i).getChildCount());
		}
		assertEquals(1, tab(8).getAdapter().getCount());
	}
}
