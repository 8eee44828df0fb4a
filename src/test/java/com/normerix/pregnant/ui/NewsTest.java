/*
 * Robolectric tests for the news screens, run against the server replacement inherited from
 * ServerTest, with RealTabs shadows so that MainActivity hosts real tab child activities. Helpers
 * open an activity with string extras, wait for a list to fill past its pull header, and drag it
 * by 200 dp to page forward or reload. started() takes the next intent launched anywhere in the
 * application. The tests cover the split of page 1 between banner and list, paging to an empty
 * page, switching between the latest and hot lists, a failed request's toast, and the article
 * page's collect and share actions.
 */
package com.normerix.pregnant.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.RealTabs;
import com.normerix.pregnant.ServerTest;
import com.normerix.pregnant.activity.MainActivity;
import com.normerix.pregnant.core.SystemEngine;
import com.normerix.pregnant.domain.DetailBean;
import com.normerix.pregnant.model.InfoModel;
import com.normerix.pregnant.utils.Constants;
import com.normerix.pregnant.utils.DBOperate;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news tab, the plain news list and the article page, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp", shadows = {RealTabs.RealActivityGroup.class, RealTabs.RealTabActivity.class,
        RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.ChildActivities.class})
public class NewsTest extends ServerTest {

    static Intent started() {
        // Reads from the application shadow, so intents started by tab children are seen too; each
        // call removes the intent it returns.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Extras come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the missing value.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The list once the server's rows (past its pull header) are in it and laid out. */
    static ListView loaded(Activity activity, int id) throws Exception {
        ListView list = activity.findViewById(id);
        // A count of 1 is the pull header alone, so more than 1 means server rows have arrived.
        // The idle then runs pending layout before rows are read or dragged.
        await(() -> list.getCount() > 1);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static String title(ListView list, int position) {
        // Positions include the header at 0, so position 1 is the first server row.
        return ((InfoModel) list.getItemAtPosition(position)).getTitle();
    }

    /** Drags a list whose rows are all in sight down from its top or up from its bottom. */
    private static void pull(ListView list, boolean up) {
        long t = SystemClock.uptimeMillis();
        // Starts mid-list and moves 200 dp, scaled by density so the drag covers the same distance
        // on any screen. Up (negative dy) pages forward and down reloads page 1.
        float y = list.getHeight() / 2f, dy = (up ? -200 : 200) * list.getResources().getDisplayMetrics().density;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // The events are spread over 99 ms, so the move and the release carry real time between
        // them instead of sharing one timestamp.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 99, MotionEvent.ACTION_UP, 10, y + dy, 0));
    }

    @Test
    public void newsTabShowsBannerAndLatestAndOpensArticles() throws Exception {
        // getCurrentActivity is the tab child that holds the news views, not MainActivity itself.
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get().getCurrentActivity();
        ListView latest = loaded(home, R.id.mz_list_latest);
        // page 1 is the six newest: four go to the banner, the other two to the list
        ViewPager banner = home.findViewById(R.id.view_pager_news);
        assertEquals(4, banner.getAdapter().getCount());
        // Three is the header plus the two page-1 items not taken by the banner.
        assertEquals(3, latest.getCount());
        assertEquals("孕吐怎么办", title(latest, 1));

        shadowOf(latest).performItemClick(1);
        Intent article = started();
        assertEquals(NewsIIDetailActivity.class.getName(), article.getComponent().getClassName());
        // The list row passes its server id and title as extras to the article page.
        assertEquals("6", article.getStringExtra("id"));
        assertEquals("孕吐怎么办", article.getStringExtra("newsTitle"));
        banner.getChildAt(0).findViewById(R.id.mz_item_img).performClick();
        assertEquals("10", started().getStringExtra("id"));
    }

    @Test
    public void latestPagesToTheEndAndReloads() throws Exception {
        ListView latest = loaded(open(NewsHomeActivity_.class), R.id.mz_list_latest);
        pull(latest, true);
        await(() -> latest.getCount() > 3);
        // Page 2 adds four rows: 3 + 4 = 7.
        assertEquals(7, latest.getCount());
        assertEquals("孕早期要注意的五件事", title(latest, 6));
        // Lets the list settle from the previous drag, so the next one is handled as a fresh pull.
        shadowOf(Looper.getMainLooper()).idle();
        // page 3 is empty: a toast, and the list stays
        pull(latest, true);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已是最后一页！", ShadowToast.getTextOfLatestToast());
        assertEquals(7, latest.getCount());
        // Dragging down reloads page 1 and drops page 2's rows.
        pull(latest, false);
        await(() -> latest.getCount() == 3);
        assertEquals("孕吐怎么办", title(latest, 1));
    }

    /** Each tab click shows that list from page 1 again, whatever page it was pulled to. */
    @Test
    public void latestAndHotSwitchBothWays() throws Exception {
        Activity home = open(NewsHomeActivity_.class);
        ListView latest = loaded(home, R.id.mz_list_latest);
        pull(latest, true);
        await(() -> latest.getCount() == 7);
        home.findViewById(R.id.btn_news_hot).performClick();
        ListView hot = loaded(home, R.id.mz_list_hot);
        // The hot tab hides both the latest list and the banner above it.
        assertEquals(View.GONE, home.findViewById(R.id.layout_latest).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.layout_view_paper).getVisibility());
        assertEquals("产检时间表", title(hot, 1));
        shadowOf(hot).performItemClick(2);
        assertEquals("孕期补钙怎么补", started().getStringExtra("newsTitle"));
        // Kept to show that returning to hot resets it to this page-1 count after it was paged
        // past.
        int hotPage1 = hot.getCount();
        pull(hot, true);
        await(() -> hot.getCount() > hotPage1);

        home.findViewById(R.id.btn_news_latest).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_latest).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.layout_hot).getVisibility());
        // Waits for the reload to move the count away from the paged 7, then checks that it is
        // page 1's 3.
        await(() -> latest.getCount() != 7);
        assertEquals(3, latest.getCount());
        home.findViewById(R.id.btn_news_hot).performClick();
        await(() -> hot.getCount() <= hotPage1);
        assertEquals(hotPage1, hot.getCount());
    }

    @Test
    public void failedRequestToastsItsReason() throws Exception {
        ListView latest = loaded(open(NewsHomeActivity_.class), R.id.mz_list_latest);
        setServerOnline(false);
        // finally brings the server back even when the wait fails, so later tests are not left
        // offline.
        try {
            pull(latest, false);
            await(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            setServerOnline(true);
        }
        assertEquals("网络连接失败，请检查网络！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newsListOpensArticleWithItsTitle() throws Exception {
        ListView list = loaded(open(NewsIIActivity_.class), R.id.mz_list);
        assertEquals(7, list.getCount());
        shadowOf(list).performItemClick(1);
        Intent article = started();
        assertEquals("10", article.getStringExtra("id"));
        assertEquals("如何给宝宝洗澡", article.getStringExtra("newsTitle"));
    }

    @Test
    public void articleCollectsOnceAndShares() throws Exception {
        // the server takes collects from a signed-in user only
        String uid = "news-" + System.nanoTime();
        // A uid unique to each run means the server sees a new user every time.
        answer(l -> SystemEngine.getInstance().submitThirdAccountData(RuntimeEnvironment.getApplication(),
                "SinaWeibo", uid, "小红", "", l));
        Activity page = open(NewsIIDetailActivity.class, "id", "2", "title", "孕育新闻",
                "newsTitle", "孕期补钙怎么补");
        String url = Constants.BASE_NEWS_DETAIL_URL + "2";
        // The WebView loads the detail URL built from the id extra; the title extras are not part
        // of it.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());

        ImageButton collect = page.findViewById(R.id.btn_collect);
        assertEquals(View.GONE, page.findViewById(R.id.collect).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.share).getVisibility());
        collect.performClick();
        await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The button swaps to the marked icon once the server accepts the collect.
        assertEquals(R.drawable.mz_icon_mark_s, shadowOf(collect.getDrawable()).getCreatedFromResId());
        collect.performClick();
        // A second click is refused with a toast at once, with no wait.
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        // Exactly one local row, holding the newsTitle extra, shows that the refused click stored
        // nothing.
        List<DetailBean> rows = new DBOperate(page).getDataFromCollect(9);
        assertEquals(1, rows.size());
        assertEquals("孕期补钙怎么补", rows.get(0).getTitle());

        page.findViewById(R.id.btn_share).performClick();
        // The started intent wraps the send intent in EXTRA_INTENT; its text is the title, two
        // spaces, then the article URL.
        assertEquals("孕期补钙怎么补  " + url, ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT));
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }
}
