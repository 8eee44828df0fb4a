/*
 * Calls SystemEngine methods through answer and checks the result maps: resCode 1 where a call
 * succeeds, 0 with a non-empty resDesc where it is refused, and RES_NETWORK_ERROR when the server
 * is offline. The singleton keeps the signed-in UserModel between calls, so the first test signs
 * in before the nickname, sign-in, birthday and score calls that update that model. The list test
 * also checks the delivery thread, the paging and the nesting of the category tree.
 */
package com.normerix.pregnant.core;

import android.content.Context;
import android.os.Looper;

import com.normerix.pregnant.ServerTest;
import com.normerix.pregnant.model.BaiBaoModel;
import com.normerix.pregnant.model.InfoModel;
import com.normerix.pregnant.model.UserModel;
import com.normerix.pregnant.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The engine needs no app state, so a plain Application stands in for DataApplication_. */
@RunWith(RobolectricTestRunner.class)
public class SystemEngineTest extends ServerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * One shared instance; its UserModel is what the user checks below read after each call.
     */
    private final SystemEngine engine = SystemEngine.getInstance();

    @Test
    public void signedInUserIsKeptAndUpdated() throws Exception {
        // A fresh outid makes submitThirdAccountData register a new account, so sign-in state from
        // earlier runs cannot interfere.
        String outid = String.valueOf(System.nanoTime());
        assertEquals("1", answer(l -> engine.submitThirdAccountData(ctx, "QZone", outid, "小红", "http://h/1.png", l)).get("resCode"));
        UserModel user = engine.getUserModel();
        assertEquals("小红", user.getNickName());

        assertEquals("1", answer(l -> engine.modifyUserNick(ctx, "小红妈妈", l)).get("resCode"));
        // A blank nickname is refused and leaves the nickname set just before it unchanged.
        HashMap<String, Object> refused = answer(l -> engine.modifyUserNick(ctx, " ", l));
        assertEquals("0", refused.get("resCode"));
        assertFalse(((String) refused.get("resDesc")).isEmpty());
        assertEquals("小红妈妈", engine.getUserModel().getNickName());

        // The first sign-in of the day succeeds and stamps today's time on the user; a second one
        // on the same day is refused.
        assertEquals("1", answer(l -> engine.signIn(ctx, l)).get("resCode"));
        assertTrue(DateUtils.isTodayWithDateTime(Long.parseLong(engine.getUserModel().getSignInTime())));
        assertEquals("0", answer(l -> engine.signIn(ctx, l)).get("resCode"));

        // Month 13 and day 40 are refused; a valid date is stored exactly as given, together with
        // status 0.
        assertEquals("0", answer(l -> engine.modifyUserBirthday(ctx, "2014-13-40", "0", l)).get("resCode"));
        assertEquals("1", answer(l -> engine.modifyUserBirthday(ctx, "2030-01-02", "0", l)).get("resCode"));
        assertEquals("2030-01-02", engine.getUserModel().getBirthdayBaby());
        assertEquals("0", engine.getUserModel().getYunStatus());

        // Refreshing the score info updates the level and xz1 on the kept user.
        assertEquals("1", answer(l -> engine.getUserScoreInfo(ctx, l)).get("resCode"));
        assertEquals("LV1", engine.getUserModel().getLevelInfo());
        assertEquals("1", engine.getUserModel().getXz1());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listPagesEndEmptyAndBadRequestsAreRefused() throws Exception {
        // A one-element array lets the lambda record which thread delivered the result.
        Thread[] thread = new Thread[1];
        HashMap<String, Object> first = answer(l -> engine.getNewsList(ctx, 1, m -> {
            thread[0] = Thread.currentThread();
            l.onResultData(m);
        }));
        // Results must arrive on the main looper's thread, so callbacks can touch views.
        assertEquals(Looper.getMainLooper().getThread(), thread[0]);
        ArrayList<InfoModel> page1 = (ArrayList<InfoModel>) first.get("data");
        ArrayList<InfoModel> page2 = (ArrayList<InfoModel>) answer(l -> engine.getNewsList(ctx, 2, l)).get("data");
        // Ten items in all: six on page 1 with ID 10 first, four on page 2 and none on page 3,
        // while page 0 is refused.
        assertEquals(6, page1.size());
        assertEquals("10", page1.get(0).getID());
        assertEquals(4, page2.size());
        assertEquals(0, ((ArrayList<?>) answer(l -> engine.getNewsList(ctx, 3, l)).get("data")).size());
        HashMap<String, Object> refused = answer(l -> engine.getNewsList(ctx, 0, l));
        assertEquals("0", refused.get("resCode"));
        assertFalse(((String) refused.get("resDesc")).isEmpty());

        // The first top item of category 601 is 6010, with a level-2 child that holds a level-3
        // child.
        BaiBaoModel top = ((ArrayList<BaiBaoModel>) answer(l -> engine.getCategoryList(ctx, "601", l)).get("data")).get(0);
        assertEquals(6010, Integer.parseInt(top.getID()));
        BaiBaoModel sub = top.getBaiBaoModels().get(0);
        assertEquals(2, sub.getLevel());
        assertEquals(3, sub.getBaiBaoModels().get(0).getLevel());
        // An unknown category id is refused.
        assertEquals("0", answer(l -> engine.getCategoryList(ctx, "699", l)).get("resCode"));
    }

    @Test
    public void unreachableServerStillAnswers() throws Exception {
        // Even with the server offline, the callback still gets a map with RES_NETWORK_ERROR and a
        // non-empty description; finally brings the server back.
        setServerOnline(false);
        try {
            HashMap<String, Object> answer = answer(l -> engine.getNewsHotList(ctx, 1, l));
            assertEquals(SystemEngine.RES_NETWORK_ERROR, answer.get("resCode"));
            assertNotEquals("", answer.get("resDesc"));
        } finally {
            setServerOnline(true);
        }
    }
}
