/*
 * Tests the favourites detail screens by starting each one directly from an intent that carries
 * the extras the favourites list would send, after seeding a matching collect row through
 * DBOperate. start() turns alternating key and value varargs into extras. toggleAndShare then
 * clicks collect twice, checking the database row and the icon after each click, and clicks share
 * to read the text of the send intent wrapped in the chooser. The class extends ServerTest so the
 * lesson screen's page URL under BASE can be fetched from the test server.
 */
package com.normerix.pregnant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.ServerTest;
import com.normerix.pregnant.domain.DetailBean;
import com.normerix.pregnant.utils.DBOperate;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The saved-item pages opened from the favourites tabs. */
@RunWith(RobolectricTestRunner.class)
public class FavDetailTest extends ServerTest {
	private final DBOperate db = new DBOperate(RuntimeEnvironment.getApplication());

	/**
	 * Extras come in key/value pairs: even indexes are keys, Integer values use the int putExtra,
	 * and every other value is cast to String. For example ("leibie", 6) gives an int extra of 6.
	 * An odd-length array fails at extras[i + 1].
	 */
	private static <T extends Activity> T start(Class<T> type, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Integer) {
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			} else {
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
			}
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * This is the HTML the screen last passed to loadDataWithBaseURL, which is how these screens
	 * show saved content.
	 */
	private static String page(Activity a, int id) {
		return shadowOf((WebView) a.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * The drawable's source resource id, so the icon can be compared against R.drawable constants.
	 */
	private static int collectIcon(Activity a) {
		return shadowOf(((ImageView) a.findViewById(R.id.collect_img)).getDrawable()).getCreatedFromResId();
	}

	/** Un-collects (row gone), re-collects (one row back, returned) and shares shareContent. */
	private DetailBean toggleAndShare(Activity a, String title, int category, String share) {
		// The seeded row makes the screen start as collected, so the first click removes the row
		// by its title.
		a.findViewById(R.id.collect).performClick();
		assertFalse(db.collectifexits(title));
		assertEquals(R.drawable.collect_normal, collectIcon(a));
		a.findViewById(R.id.collect).performClick();
		assertEquals(R.drawable.collect_pressed, collectIcon(a));
		// Exactly one row after re-collecting shows the second click did not add a duplicate.
		List<DetailBean> rows = db.getDataFromCollect(category);
		assertEquals(1, rows.size());
		assertEquals(title, rows.get(0).getTitle());
		a.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real send intent in EXTRA_INTENT, and the shared text is taken
		// from that inner intent.
		assertEquals(share, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		return rows.get(0);
	}

	@Test
	public void pediaWeekShowsAndToggles() {
		db.addCollect(2, "发育指标第12周", 0, "http://x/12.html?share", "<p>十二周</p>", "http://x/12.png", "");
		Activity a = start(FavPediaDetailActivity.class, "title", "发育指标", "currentweek", "第12周",
				"content", "<p>十二周</p>", "imgurl", "http://x/12.png", "categoryId", 2, "shareContent", "http://x/12.html?share");
		assertEquals("发育指标", text(a, R.id.title));
		// currentweek "第12周" is shown with a Chinese numeral, and the row title is title plus
		// currentweek, which matches the seeded "发育指标第12周".
		assertEquals("第十二周", text(a, R.id.week));
		assertTrue(page(a, R.id.gallery_item_text).contains("<p>十二周</p>"));
		DetailBean row = toggleAndShare(a, "发育指标第12周", 2, "http://x/12.html?share");
		assertEquals("<p>十二周</p>", row.getContent());
		assertEquals("http://x/12.png", row.getUrl_img());
	}

	@Test
	public void lessonLoadsItsPageFromTheServer() throws Exception {
		db.addCollect(6, "胎教音乐", 0, "s6", "<p/>", "", "31");
		Activity a = start(FavRoomDetail.class, "title", "胎教课堂", "class_title", "胎教音乐",
				"shareContent", "s6", "leibie", 6, "id", "31");
		assertEquals("胎教课堂", text(a, R.id.title));
		assertEquals("胎教音乐", text(a, R.id.class_item_title));
		String url = shadowOf((WebView) a.findViewById(R.id.class_item_web)).getLastLoadedUrl();
		// The page URL is built from leibie and id: leibie 6 gives roleOfMum/0 and id 31 gives
		// did/31. The second screen below shows leibie 7 giving roleOfMum/1.
		assertEquals(BASE + "/home/article/goToAndroidLearnRoom/roleOfMum/0/did/31", url);
		// Fetching the URL from the test server shows the built address serves the lesson's text.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("每天听二十分钟舒缓的音乐"));
		}
		// The lesson id passed as the id extra is stored in the row's name_img field.
		assertEquals("31", toggleAndShare(a, "胎教音乐", 6, "s6").getName_img());

		// Only class_title, leibie and id are passed, so the URL is built without title or
		// shareContent.
		Activity baby = start(FavRoomDetail.class, "class_title", "亲子游戏", "leibie", 7, "id", "41");
		assertTrue(shadowOf((WebView) baby.findViewById(R.id.class_item_web)).getLastLoadedUrl()
				.endsWith("/roleOfMum/1/did/41"));
	}

	/** Re-collecting a product article keeps its saved text. */
	@Test
	public void productArticleShowsAndKeepsTextOnRecollect() {
		db.addCollect(8, "婴儿推车", 0, "s8", "<p>轻便</p>", "", "");
		Activity a = start(FavProduct.class, "title", "婴儿推车", "content", "<p>轻便</p>", "shareContent", "s8");
		assertEquals("婴儿推车", text(a, R.id.class_item_title));
		assertTrue(page(a, R.id.class_item_web).contains("<p>轻便</p>"));
		assertEquals("<p>轻便</p>", toggleAndShare(a, "婴儿推车", 8, "s8").getContent());
	}

	@Test
	public void newsShowsAndToggles() {
		db.addCollect(9, "孕吐怎么办", 0, "s9", "<p>少食多餐</p>", "http://x/9.png", "");
		Activity a = start(FavNewsDetail.class, "news_title", "孕吐怎么办", "imgurl", "http://x/9.png",
				"content", "<p>少食多餐</p>", "shareContent", "s9");
		// The title bar shows a fixed heading and does not use news_title.
		assertEquals("孕育新闻", text(a, R.id.title));
		assertEquals("<p>少食多餐</p>", page(a, R.id.web));
		// The btn_collect and btn_share views are hidden; the collect and share views used by
		// toggleAndShare do the work.
		assertEquals(View.GONE, a.findViewById(R.id.btn_collect).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.btn_share).getVisibility());
		DetailBean row = toggleAndShare(a, "孕吐怎么办", 9, "s9");
		assertEquals("<p>少食多餐</p>", row.getContent());
		assertEquals("http://x/9.png", row.getUrl_img());
	}
}
