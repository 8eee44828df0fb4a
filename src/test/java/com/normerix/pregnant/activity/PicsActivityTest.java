/*
 * Robolectric tests for the picture pager, its grid and the full-screen viewer, run against the
 * test server from `ServerTest`. Pages arrive after setup, so tests poll with `await` before
 * asserting. The pager holds the server's pictures, or nine bundled ones when there is no network.
 * Collect and like work on the current picture, and reaching the last page fetches more. The grid
 * screen sends a picked position back, and the pager jumps to it. One test takes the server down
 * and must bring it back in `finally`, so later tests still reach it.
 */
package com.normerix.pregnant.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.ServerTest;
import com.normerix.pregnant.utils.Constants;
import com.normerix.pregnant.utils.DBOperate;
import com.normerix.pregnant.utils.PublicType;
import com.normerix.pregnant.utils.SettingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PicsActivityTest extends ServerTest {
    /**
     * Application context, shared for opening the database and settings the activity writes.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private PicsActivity openPics() throws Exception {
        PicsActivity pics = Robolectric.buildActivity(PicsActivity.class, new Intent(app, PicsActivity.class)).setup().get();
        // The list is fetched after setup, so without this wait the adapter can still be empty.
        await(() -> pager(pics).getAdapter().getCount() > 0);
        return pics;
    }

    private static ViewPager pager(Activity a) {
        return (ViewPager) a.findViewById(R.id.pics_viewpager);
    }

    private static String likes(Activity a) {
        return ((TextView) a.findViewById(R.id.pics_like_num)).getText().toString();
    }

    /**
     * The server's first batch holds three pictures. Clicking a page opens `ImageShower` with its
     * address, collect toggles a database row, and share wraps the address in a chooser.
     */
    @Test
    public void onlinePagesCollectShareAndShowFullScreen() throws Exception {
        PicsActivity pics = openPics();
        ViewPager pager = pager(pics);
        assertEquals(3, pager.getAdapter().getCount());
        await(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        assertTrue(((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        // Address of the first picture the test server lists; the collect, share and like checks
        // all key on it.
        String path = BASE + "/Uploads/Picture/meng/baby1.jpg";
        pager.getChildAt(0).performClick();
        Intent shown = shadowOf(pics).getNextStartedActivity();
        assertEquals(ImageShower.class.getName(), shown.getComponent().getClassName());
        assertEquals(path, shown.getStringExtra("imgurl"));

        pics.findViewById(R.id.pics_collect).performClick();
        assertTrue(new DBOperate(app).isExitsByImage(PublicType.type_mengtujijin, path));
        // A second click on collect removes the row the first added, so collect is a toggle on the
        // current picture.
        pics.findViewById(R.id.pics_collect).performClick();
        assertFalse(new DBOperate(app).isExitsByImage(PublicType.type_mengtujijin, path));

        pics.findViewById(R.id.pics_share).performClick();
        Intent chooser = shadowOf(pics).getNextStartedActivity();
        // The chooser carries the real share intent in `EXTRA_INTENT`, and the picture address is
        // its text.
        assertEquals(path, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        pager.setCurrentItem(2);
        // Moving to index 2, the last of three, makes the pager ask for more, and the count grows
        // from 3 to 4.
        await(() -> pager.getAdapter().getCount() == 4);
        assertEquals(4, pager.getAdapter().getCount());
    }

    @Test
    public void aLikeCountsOnceAPicture() throws Exception {
        PicsActivity pics = openPics();
        int before = Integer.parseInt(likes(pics));
        pics.findViewById(R.id.pics_like_btn).performClick();
        // The label changes only after the server answers, hence the wait before checking before +
        // 1.
        await(() -> !likes(pics).equals(String.valueOf(before)));
        assertEquals(String.valueOf(before + 1), likes(pics));
        assertTrue(SettingUtils.getInstance(app).isLiked(BASE + "/Uploads/Picture/meng/baby1.jpg"));

        // The second like is refused locally from the `isLiked` record: a toast shows and the
        // count stays at before + 1.
        pics.findViewById(R.id.pics_like_btn).performClick();
        assertEquals("不能重复点赞哟~", ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(before + 1), likes(pics));
    }

    @Test
    public void offlineShowsTheNineBundledPictures() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the activity take its offline path from the start, without
        // calling the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        PicsActivity pics = Robolectric.buildActivity(PicsActivity.class, new Intent(app, PicsActivity.class)).setup().get();
        ViewPager pager = pager(pics);
        assertEquals(9, pager.getAdapter().getCount());
        for (int i = 1; i <= 9; i++) {
            // The bundled pictures are written to the cache dir as 1.jpg to 9.jpg, and those files
            // back the pages.
            assertTrue(new File(Constants.CACHEDIR, i + ".jpg").exists());
        }
        ImageView first = (ImageView) pager.getChildAt(0);
        // Decoding is asynchronous; width 16 is the size of the bundled first picture.
        await(() -> ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth() == 16);
        assertEquals(16, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());

        first.performClick();
        // Offline pages pass a local file as `photoPath`, where online pages pass `imgurl`.
        assertEquals(Constants.CACHEDIR + "/1.jpg", shadowOf(pics).getNextStartedActivity().getStringExtra("photoPath"));
    }

    /**
     * "More" opens the grid with the same three pictures. A drag up on the grid loads a fourth,
     * and picking cell 3 returns result 100, which moves the pager to page 3.
     */
    @Test
    public void gridLoadsMoreReturnsThePictureAndOpensUpload() throws Exception {
        PicsActivity pics = openPics();
        pics.findViewById(R.id.more).performClick();
        Intent open = shadowOf(pics).getNextStartedActivity();
        PicsDetailActivity grid = Robolectric.buildActivity(PicsDetailActivity.class, open).setup().get();
        GridView view = (GridView) grid.findViewById(R.id.more_grid);
        assertEquals(3, view.getAdapter().getCount());

        long t = SystemClock.uptimeMillis();
        // Down at y=300, a move to y=100, then release: an upward drag of 200 pixels that asks for
        // the next batch.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
        }
        await(() -> view.getAdapter().getCount() == 4);
        assertEquals(4, view.getAdapter().getCount());

        grid.findViewById(R.id.more).performClick();
        assertEquals(UploadActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());

        // Only the position matters here, so the clicked view is null.
        view.performItemClick(null, 3, 3);
        assertEquals(100, shadowOf(grid).getResultCode());
        // This feeds the grid's result back into the pager screen as if the grid had been opened
        // for a result with `open`.
        shadowOf(pics).receiveResult(open, 100, shadowOf(grid).getResultIntent());
        assertEquals(3, pager(pics).getCurrentItem());
        // a page back, the page left behind leaves the pager, though the return rebuilt every page
        pager(pics).setCurrentItem(2, false);
        assertEquals(3, pager(pics).getChildCount());
    }

    @Test
    public void collectAndLikeBeforeAnyPictureDoNothing() throws Exception {
        // With the server down, the first request fails with the "请求失败" toast and no pictures
        // load.
        setServerOnline(false);
        PicsActivity pics;
        try {
            pics = Robolectric.buildActivity(PicsActivity.class, new Intent(app, PicsActivity.class)).setup().get();
            await(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored even when the wait fails, so the rest of the suite has a live server.
            setServerOnline(true);
        }
        pics.findViewById(R.id.pics_collect).performClick();
        pics.findViewById(R.id.pics_like_btn).performClick();
        // With no picture loaded, neither click raises a newer toast, so the failure message is
        // still the latest.
        assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * `ImageShower` decodes the file named by `photoPath`, and any touch-down finishes it.
     */
    @Test
    public void fullScreenShowsTheGivenFileAndATouchCloses() throws Exception {
        File photo = new File(Constants.CACHEDIR, "shown.jpg");
        photo.getParentFile().mkdirs();
        // A bundled asset is copied into the cache so the viewer reads a real file path.
        try (InputStream in = app.getAssets().open("images/2.jpg")) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Intent intent = new Intent(app, ImageShower.class).putExtra("photoPath", photo.getPath());
        ImageShower shower = Robolectric.buildActivity(ImageShower.class, intent).setup().get();
        ImageView img = (ImageView) shower.findViewById(R.id.img);
        await(() -> img.getDrawable() != null);
        assertTrue(img.getDrawable() instanceof BitmapDrawable);

        long now = SystemClock.uptimeMillis();
        shower.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(shower.isFinishing());
    }
}
