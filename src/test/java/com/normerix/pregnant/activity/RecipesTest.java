/*
 * Robolectric tests for the recipe screens, with no server. Hotspot pictures lead to grids of
 * recipes. A grid or search cell starts `ShowDetail` with the recipe's title, asset page, picture
 * resource and a list type, 4 for mama and 5 for baby. `ShowDetail` then loads the page, collects
 * it in the favourites database under that type and name, and shares a web address. `start` idles
 * the main looper after setup, so work the screens post is done before the asserts run.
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
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.utils.Constants;
import com.normerix.pregnant.utils.DBOperate;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The expected counts and page numbers match the recipe lists bundled with the app.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipesTest {

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Runs the tasks setup posted to the main thread, such as list filling, before the caller
		// reads the views.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	private static Intent next(Activity activity) {
		// Each call removes the intent it returns, so two calls see two separate starts.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** A tap on the hotspot picture at (x, y) in its 640x545 reference size. */
	private static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Scales from the 640x545 picture to view pixels. For example, x=320 on a 1280-wide view
		// lands at 640. Both down and up are sent, so handlers that need the full press see one.
		float px = x * view.getWidth() / 640, py = y * view.getHeight() / 545;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, px, py, 0));
	}

	/** Clicks a grid or list cell and returns the ShowDetail intent it started. */
	private static Intent clickItem(Activity activity, int listId, String text) {
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
		// Robolectric finds the first adapter item whose view shows the text and clicks it, so the
		// text must be unique enough in that list.
		shadowOf(list).clickFirstItemContainingText(text);
		Intent intent = next(activity);
		assertEquals(ShowDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals(text, intent.getStringExtra("title"));
		return intent;
	}

	@Test
	public void mamaRecipesOpenTheirGridsAndPages() {
		PregnantCookbookActivity book = start(PregnantCookbookActivity.class);
		View areas = book.findViewById(R.id.mama_img);
		// The mama picture has two rows: y=100 opens the pregnancy grid and y=280 the after-birth
		// grid.
		tap(areas, 320, 100);
		Intent yunfu = next(book);
		assertEquals(YunFuActivity.class.getName(), yunfu.getComponent().getClassName());
		tap(areas, 320, 280);
		assertEquals(ChanHouActivity.class.getName(), next(book).getComponent().getClassName());
		book.findViewById(R.id.more).performClick();
		assertEquals(Search_mum.class.getName(), next(book).getComponent().getClassName());

		// Reusing the intent the tap sent opens the grid just as the hotspot would.
		YunFuActivity grid = start(YunFuActivity.class, yunfu);
		assertEquals(31, ((AdapterView<?>) grid.findViewById(R.id.yunfu_gridview)).getCount());
		Intent page = clickItem(grid, R.id.yunfu_gridview, "杂粮饭");
		assertEquals("file:///android_asset/baike/pregnantCookDetail8.html", page.getStringExtra("url"));
		assertEquals(R.drawable.zaliangfan, page.getIntExtra("img_resouse", 0));
		assertEquals(4, page.getIntExtra("type", 0));
		Intent last = clickItem(start(ChanHouActivity.class), R.id.yunfu_gridview, "三文鱼骨豆腐汤");
		// The after-birth grid uses the same pregnantCookDetail page numbering as the pregnancy
		// grid.
		assertEquals("file:///android_asset/baike/pregnantCookDetail53.html", last.getStringExtra("url"));
	}

	@Test
	public void babyRecipesOpenTheFourGridsAndPages() {
		BobyActivity book = start(BobyActivity.class);
		View areas = book.findViewById(R.id.baby_img);
		// Centres of the four quadrants of the 640-wide picture, read left to right, then top to
		// bottom.
		float[][] cells = {{160, 100}, {480, 100}, {160, 300}, {480, 300}};
		Class<?>[] grids = {BoBy_SixActivity.class, BoBy_SevernActivity.class, BoBy_EightActivity.class,
				BoBy_NumberActivity.class};
		for (int i = 0; i < 4; i++) {
			tap(areas, cells[i][0], cells[i][1]);
			assertEquals(grids[i].getName(), next(book).getComponent().getClassName());
		}
		BoBy_EightActivity eight = start(BoBy_EightActivity.class);
		assertEquals(3, ((AdapterView<?>) eight.findViewById(R.id.yunfu_gridview)).getCount());
		Intent page = clickItem(eight, R.id.yunfu_gridview, "蒸蛋饺");
		assertEquals("file:///android_asset/baike/babyCookDetail12.html", page.getStringExtra("url"));
		assertEquals(5, page.getIntExtra("type", 0));
		eight.findViewById(R.id.more).performClick();
		assertEquals(Search_boby.class.getName(), next(eight).getComponent().getClassName());
	}

	/**
	 * The page loads the given asset URL. Collect stores a type-4 row with its picture and turns
	 * the icon pressed. Share sends the site address of the same file with "?share", and back
	 * finishes.
	 */
	@Test
	public void recipePageShowsItsAssetCollectsAndShares() throws Exception {
		Intent page = clickItem(start(YunFuActivity.class), R.id.yunfu_gridview, "杂粮饭");
		ShowDetail detail = start(ShowDetail.class, page);
		WebView web = (WebView) detail.findViewById(R.id.mywebview);
		assertEquals(page.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
		try (InputStream in = detail.getAssets().open("baike/pregnantCookDetail8.html")) {
			// The delimiter \A matches only at input start, so the scanner returns the whole file
			// as one token.
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h1>杂粮饭</h1>"));
		}

		detail.findViewById(R.id.collect).performClick();
		DBOperate db = new DBOperate(detail);
		assertTrue(db.baikeExits(4, "杂粮饭"));
		assertEquals(R.drawable.zaliangfan, db.getDataFromCollect(4).get(0).getResouse_img());
		ImageView icon = (ImageView) detail.findViewById(R.id.collect_img);
		assertEquals(R.drawable.collect_pressed, shadowOf(icon.getDrawable()).getCreatedFromResId());

		detail.findViewById(R.id.share).performClick();
		Intent sent = next(detail).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Constants.BASEURL + "/baike/pregnantCookDetail8.html?share", sent.getStringExtra(Intent.EXTRA_TEXT));
		detail.findViewById(R.id.back).performClick();
		assertTrue(detail.isFinishing());

		// Opened from the favourites, the page shares the address it is given.
		ShowDetail fav = start(ShowDetail.class, new Intent(page).putExtra("shareContent", "http://x/s"));
		assertEquals(R.drawable.collect_pressed, shadowOf(((ImageView) fav.findViewById(R.id.collect_img)).getDrawable()).getCreatedFromResId());
		fav.findViewById(R.id.share).performClick();
		assertEquals("http://x/s", ((Intent) next(fav).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	/** 补铁汤 is both a mama (4) and a baby (5) recipe: each page collects and un-collects only its own. */
	@Test
	public void sameNameInAnotherListKeepsItsOwnFavourite() {
		// The baby version is collected first, as type 5.
		ShowDetail baby = start(ShowDetail.class, clickItem(start(BoBy_NumberActivity.class), R.id.yunfu_gridview, "补铁汤"));
		baby.findViewById(R.id.collect).performClick();
		ShowDetail mama = start(ShowDetail.class, clickItem(start(YunFuActivity.class), R.id.yunfu_gridview, "补铁汤"));
		ImageView icon = (ImageView) mama.findViewById(R.id.collect_img);
		// The mama page shows the normal icon, because its lookup is by type 4 as well as by name.
		assertEquals(R.drawable.collect_normal, shadowOf(icon.getDrawable()).getCreatedFromResId());

		DBOperate db = new DBOperate(mama);
		mama.findViewById(R.id.collect).performClick();
		assertTrue(db.baikeExits(4, "补铁汤"));
		// The second click removes only the type-4 row; the type-5 row from the baby page stays.
		mama.findViewById(R.id.collect).performClick();
		assertFalse(db.baikeExits(4, "补铁汤"));
		assertTrue(db.baikeExits(5, "补铁汤"));
		assertEquals(R.drawable.collect_normal, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void searchFindsNamesInTheGridsListsAndOpensThePage() {
		Search_mum mum = start(Search_mum.class);
		((EditText) mum.findViewById(R.id.search_edittext)).setText("豆腐");
		shadowOf(Looper.getMainLooper()).idle();
		// 锅拓豆腐, 鸡粒豆腐, 汆豆腐丸子, 胡萝卜沙司豆腐卷 (pregnancy); 碎蒸豆腐, 鸡粒豆腐, 三文鱼骨豆腐汤 (after birth)
		assertEquals(7, ((AdapterView<?>) mum.findViewById(R.id.list_result)).getCount());
		// A result from the after-birth list still opens with type 4, as both mama lists share
		// that type.
		Intent page = clickItem(mum, R.id.list_result, "碎蒸豆腐");
		assertEquals("file:///android_asset/baike/pregnantCookDetail32.html", page.getStringExtra("url"));
		assertEquals(R.drawable.suizhengdoufu, page.getIntExtra("img_resouse", 0));
		assertEquals(4, page.getIntExtra("type", 0));

		Search_boby boby = start(Search_boby.class);
		((EditText) boby.findViewById(R.id.search_edittext)).setText("补铁");
		// Only the baby list is searched here, and one name contains "补铁".
		assertEquals(1, ((AdapterView<?>) boby.findViewById(R.id.list_result)).getCount());
		page = clickItem(boby, R.id.list_result, "补铁汤");
		assertEquals("file:///android_asset/baike/babyCookDetail17.html", page.getStringExtra("url"));
		assertEquals(R.drawable.butietang, page.getIntExtra("img_resouse", 0));
		assertEquals(5, page.getIntExtra("type", 0));
	}

	@Test
	public void searchThatMatchesNothingShowsAnEmptyList() {
		Search_boby boby = start(Search_boby.class);
		((EditText) boby.findViewById(R.id.search_edittext)).setText("披萨");
		shadowOf(Looper.getMainLooper()).idle();
		AdapterView<?> list = (AdapterView<?>) boby.findViewById(R.id.list_result);
		// With no match the adapter is empty and the list holds no child views.
		assertEquals(0, list.getCount());
		assertEquals(0, list.getChildCount());
	}
}
