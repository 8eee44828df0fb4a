/*
 * Robolectric tests for the profile tab, opened as tab 3 of the main screen through
 * PostMsgActivityTest helpers after signUp() creates a server account. The status header is driven
 * by setting the shared UserModel and calling refreshData. Posts are made to the server over plain
 * HTTP before the post list is paged, and the local collect table is seeded through DBOperate. The
 * medal button is followed into the score screen. Waits go through expect, and deletes go through
 * the confirm dialog's left button.
 */
package com.normerix.pregnant.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.RealTabs;
import com.normerix.pregnant.ServerTest;
import com.normerix.pregnant.core.SystemEngine;
import com.normerix.pregnant.model.UserModel;
import com.normerix.pregnant.utils.DBOperate;
import com.normerix.pregnant.utils.PublicType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;

import static com.normerix.pregnant.ui.PostMsgActivityTest.expect;
import static com.normerix.pregnant.ui.PostMsgActivityTest.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tab 3 (我的): status, sign-in, posts, collections and the medals it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp", shadows = {RealTabs.RealActivityGroup.class, RealTabs.RealTabActivity.class,
        RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.ChildActivities.class})
public class PersonalInfoActivityTest extends ServerTest {
    // The singleton the screens read; tests change its UserModel in place and call its server
    // methods through answer.
    private final SystemEngine engine = SystemEngine.getInstance();

    private static PersonalInfoActivity profile() throws Exception {
        return (PersonalInfoActivity) PostMsgActivityTest.mainOnTab(3).getCurrentActivity();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    // Today shifted by amount units of a Calendar field and formatted as yyyy-MM-dd;
    // day(Calendar.DATE, 100) is the date 100 days from now.
    private static String day(int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.add(field, amount);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** A finger dragging the list down (dy > 0) or up. */
    private static void pull(ListView list, float dy) {
        long t = SystemClock.uptimeMillis();
        // Starts at the list centre; dy is in raw pixels and is not scaled by density.
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private static void confirm() {
        // The left button of the latest dialog is the one that carries out the delete in both
        // delete tests.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_leftBtn).performClick();
    }

    @Test
    public void statusTipsAndOneSignInADay() throws Exception {
        signUp();
        answer(l -> engine.modifyUserBirthday(RuntimeEnvironment.getApplication(), day(Calendar.DATE, 100), "0", l));
        PersonalInfoActivity profile = profile();
        assertEquals("小雨", text(profile, R.id.tv_nick_name));
        assertEquals("孕26周", text(profile, R.id.tv_yun_type) + text(profile, R.id.tv_yun_count) + text(profile, R.id.tv_yun_name));
        expect("孕二十周左右做排畸检查。", () -> text(profile, R.id.tv_desc2));
        assertEquals("孕中期", text(profile, R.id.tv_title1));

        assertEquals("签到", text(profile, R.id.btn_signIn));
        profile.findViewById(R.id.btn_signIn).performClick();
        // The label changes only after the server answers, hence the wait; the second click below
        // is refused at once.
        expect("已签到", () -> text(profile, R.id.btn_signIn));
        assertEquals("已成功签到！", ShadowToast.getTextOfLatestToast());
        profile.findViewById(R.id.btn_signIn).performClick();
        assertEquals("今日已签到", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusMathsForEachBranchAndTodaysSignIn() throws Exception {
        signUp();
        PersonalInfoActivity profile = profile();
        UserModel user = engine.getUserModel();
        // The expected counts fit a 280-day term measured back from the due date and counted from
        // one. 100 days left is day 180, which falls in week 26; 260 days left is day 21; 300 days
        // left falls before the term and shows 备孕中. Past dates count whole units elapsed: 40 days
        // back is 5 weeks, and 27 months back is 2 years 3 months.
        String[][] cases = {
                // yunStatus, due date or birthday, the status shown
                {"1", "", "备孕中"},
                {"0", day(Calendar.DATE, 300), "备孕中"},
                {"0", day(Calendar.DATE, 100), "孕26周"},
                {"0", day(Calendar.DATE, 260), "孕21天"},
                {"0", day(Calendar.DATE, -10), "宝宝10天"},
                {"0", day(Calendar.DATE, -40), "宝宝5周"},
                {"0", day(Calendar.MONTH, -5), "宝宝5月"},
                {"0", day(Calendar.YEAR, -2), "宝宝2岁"},
                {"0", day(Calendar.MONTH, -27), "宝宝2岁3个月"}};
        for (String[] c : cases) {
            // Set on the shared model, so refreshData redraws without a server round trip.
            user.setYunStatus(c[0]);
            user.setBirthdayBaby(c[1]);
            profile.refreshData();
            StringBuilder shown = new StringBuilder();
            for (int id : new int[]{R.id.tv_yun_desc, R.id.tv_baobao_desc, R.id.tv_yun_type, R.id.tv_yun_count, R.id.tv_yun_name}) {
                // Only visible views are joined, so a hidden label left over from an earlier case
                // cannot leak into the text.
                shown.append(profile.findViewById(id).getVisibility() == View.VISIBLE ? text(profile, id) : "");
            }
            // The date is the failure message, which names the case that broke.
            assertEquals(c[1], c[2], shown.toString());
            // The status image is shown for pregnancy states only.
            assertEquals(c[2].startsWith("孕"), profile.findViewById(R.id.imgView_status).getVisibility() == View.VISIBLE);
        }
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        // One second either side of local midnight: a sign-in before today's start shows the
        // button again, and one after shows it as done.
        for (long signedIn : new long[]{today - 1, today + 1}) {
            user.setSignInTime(String.valueOf(signedIn));
            profile.refreshData();
            assertEquals(signedIn > today ? "已签到" : "签到", text(profile, R.id.btn_signIn));
        }
    }

    @Test
    public void postsArePagedByPullingAndDeleted() throws Exception {
        signUp();
        PersonalInfoActivity profile = profile();
        for (int i = 1; i <= 6; i++) {
            // Six posts are made straight against the server, so the list has two pages to load.
            HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/home/userUploadPics/uploadUserPicII").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("userID=" + engine.getUserModel().getUid() + "&description=post" + i).getBytes());
            // Reading the whole reply makes each post finish before the next one starts and before
            // the list loads.
            c.getInputStream().readAllBytes();
        }
        ListView list = profile.findViewById(R.id.mz_shuoshuo_list);
        profile.findViewById(R.id.btn_shuoshuo).performClick();
        expect(6, list::getCount); // the header row and page 1
        pull(list, -300);
        // Page 2 holds the sixth post alone.
        expect(7, list::getCount);
        profile.findViewById(R.id.btn_shuoshuo).performClick(); // the tab again: page 1 again
        expect(6, list::getCount);
        pull(list, -300);
        expect(7, list::getCount);
        pull(list, -300);
        // There is nothing beyond page 2, so the end-of-list toast appears.
        expect("已是最后一页！", ShadowToast::getTextOfLatestToast);
        pull(list, 300);
        expect(6, list::getCount);
        assertTrue(list.performItemClick(list.getChildAt(1), 1, 0));

        list.getChildAt(1).findViewById(R.id.mz_btn_del).performClick();
        confirm();
        expect(5, list::getCount);
        // With five posts left, page 2 is empty; it is read directly from the engine with the
        // profile as context.
        assertEquals(0, ((ArrayList<?>) answer(l -> engine.getShuoShuoList(profile, 2, l)).get("data")).size());
    }

    @Test
    public void collectionsReopenTheirPageAndAreDeleted() throws Exception {
        signUp();
        DBOperate db = new DBOperate(RuntimeEnvironment.getApplication());
        // Both rows use the news type but differ in the last argument; the clicks below show that
        // the first opens the news page and the second the question page.
        db.addCollect(PublicType.type_yunyuxinwen, "新闻一", 0, "11", "2014-03-01 10:00", "u11", "0");
        db.addCollect(PublicType.type_yunyuxinwen, "问答一", 0, "601", "2014-03-02 10:00", "u601", "1");
        PersonalInfoActivity profile = profile();
        ListView list = profile.findViewById(R.id.mz_collection_list);
        profile.findViewById(R.id.btn_collection).performClick();
        // The child count is the header plus the two collected rows.
        expect(3, list::getChildCount);

        list.getChildAt(1).findViewById(R.id.layout_content).performClick();
        Intent news = shadowOf(profile).getNextStartedActivity();
        assertEquals(NewsIIDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("11", news.getStringExtra("id"));
        assertEquals("新闻一", news.getStringExtra("newsTitle"));
        list.getChildAt(2).findViewById(R.id.layout_content).performClick();
        assertEquals(BaiBaoQuestionDetailActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        list.getChildAt(1).findViewById(R.id.btn_del).performClick();
        confirm();
        expect(2, list::getChildCount);
        assertEquals("问答一", text(list.getChildAt(1), R.id.textViewContent));
        // The delete removes the local row too, leaving only 问答一 under that type.
        assertEquals(1, db.getDataFromCollect(PublicType.type_yunyuxinwen).size());
    }

    @Test
    public void medalsLightWhereCountsArePositive() throws Exception {
        signUp();
        // One sign-in before the screen opens gives badge 1 a count of 1.
        answer(l -> engine.signIn(RuntimeEnvironment.getApplication(), l));
        PersonalInfoActivity profile = profile();
        profile.findViewById(R.id.btn_xunzhang).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        ScoreInfoActivity medals = Robolectric.buildActivity(ScoreInfoActivity_.class, intent).setup().get();
        expect("LV1", () -> text(medals, R.id.tv_level_info));
        assertEquals("新手妈妈", text(medals, R.id.tv_level_desc));
        assertEquals("1", text(medals, R.id.tv_badge1));
        // A positive count shows the coloured badge; badge 2, with nothing counted, keeps its _g
        // image.
        assertEquals(R.drawable.badge_1, shadowOf(((ImageView) medals.findViewById(R.id.imgViewXz1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.badge_2_g, shadowOf(((ImageView) medals.findViewById(R.id.imgViewXz2)).getDrawable()).getCreatedFromResId());

        medals.findViewById(R.id.mz_btn_jfsm).performClick();
        assertEquals(ScoreRuleActivity_.class.getName(), shadowOf(medals).getNextStartedActivity().getComponent().getClassName());
        medals.findViewById(R.id.top_left).performClick();
        assertTrue(medals.isFinishing());
    }
}
