/*
 * Robolectric tests for the signed-in tab host: each test first signs up a new third-party account
 * against the test server, then opens MainActivity through `open` with chosen intent flags. The
 * tests check three things: that the five tabs carry icons and start their own screens, that flag
 * 1 starts on the post screen, and that `gotoShuoShuoList` lands on the posts list.
 */
package com.normerix.pregnant.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;

import com.normerix.pregnant.R;
import com.normerix.pregnant.RealTabs;
import com.normerix.pregnant.ServerTest;
import com.normerix.pregnant.core.SystemEngine;
import com.normerix.pregnant.ui.BaiBaoMainActivity_;
import com.normerix.pregnant.ui.NewsHomeActivity_;
import com.normerix.pregnant.ui.PersonalInfoActivity_;
import com.normerix.pregnant.ui.PostMsgActivity_;
import com.normerix.pregnant.ui.SettingActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** The tab host the app opens after sign-in; its tabs need a signed-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.RealActivityGroup.class, RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class,
        RealTabs.RealTabSpec.class, RealTabs.ChildActivities.class})
public class MainActivityTest extends ServerTest {

    // Runs before every test. The account call must answer with resCode "1", or the test stops
    // here before any tab is opened.
    @Before
    public void signIn() throws Exception {
        // The nano clock gives each test an outside id not used before, so every test signs in as
        // a new account.
        String outid = String.valueOf(System.nanoTime());
        assertEquals("1", answer(l -> SystemEngine.getInstance().submitThirdAccountData(
                RuntimeEnvironment.getApplication(), "SinaWeibo", outid, "小红", "", l)).get("resCode"));
    }

    // `setup()` drives the activity through create, start and resume, so the tabs and their first
    // child screen exist on return.
    private static MainActivity open(int flags) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.addFlags(flags);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void fiveIconTabsOpenTheirScreens() {
        MainActivity main = open(0);
        TabWidget tabs = main.getTabWidget();
        assertEquals(5, tabs.getTabCount());
        Class<?>[] screens = {NewsHomeActivity_.class, BaiBaoMainActivity_.class, PostMsgActivity_.class,
                PersonalInfoActivity_.class, SettingActivity_.class};
        // Each pass clicks tab i and checks two things: the tab host's current index follows the
        // click, and the child activity is `screens[i]`.
        for (int i = 0; i < 5; i++) {
            assertNotNull(((ImageView) tabs.getChildTabViewAt(i)).getDrawable());
            tabs.getChildTabViewAt(i).performClick();
            assertEquals(i, main.getTabHost().getCurrentTab());
            assertEquals(screens[i], main.getCurrentActivity().getClass());
        }
    }

    @Test
    public void flagsOneOpensThePostTab() {
        // `Intent.FILL_IN_ACTION` has the value 1, the same flags value the pedia tip sends.
        // Without it, as with 0, the host stays on tab 0.
        assertEquals(PostMsgActivity_.class, open(Intent.FILL_IN_ACTION).getCurrentActivity().getClass());
        assertEquals(0, open(0).getTabHost().getCurrentTab());
    }

    @Test
    public void gotoShuoShuoListShowsThePosts() {
        MainActivity main = open(0);
        main.gotoShuoShuoList();
        // Index 3 is the `PersonalInfoActivity_` tab in the order checked above.
        assertEquals(3, main.getTabHost().getCurrentTab());
        // the posts tab took the mark on resume and shows its posts list
        assertFalse(SystemEngine.getInstance().isShuoFocused());
        assertEquals(View.VISIBLE, main.getCurrentActivity().findViewById(R.id.layout_shuoshuo).getVisibility());
    }
}
