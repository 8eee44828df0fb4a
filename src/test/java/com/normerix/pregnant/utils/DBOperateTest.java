/*
 * Checks DBOperate's collection rows on Robolectric's application. Rows are found or removed by a
 * key that depends on the category: the title for 1, 2 and 4–8, the category plus the image URL
 * for 3, and local_url for 9.
 */
package com.normerix.pregnant.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.normerix.pregnant.domain.DetailBean;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBOperateTest {

	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own DBOperate.
	 */
	private final DBOperate db = new DBOperate(RuntimeEnvironment.getApplication());

	/** Categories 1, 2, 4-8 are found and removed by title, each within its own category. */
	@Test
	public void titleCategoriesAddFindAndDelete() {
		for (int cat : new int[] {1, 2, 4, 5, 6, 7, 8}) {
			// The asserts below read back the arguments in this order: category, title, image
			// resource, local_url, content, image URL, then the value getName_img returns. For
			// example, category 4 stores 400 and "url4".
			db.addCollect(cat, "t" + cat + "第3周", cat * 100, "url" + cat, "<p>" + cat + "</p>", "", "id" + cat);
		}
		for (int cat : new int[] {1, 2, 4, 5, 6, 7, 8}) {
			assertTrue(db.baikeExits(cat, "t" + cat + "第3周"));
			// The same title is not found under another category: category 1 is checked against 2,
			// every other category against 1.
			assertFalse(db.baikeExits(cat == 1 ? 2 : 1, "t" + cat + "第3周"));
			List<DetailBean> rows = db.getDataFromCollect(cat);
			assertEquals(1, rows.size());
			DetailBean bean = rows.get(0);
			assertEquals(cat, bean.getLeibie());
			assertEquals(cat * 100, bean.getResouse_img());
			assertEquals("url" + cat, bean.getLocal_url());
			assertEquals("<p>" + cat + "</p>", bean.getContent());
			assertEquals("id" + cat, bean.getName_img());
		}
		// deleteCollect takes only a title yet removes just that row: category 5's list empties
		// while category 4's row stays.
		db.deleteCollect("t5第3周");
		assertFalse(db.collectifexits("t5第3周"));
		assertTrue(db.getDataFromCollect(5).isEmpty());
		assertTrue(db.collectifexits("t4第3周"));
	}

	/** Pictures (3) go by category and image URL; news (9) by the local_url column. */
	@Test
	public void imageAndUrlCategoriesAddFindAndDelete() {
		db.addCollect(3, "", 0, "", "", "http://x/a.jpg", "");
		db.addCollect(9, "news", 0, "42", "2015-01-01 10:00:00", "http://x/page/42", "0");
		assertTrue(db.isExitsByImage(3, "http://x/a.jpg"));
		assertFalse(db.isExitsByImage(9, "http://x/a.jpg"));
		assertTrue(db.collectifexitsUrlID("42"));

		// A wrong category leaves the row in place, so this delete matches on both the category
		// and the image URL.
		db.deleteCollectByImage(9, "http://x/a.jpg");
		assertTrue(db.isExitsByImage(3, "http://x/a.jpg"));
		db.deleteCollectByImage(3, "http://x/a.jpg");
		assertFalse(db.isExitsByImage(3, "http://x/a.jpg"));

		db.deleteCollectByLocalUrl("42");
		assertFalse(db.collectifexitsUrlID("42"));
		assertTrue(db.getDataFromCollect(9).isEmpty());
	}
}
