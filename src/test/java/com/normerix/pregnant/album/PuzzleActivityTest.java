/*
 * Exercises the collage screen. PuzzleActivity_ is opened with file paths, each path becomes a
 * SingleTouchView in the frame layout over a background image, and the tests then edit, save,
 * reselect photos, add text and swap the background. The photos are solid-colour PNGs written to
 * the cache directory, so drawn pixels can be checked by colour, and near absorbs the loss from
 * reduced colour depth. The Media provider feeds the image selector from a static path array that
 * each test sets before registering it under MediaStore.AUTHORITY. Native graphics mode makes the
 * bitmaps hold real pixels.
 */
package com.normerix.pregnant.album;

import static com.normerix.pregnant.ServerTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.normerix.pregnant.DataApplication;
import com.normerix.pregnant.R;
import com.normerix.pregnant.album.view.SingleTouchView;
import com.normerix.pregnant.ui.TemplateActivity;
import com.normerix.pregnant.ui.TemplateNextActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleActivityTest {

	/** The device's pictures, as the MediaStore lists them. */
	public static class Media extends ContentProvider {
		/**
		 * Static so that a test can fill it before Robolectric creates the provider. The empty
		 * default yields an empty cursor.
		 */
		static String[] paths = {};

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// The cursor has only the DATA column, with one row per path in array order, and the
			// selector grid shows the rows in that order.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : paths) cursor.addRow(new Object[] { path });
			return cursor;
		}
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * The Robolectric application, used for the cache directory and for broadcasts, and cast to
	 * DataApplication in the text test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	// a: red 120x90, b: blue 60x40, c: green 80x80 (all centred, so a's corners lie outside b)
	private final String a = photo("a", 120, 90, Color.RED), b = photo("b", 60, 40, Color.BLUE),
			c = photo("c", 80, 80, Color.GREEN);

	/**
	 * Writes a solid w×h PNG named after name and returns its absolute path, which is the form the
	 * select_result extra carries. IO errors are rethrown unchecked so that field initialisers can
	 * call this method.
	 */
	private String photo(String name, int w, int h, int color) {
		File f = new File(app.getCacheDir(), name + ".png");
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return f.getAbsolutePath();
	}

	private PuzzleActivity open(String... paths) throws Exception {
		// The paths travel in the select_result extra as an ArrayList; with no paths the screen
		// opens with only its background.
		Intent intent = new Intent(app, PuzzleActivity_.class)
				.putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(paths)));
		PuzzleActivity puzzle = Robolectric.buildActivity(PuzzleActivity_.class, intent).setup().get();
		// Overlays and background load asynchronously. The wait ends when every path has an
		// overlay and pixel (5,5) of the background is non-zero, because bgPixel returns 0 while
		// the drawable is not yet a bitmap.
		await(() -> overlays(puzzle).size() == paths.length && bgPixel(puzzle) != 0);
		return puzzle;
	}

	/**
	 * Collects the SingleTouchView children of the frame in child order and skips any other child
	 * views.
	 */
	private static List<SingleTouchView> overlays(Activity puzzle) {
		ViewGroup frame = puzzle.findViewById(R.id.framlayout);
		List<SingleTouchView> list = new ArrayList<SingleTouchView>();
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof SingleTouchView) list.add((SingleTouchView) frame.getChildAt(i));
		}
		return list;
	}

	/**
	 * Returns the file paths in overlay order; a text overlay contributes null.
	 */
	private static List<String> paths(Activity puzzle) {
		List<String> list = new ArrayList<String>();
		for (SingleTouchView v : overlays(puzzle)) list.add(v.getFilePath());
		return list;
	}

	/**
	 * Samples pixel (5,5) of the background bitmap, or returns 0 when the drawable is not a
	 * BitmapDrawable yet.
	 */
	private static int bgPixel(Activity puzzle) {
		ImageView bg = puzzle.findViewById(R.id.iv_bg);
		return bg.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) bg.getDrawable()).getBitmap().getPixel(5, 5) : 0;
	}

	/** Colours match within the loss of the app's RGB_565 pictures. */
	private static boolean near(int c1, int c2) {
		// Each channel must differ by less than 9. RGB_565 keeps 5 bits for red and blue and 6 for
		// green, so a stored channel moves in steps of 8 or 4 and can be off by up to 7.
		return Math.abs(Color.red(c1) - Color.red(c2)) < 9 && Math.abs(Color.green(c1) - Color.green(c2)) < 9
				&& Math.abs(Color.blue(c1) - Color.blue(c2)) < 9;
	}

	/**
	 * Sends DOWN and then UP 50 ms later at the same point, dispatched straight to the view.
	 */
	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Presses at x=10 at the view's vertical middle, moves by dy and lifts at the moved point; a
	 * negative dy drags upwards.
	 */
	private static void drag(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 99, MotionEvent.ACTION_UP, 10, y + dy, 0));
	}

	/**
	 * Clicks the first view in the window whose text contains the given text, and throws
	 * IndexOutOfBoundsException if there is none.
	 */
	private static void click(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	private static void clickItem(Activity activity, int grid, int index) {
		GridView view = activity.findViewById(grid);
		// Uses the laid-out child at index as the clicked view, so the item must be on screen;
		// index also serves as the row id.
		view.performItemClick(view.getChildAt(index), index, index);
	}

	@Test
	public void collageShowsPhotosOnTheBackgroundAndSaves() throws Exception {
		PuzzleActivity puzzle = open(a);
		// With only one overlay added, the background still shows its default picture, which is
		// sampled at (5,5) and compared against #FFE4EC.
		assertTrue(near(Color.parseColor("#FFE4EC"), bgPixel(puzzle)));
		SingleTouchView overlay = overlays(puzzle).get(0);
		assertEquals(a, overlay.getFilePath());
		// editing shows the red delete handle at the top-left corner; a tap on the background hides it
		float left = overlay.getWidth() / 2f - 60, top = overlay.getHeight() / 2f - 45;
		// Photo a is 120x90 and centred, so its top-left corner sits 60 left of and 45 above the
		// overlay's centre. The sample is taken 8 px left of that corner: it is red while the
		// overlay is being edited and transparent (0) after the background tap.
		assertEquals(Color.RED, drawn(overlay).getPixel((int) left - 8, (int) top));
		tap(puzzle.findViewById(R.id.framlayout), 2, 2);
		assertEquals(0, drawn(overlay).getPixel((int) left - 8, (int) top));

		puzzle.findViewById(R.id.btn_save).performClick();
		// The save ends by finishing the activity once the background write is done, so the test
		// waits for isFinishing.
		await(puzzle::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The first broadcast carries the saved file in filePath. The file must start with the PNG
		// signature, and its centre pixel must be a's red.
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.normerix.save", sent.getAction());
		byte[] png = Files.readAllBytes(new File(sent.getStringExtra("filePath")).toPath());
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));
		Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(Color.RED, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
	}

	/** The saved picture is the frame as it stood when 保存 was pressed, however late the writer runs. */
	@Test
	public void saveKeepsTheFrameOfThePress() throws Exception {
		PuzzleActivity puzzle = open(a);
		// Runnables given to BackgroundExecutor are only queued in writer, so the save click
		// returns while its write is held back.
		List<Runnable> writer = new ArrayList<Runnable>();
		BackgroundExecutor.setExecutor(writer::add);
		try {
			puzzle.findViewById(R.id.btn_save).performClick();
		} finally {
			// Restores the default executor even if the click throws, so later work runs as usual.
			BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
		}
		((ViewGroup) puzzle.findViewById(R.id.framlayout)).removeView(overlays(puzzle).get(0));
		// Runs the held writer on its own thread and joins it, so the write happens off the main
		// thread.
		Thread worker = new Thread(writer.get(0));
		worker.start();
		worker.join();
		await(puzzle::isFinishing);
		Bitmap picture = BitmapFactory.decodeFile(shadowOf(app).getBroadcastIntents().get(0).getStringExtra("filePath"));
		assertEquals(Color.RED, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
	}

	/**
	 * Renders the view into a new ARGB bitmap of its size; the view must already be laid out,
	 * because createBitmap rejects a zero width or height.
	 */
	private static Bitmap drawn(View v) {
		Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bm));
		return bm;
	}

	@Test
	public void photosAgainKeepsTheChosenOnesOnly() throws Exception {
		// The provider lists c, b, a in that order while a and b are open, so selector rows 1 (b)
		// and 2 (a) start checked and row 0 (c) does not.
		Media.paths = new String[] { c, b, a };
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		PuzzleActivity puzzle = open(a, b);
		click(puzzle, "照片");
		IntentForResult next = shadowOf(puzzle).getNextStartedActivityForResult();
		assertEquals(8449, next.requestCode);
		assertEquals(9, next.intent.getIntExtra("max_select_count", 0));
		Activity selector = Robolectric.buildActivity(MultiImageSelectorActivity.class, next.intent).setup().get();
		GridView grid = selector.findViewById(R.id.selector_grid);
		for (int i = 0; i < 3; i++) {
			assertEquals(i > 0, ((CheckBox) grid.getChildAt(i).findViewById(R.id.selector_check)).isChecked());
		}
		// Unchecking a at row 2 and then checking c at row 0 gives [b, c]: the kept default stays
		// first and the new pick is appended.
		clickItem(selector, R.id.selector_grid, 2);
		clickItem(selector, R.id.selector_grid, 0);
		selector.findViewById(R.id.selector_commit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		Intent chosen = shadowOf(selector).getResultIntent();
		assertEquals(Arrays.asList(b, c), chosen.getStringArrayListExtra("select_result"));

		// Feeding the result back must drop a's overlay and add c's while keeping b's.
		shadowOf(puzzle).receiveResult(next.intent, Activity.RESULT_OK, chosen);
		await(() -> overlays(puzzle).size() == 2 && paths(puzzle).contains(c));
		assertEquals(Arrays.asList(b, c), paths(puzzle));
	}

	@Test
	public void selectorStopsAtItsLimit() {
		// Rows are a, b, c and b and a are preset at a limit of 2, so the click on c at row 2 is
		// refused and the result keeps the defaults in their given order [b, a].
		Media.paths = new String[] { a, b, c };
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		Intent intent = new Intent(app, MultiImageSelectorActivity.class).putExtra("max_select_count", 2)
				.putStringArrayListExtra("default_list", new ArrayList<String>(Arrays.asList(b, a)));
		Activity selector = Robolectric.buildActivity(MultiImageSelectorActivity.class, intent).setup().get();
		clickItem(selector, R.id.selector_grid, 2);
		assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
		selector.findViewById(R.id.selector_commit).performClick();
		assertEquals(Arrays.asList(b, a), shadowOf(selector).getResultIntent().getStringArrayListExtra("select_result"));
	}

	@Test
	public void deleteHandleRemovesOnlyAnOverlayBeingEdited() throws Exception {
		PuzzleActivity puzzle = open(a, b);
		View frame = puzzle.findViewById(R.id.framlayout);
		float left = frame.getWidth() / 2f - 60, top = frame.getHeight() / 2f - 45;
		// The background tap ends editing, so the following tap on a's corner only selects a, and
		// both overlays remain.
		tap(frame, 2, 2);
		// a's top-left corner lies 60 and 45 from the shared centre, while b (60x40) reaches only
		// 30 and 20 from it, so this point is on a alone.
		tap(frame, left, top);
		assertEquals(2, overlays(puzzle).size());
		tap(frame, left + 10, top + 40); // on a, beside b: edits a again
		// a is now being edited, so the same corner tap hits its delete handle and leaves only b.
		tap(frame, left, top);
		assertEquals(Arrays.asList(b), paths(puzzle));

		// The reopened selector is preset from the overlays still present, so a deleted photo no
		// longer appears in default_list.
		click(puzzle, "照片");
		Intent next = shadowOf(puzzle).getNextStartedActivityForResult().intent;
		assertEquals(Arrays.asList(b), next.getStringArrayListExtra("default_list"));
	}

	@Test
	public void textComesBackAsAnOverlay() throws Exception {
		// Opened with no photos, so the wait in open covers only the background.
		PuzzleActivity puzzle = open();
		click(puzzle, "文字");
		IntentForResult next = shadowOf(puzzle).getNextStartedActivityForResult();
		assertEquals(TextActivity_.class.getName(), next.intent.getComponent().getClassName());
		TextActivity text = Robolectric.buildActivity(TextActivity_.class, next.intent).setup().get();
		// Empty text is refused with a toast, and the editor stays open.
		text.findViewById(R.id.btn_ok).performClick();
		assertEquals("您还没有输入文字哦", ShadowToast.getTextOfLatestToast());
		assertFalse(text.isFinishing());

		EditText content = text.findViewById(R.id.content_tv);
		content.setText("宝宝");
		text.findViewById(R.id.ibtn_add_font).performClick();
		// Idling the main looper runs the posted work of the font button before the panel's
		// visibility is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, text.findViewById(R.id.ll_color_and_typeface).getVisibility());
		View colors = text.findViewById(R.id.color);
		drag(colors, -colors.getHeight() / 5f - 1); // one row on: item 5
		assertEquals(Color.parseColor("#74DB47"), content.getCurrentTextColor());
		View fonts = text.findViewById(R.id.texttype);
		Typeface before = content.getTypeface();
		drag(fonts, -fonts.getHeight() / 5f - 1);
		// Only identity is checked: scrolling the font wheel must set a different Typeface object
		// on the text field.
		assertNotSame(before, content.getTypeface());
		text.findViewById(R.id.btn_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
		// The editor hands its rendered text to the application's mBitmap, and that bitmap must
		// contain at least one pixel of exactly the chosen colour.
		Bitmap written = ((DataApplication) app).mBitmap;
		assertTrue(countOf(written, Color.parseColor("#74DB47")) > 0);

		// The result comes back with no data intent, and the overlay it creates has no file path.
		shadowOf(puzzle).receiveResult(next.intent, Activity.RESULT_OK, null);
		assertEquals(1, overlays(puzzle).size());
		assertNull(overlays(puzzle).get(0).getFilePath());
	}

	/**
	 * Counts exact ARGB matches over every pixel, so blended edge pixels of the text are not
	 * counted.
	 */
	private static int countOf(Bitmap bm, int color) {
		int n = 0;
		for (int x = 0; x < bm.getWidth(); x++)
			for (int y = 0; y < bm.getHeight(); y++)
				if (bm.getPixel(x, y) == color) n++;
		return n;
	}

	@Test
	public void chosenBackgroundReplacesTheOld() throws Exception {
		PuzzleActivity puzzle = open();
		click(puzzle, "背景");
		IntentForResult next = shadowOf(puzzle).getNextStartedActivityForResult();
		assertEquals(TemplateNextActivity.class.getName(), next.intent.getComponent().getClassName());
		Activity templates = Robolectric.buildActivity(TemplateNextActivity.class, next.intent).setup().get();
		// The third template is picked, and its result path must equal
		// TemplateActivity.tempPath[2].
		clickItem(templates, R.id.template_grid, 2);
		Intent chosen = shadowOf(templates).getResultIntent();
		assertEquals(TemplateActivity.tempPath[2], chosen.getStringExtra("path"));

		// The template screen's own result code and intent are passed back unchanged.
		shadowOf(puzzle).receiveResult(next.intent, shadowOf(templates).getResultCode(), chosen);
		// Waits until the background reloads and its sample pixel matches the template's colour.
		await(() -> near(Color.parseColor("#E8F5E9"), bgPixel(puzzle)));
		assertTrue(near(Color.parseColor("#E8F5E9"), bgPixel(puzzle)));
		// the text editor opens on the chosen background
		click(puzzle, "文字");
		// The text editor receives the chosen template's index as position.
		assertEquals(2, shadowOf(puzzle).getNextStartedActivityForResult().intent.getIntExtra("position", 0));
		// The date control finishes the collage screen.
		puzzle.findViewById(R.id.date).performClick();
		assertTrue(puzzle.isFinishing());
	}
}
