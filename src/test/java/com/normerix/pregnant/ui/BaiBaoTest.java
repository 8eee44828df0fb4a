/*
 * Walks the 百宝箱 feature from the main tab to the answer page. The main screen's second tab lists
 * six stages, and a stage opens BaiBaoCategoryActivity_, whose list expands top rows into level-2
 * rows and those into level-3 rows. A leaf opens BaiBaoQuestionListActivity_, and a question opens
 * BaiBaoQuestionDetailActivity, where the answer is collected into the local database and shared.
 * The tall h1000dp screen keeps the rows read through getChildAt laid out.
 */
package com.normerix.pregnant.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.RealTabs;
import com.normerix.pregnant.ServerTest;
import com.normerix.pregnant.activity.MainActivity;
import com.normerix.pregnant.domain.DetailBean;
import com.normerix.pregnant.model.BaiBaoModel;
import com.normerix.pregnant.utils.Constants;
import com.normerix.pregnant.utils.DBOperate;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.normerix.pregnant.ui.NewsTest.loaded;
import static com.normerix.pregnant.ui.NewsTest.open;
import static com.normerix.pregnant.ui.NewsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 百宝箱 tab: stages, category tree, questions and the answer page, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp", shadows = {RealTabs.RealActivityGroup.class, RealTabs.RealTabActivity.class,
        RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.ChildActivities.class})
public class BaiBaoTest extends ServerTest {

    // Reads the category id of any visible row, including the sub-rows that expanding inserts.
    private static String id(ListView list, int position) {
        return ((BaiBaoModel) list.getItemAtPosition(position)).getID();
    }

    @Test
    public void baiBaoTabOpensAStage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab index 1 is the 百宝箱 tab; its list lives in the tab's current child activity.
        main.getTabWidget().getChildTabViewAt(1).performClick();
        ListView list = loaded(main.getCurrentActivity(), R.id.mz_list);
        assertEquals(6, list.getCount());
        // The click goes to the inner baibao_item view of row 2 rather than to the row, and that
        // row opens stage 602.
        list.getChildAt(2).findViewById(R.id.baibao_item).performClick();
        Intent category = started();
        assertEquals(BaiBaoCategoryActivity_.class.getName(), category.getComponent().getClassName());
        assertEquals("602", category.getStringExtra("categoryID"));
        assertEquals("妊娠期", category.getStringExtra("categoryName"));
    }

    @Test
    public void categoryTreeExpandsCollapsesAndOpensLeaves() throws Exception {
        Activity tree = open(BaiBaoCategoryActivity_.class, "categoryID", "601", "categoryName", "备孕期");
        assertEquals("备孕期", ((TextView) tree.findViewById(R.id.tv_title)).getText().toString());
        ListView list = loaded(tree, R.id.mz_list);
        assertEquals(6, list.getCount());
        // the icon is the level-list's drawable for the category id
        ImageView icon = list.getChildAt(1).findViewById(R.id.mz_item_img);
        // getCurrent() unwraps the level-list to the drawable chosen for the row, which is
        // compared by resource id.
        assertEquals(R.drawable.mz_baibao_6010, shadowOf(icon.getDrawable().getCurrent()).getCreatedFromResId());

        // Expanding top row 1 inserts its two level-2 rows right after it: the count goes from 6
        // to 8, with 60101 at position 2.
        shadowOf(list).performItemClick(1);
        assertEquals(8, list.getCount());
        assertEquals("60101", id(list, 2));
        assertTrue(list.getAdapter().getView(2, null, list) instanceof BaiBaoCategorySubItem);
        // Expanding 60101 inserts its level-3 row 601011 at position 3, drawn by a different item
        // view class.
        shadowOf(list).performItemClick(2);
        assertEquals("601011", id(list, 3));
        assertTrue(list.getAdapter().getView(3, null, list) instanceof BaiBaoCategorySubThirdItem);
        // collapsing the top row folds its open level-2 row too
        shadowOf(list).performItemClick(1);
        assertEquals(6, list.getCount());
        assertEquals("6011", id(list, 2));

        // Reopening row 1 shows its level-2 rows folded again (8 rows), so position 3 is 60102,
        // whose click opens a question list.
        shadowOf(list).performItemClick(1);
        assertEquals(8, list.getCount());
        shadowOf(list).performItemClick(3);
        Intent questions = started();
        assertEquals(BaiBaoQuestionListActivity_.class.getName(), questions.getComponent().getClassName());
        assertEquals("60102", questions.getStringExtra("categoryID"));
        assertEquals("营养检查", questions.getStringExtra("categoryName"));
        tree.findViewById(R.id.ll_back).performClick();
        assertTrue(tree.isFinishing());
    }

    @Test
    public void questionsOpenTheirAnswer() throws Exception {
        Activity questions = open(BaiBaoQuestionListActivity_.class, "categoryID", "601011",
                "categoryName", "常规检查");
        ListView list = loaded(questions, R.id.mz_list);
        assertEquals(3, list.getCount());
        // Row 2 is question 102; the fixed title and the question text travel as extras.
        shadowOf(list).performItemClick(2);
        Intent answer = started();
        assertEquals(BaiBaoQuestionDetailActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals("102", answer.getStringExtra("id"));
        assertEquals("百宝箱", answer.getStringExtra("title"));
        assertEquals("男性需要孕前检查吗", answer.getStringExtra("newsTitle"));
        questions.findViewById(R.id.back).performClick();
        assertTrue(questions.isFinishing());
    }

    @Test
    public void answerCollectsLocallyOnceAndShares() {
        Activity page = open(BaiBaoQuestionDetailActivity.class, "id", "103", "title", "百宝箱",
                "newsTitle", "叶酸什么时候开始吃");
        // The answer page loads the base detail URL with the question id appended.
        String url = Constants.BASE_BAIKE_DETAIL_URL + "103";
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
        ImageButton collect = page.findViewById(R.id.btn_collect);
        // The collect and share panels start hidden; only the buttons are used here.
        assertEquals(View.GONE, page.findViewById(R.id.collect).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.share).getVisibility());
        // The first click stores the page and swaps in the selected icon; the second click reports
        // 已收藏 and must add no row.
        collect.performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.mz_icon_mark_s, shadowOf(collect.getDrawable()).getCreatedFromResId());
        collect.performClick();
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        // Reading the stored rows back shows that the second click added nothing and that the
        // title was kept.
        List<DetailBean> rows = new DBOperate(page).getDataFromCollect(9);
        assertEquals(1, rows.size());
        assertEquals("叶酸什么时候开始吃", rows.get(0).getTitle());
        assertEquals("1", rows.get(0).getName_img());

        page.findViewById(R.id.btn_share).performClick();
        // Share starts an intent whose EXTRA_INTENT carries the title, two spaces and the URL as
        // its text.
        assertEquals("叶酸什么时候开始吃  " + url, ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT));
        // The back control finishes the answer page.
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }
}
