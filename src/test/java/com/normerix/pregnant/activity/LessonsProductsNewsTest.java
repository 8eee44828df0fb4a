/*
 * Tests the lesson, product and news screens, which load their pages from the ServerTest server.
 * start() builds an activity and idles the main looper. pagerWith() waits until a ViewPager's
 * adapter reaches a count, then asserts it. tap() sends a down and up pair at a fractional
 * position, and shared() reads the text from a share chooser. Pages arrive in batches: moving to
 * the last loaded page asks the server for more, and a null answer ends paging with a toast.
 * setServerOnline and setNextAnswer make the server fail or give a chosen answer for a path.
 */
package com.normerix.pregnant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.ServerTest;
import com.normerix.pregnant.domain.DetailBean;
import com.normerix.pregnant.utils.DBOperate;
import com.normerix.pregnant.utils.SettingUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LessonsProductsNewsTest extends ServerTest {

	@Before
	public void freshSettings() {
		// The baby test saves a user type, so the singleton is cleared before each test so that
		// type does not carry over.
		SettingUtils.instance = null;
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Idling runs main-thread work posted during setup before the test looks at the views.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text a share chooser started by the activity sends. */
	static String shared(Activity activity) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	static ViewPager pagerWith(Activity activity, int id, int count) throws InterruptedException {
		ViewPager pager = (ViewPager) activity.findViewById(id);
		// Loading finishes off the test thread, so the count is polled. The assertEquals after
		// await fails with both numbers if the count never arrives.
		await(() -> pager.getAdapter().getCount() == count);
		assertEquals(count, pager.getAdapter().getCount());
		return pager;
	}

	/** A tap at (fx, fy), fractions of the view's size. */
	static void tap(View view, float fx, float fy) {
		// Idling first lets layout finish, so getWidth and getHeight are real sizes. For example,
		// fx 0.75 on a 400-wide view gives x = 300.
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		float x = fx * view.getWidth(), y = fy * view.getHeight();
		// Down and up use the same time and position, so the view sees a tap and not a drag or
		// long press.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void mamaLessonsPageCollectShareAndEnd() throws Exception {
		ClassRoomActivity room = start(ClassRoomActivity.class);
		// The first batch holds three lessons, and page 0's WebView loads the page URL for did 34.
		ViewPager pager = pagerWith(room, R.id.class_viewpager, 3);
		assertEquals("胎教课堂", text(room, R.id.title));
		assertEquals("光照胎教", text(room, R.id.class_room_title));
		String page = BASE + "/home/article/goToAndroidLearnRoom/roleOfMum/0/did/34";
		assertEquals(page, shadowOf((WebView) pager.getChildAt(0)).getLastLoadedUrl());

		// Reaching index 2, the last loaded page, fetches one more lesson, so the count becomes 4.
		pager.setCurrentItem(2);
		pagerWith(room, R.id.class_viewpager, 4);
		assertEquals("和宝宝说说话", text(room, R.id.class_room_title));
		room.findViewById(R.id.collect).performClick();
		// Mother lessons collect under category 6. name_img holds the lesson id 32, and local_url
		// is the goToLearnRoom share URL, not the goToAndroidLearnRoom page URL.
		List<DetailBean> saved = new DBOperate(room).getDataFromCollect(6);
		assertEquals("和宝宝说说话", saved.get(0).getTitle());
		assertEquals("32", saved.get(0).getName_img());
		String share = BASE + "/home/article/goToLearnRoom/roleOfMum/0/did/32?share";
		assertEquals(share, saved.get(0).getLocal_url());
		room.findViewById(R.id.share).performClick();
		assertEquals(share, shared(room));
		room.findViewById(R.id.collect).performClick();
		assertTrue(new DBOperate(room).getDataFromCollect(6).isEmpty());

		// page 3 of four lessons is the body null
		pager.setCurrentItem(3);
		// Reaching page 3 gets a null answer, which shows the last-page toast and leaves the count
		// at 4.
		await(() -> "这是最后一页".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("这是最后一页", ShadowToast.getTextOfLatestToast());
		assertEquals(4, pager.getAdapter().getCount());
		// the pages left behind leave the pager, though a load rebuilt every page
		pager.setCurrentItem(0);
		// ViewPager keeps one page on each side by default, so back at item 0 only pages 0 and 1
		// remain as children.
		assertEquals(2, pager.getChildCount());
	}

	@Test
	public void babyLessonsAreCategory43AndCollectAs7() throws Exception {
		// With the baby user type, the title, the first lesson and the roleOfMum/1 share URL all
		// change, and collect goes to category 7.
		SettingUtils.getInstance(RuntimeEnvironment.getApplication()).saveUserType("baby");
		ClassRoomActivity room = start(ClassRoomActivity.class);
		pagerWith(room, R.id.class_viewpager, 3);
		assertEquals("早教课堂", text(room, R.id.title));
		assertEquals("唱儿歌", text(room, R.id.class_room_title));
		room.findViewById(R.id.collect).performClick();
		assertEquals(BASE + "/home/article/goToLearnRoom/roleOfMum/1/did/44?share",
				new DBOperate(room).getDataFromCollect(7).get(0).getLocal_url());
	}

	@Test
	public void failedFirstLoadShowsTheErrorViewWhoseTapRetries() throws Exception {
		// The finally block turns the server back on even if an assertion fails, so the retries
		// below and later tests see it online. The activities are declared before try so they can
		// still be used after it.
		setServerOnline(false);
		ClassRoomActivity room;
		ProductActivity product;
		NewsActivity news;
		try {
			room = start(ClassRoomActivity.class);
			product = start(ProductActivity.class);
			news = start(NewsActivity.class);
			View error = room.findViewById(R.id.room_error);
			// All three first loads fail, so each screen shows its error view, and news also hides
			// its pager.
			await(() -> error.getVisibility() == View.VISIBLE
					&& product.findViewById(R.id.product_error).getVisibility() == View.VISIBLE
					&& news.findViewById(R.id.error).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, news.findViewById(R.id.news_viewpager).getVisibility());
			assertEquals(View.VISIBLE, error.getVisibility());
			assertEquals(0, ((ViewPager) room.findViewById(R.id.class_viewpager)).getAdapter().getCount());
		} finally {
			setServerOnline(true);
		}
		// Tapping an error view reloads now that the server is back, and the error view hides once
		// the pages arrive.
		room.findViewById(R.id.room_error).performClick();
		pagerWith(room, R.id.class_viewpager, 3);
		assertEquals(View.GONE, room.findViewById(R.id.room_error).getVisibility());
		assertEquals("光照胎教", text(room, R.id.class_room_title));
		product.findViewById(R.id.product_error).performClick();
		pagerWith(product, R.id.product_all_know, 3);
		news.findViewById(R.id.error).performClick();
		pagerWith(news, R.id.news_viewpager, 2);
		assertEquals(View.GONE, news.findViewById(R.id.error).getVisibility());
	}

	@Test
	public void productKnowledgePagesCollectAndShare() throws Exception {
		ProductActivity product = start(ProductActivity.class);
		ViewPager pager = pagerWith(product, R.id.product_all_know, 3);
		assertEquals("孕育产品专区", text(product, R.id.title));
		View first = pager.getChildAt(0);
		assertEquals("婴儿床", ((TextView) first.findViewById(R.id.class_item_title)).getText());
		// Product pages show their content through loadDataWithBaseURL, not through a URL.
		String html = shadowOf((WebView) first.findViewById(R.id.class_item_web)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<p>床栏间距不宜超过六厘米。</p>"));
		pager.setCurrentItem(2);
		pagerWith(product, R.id.product_all_know, 4);
		pager.setCurrentItem(3);
		product.findViewById(R.id.collect).performClick();
		DetailBean saved = new DBOperate(product).getDataFromCollect(8).get(0);
		assertEquals("婴儿推车", saved.getTitle());
		// The saved content holds the video source as a full URL under BASE.
		assertTrue(saved.getContent().contains("<video src=\"" + BASE + "/Uploads/Video/21.mp4\""));
		String share = BASE + "/home/article/goToProducts/did/21?share";
		assertEquals(share, saved.getLocal_url());
		product.findViewById(R.id.share).performClick();
		assertEquals(share, shared(product));
		pager.setCurrentItem(0);
		// As with lessons, only the current page and its neighbour stay in the pager.
		assertEquals(2, pager.getChildCount());
	}

	@Test
	public void anEmptyFirstPageShowsNoPage() throws Exception {
		for (Class<? extends Activity> cls : List.of(ProductActivity.class, ClassRoomActivity.class)) {
			// An empty list answers the title-and-content path. ShadowDialog.reset makes sure the
			// latest dialog is the one this start opens.
			setNextAnswer("/home/article/androidGetTitleAndContent", "[]");
			ShadowDialog.reset();
			start(cls);
			// the load's dialog closes after its answer was handled
			await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void productStoreOpensTheListAndTheListTheDetail() throws Exception {
		ProductActivity product = start(ProductActivity.class);
		pagerWith(product, R.id.product_all_know, 3);
		// The tap falls in the right quarter of the title image, which opens the store panel and
		// hides the footer.
		tap(product.findViewById(R.id.product_title_img), 0.75f, 0.5f);
		View store = product.findViewById(R.id.product_product_store);
		assertEquals(View.VISIBLE, store.getVisibility());
		assertEquals(View.GONE, product.findViewById(R.id.product_footer).getVisibility());
		tap(store, 0.5f, 440f / 1248);
		Intent list = shadowOf(product).getNextStartedActivity();
		assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("尿裤湿巾", list.getStringExtra("title"));
		// The store tap sends the category title and index 3, and the list screen uses that index
		// to pick product_list_3.
		assertEquals(3, list.getIntExtra("index", 0));

		ProductListActivity listActivity = start(ProductListActivity.class, list);
		assertEquals("尿裤湿巾", text(listActivity, R.id.title));
		ImageView picture = (ImageView) listActivity.findViewById(R.id.product_list_img);
		assertEquals(R.drawable.product_list_3, shadowOf(picture.getDrawable()).getCreatedFromResId());
		tap(listActivity.findViewById(R.id.product_list_img), 0.5f, 280f / 922);
		Intent detail = shadowOf(listActivity).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The tapped spot on the list picture opens the detail for product tag "2-2".
		assertEquals("2-2", detail.getStringExtra("product_tag"));
		listActivity.findViewById(R.id.back).performClick();
		assertTrue(listActivity.isFinishing());
	}

	@Test
	public void productDetailShowsProductsTxtAndEntersItsUrl() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
		// Tag "6-5" picks the product's title and its description text.
		ProductDetailActivity detail = start(ProductDetailActivity.class, intent.putExtra("product_tag", "6-5"));
		assertEquals("儿童服饰五号", text(detail, R.id.title));
		assertTrue(text(detail, R.id.product_detail_desc).startsWith("　　儿童服饰五号，"));
		// Enter starts an ACTION_VIEW for the product's URL and leaves the detail screen open;
		// back then finishes it.
		detail.findViewById(R.id.product_detail_enter).performClick();
		Intent view = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/products/6-5", view.getDataString());
		assertFalse(detail.isFinishing());
		detail.findViewById(R.id.back).performClick();
		assertTrue(detail.isFinishing());
	}

	/** Opens the news list (the server's first page of ten, two pager pages) and taps the third headline. */
	static Intent tapThirdHeadline(NewsActivity news) throws InterruptedException {
		ViewPager pager = pagerWith(news, R.id.news_viewpager, 2);
		View page = pager.getChildAt(0);
		((View) page.findViewById(R.id.news_item_text3).getParent()).performClick();
		ShadowActivity.IntentForResult started = shadowOf(news).getNextStartedActivityForResult();
		assertEquals(100, started.requestCode);
		return started.intent;
	}

	@Test
	public void newsListShowsFiveHeadlinesAPageAndOpensTheTappedOne() throws Exception {
		NewsActivity news = start(NewsActivity.class);
		Intent detail = tapThirdHeadline(news);
		assertEquals("孕育新闻", text(news, R.id.title));
		View page = ((ViewPager) news.findViewById(R.id.news_viewpager)).getChildAt(0);
		assertEquals("如何给宝宝洗澡", ((TextView) page.findViewById(R.id.news_item_text1)).getText());
		assertEquals("孕吐怎么办", ((TextView) page.findViewById(R.id.news_item_text5)).getText());
		assertEquals(View.VISIBLE, page.findViewById(R.id.news_item_img5).getVisibility());
		View second = ((ViewPager) news.findViewById(R.id.news_viewpager)).getChildAt(1);
		assertEquals("产检时间表", ((TextView) second.findViewById(R.id.news_item_text1)).getText());
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		// pageNum and indexNum are zero-based: page 0 of the server's results and the third
		// headline.
		assertEquals(0, detail.getIntExtra("pageNum", -1));
		assertEquals(2, detail.getIntExtra("indexNum", -1));
	}

	@Test
	public void newsArticleCollectsSharesLoadsTheNextPageAndReturns() throws Exception {
		NewsActivity news = start(NewsActivity.class);
		Intent intent = tapThirdHeadline(news);
		NewsDetailActivity detail = start(NewsDetailActivity.class, intent);
		// The detail pager holds the ten articles of the server's first page and opens at the
		// tapped index 2.
		ViewPager pager = pagerWith(detail, R.id.news_detail_viewpager, 10);
		assertEquals(2, pager.getCurrentItem());
		detail.findViewById(R.id.collect).performClick();
		// News articles collect under category 9, with the share URL and the picture URL saved in
		// the row.
		DetailBean saved = new DBOperate(detail).getDataFromCollect(9).get(0);
		assertEquals("新生儿睡眠有规律吗", saved.getTitle());
		String share = BASE + "/home/article/goToNewsDetail/did/8";
		assertEquals(share, saved.getLocal_url());
		assertEquals(BASE + "/Uploads/Picture/news/8.png", saved.getUrl_img());
		detail.findViewById(R.id.share).performClick();
		assertEquals(share, shared(detail));

		// the last article asks for the server's page 2, the body null
		pager.setCurrentItem(9);
		// Reaching article 9 asks for more, gets a null answer, shows the toast and keeps the
		// count at 10.
		await(() -> "已经是最后一页了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
		assertEquals(10, pager.getAdapter().getCount());
		ShadowToast.reset();
		// Back finishes the detail with result code 1.
		detail.findViewById(R.id.back).performClick();
		assertTrue(detail.isFinishing());
		assertEquals(1, shadowOf(detail).getResultCode());

		// back in the list, the second page is the last; the server's page 3 is the body null
		shadowOf(news).receiveResult(intent, 1, null);
		ViewPager list = pagerWith(news, R.id.news_viewpager, 2);
		list.setCurrentItem(1);
		await(() -> "已经是最后一页了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getAdapter().getCount());

		// six more headlines make two more pages; the first, left behind, leaves the pager
		setNextAnswer("/home/article/androidGetNews", "[{},{},{},{},{},{}]");
		list.setCurrentItem(0);
		list.setCurrentItem(1);
		pagerWith(news, R.id.news_viewpager, 4);
		list.setCurrentItem(2);
		// At item 2 the pager keeps pages 1, 2 and 3, so page 0 is gone and three children remain.
		assertEquals(3, list.getChildCount());
	}
}
