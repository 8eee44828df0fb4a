/*
 * Signs in through the buttons of AuthActivity_ with the account given by system properties, then
 * checks the screen it opens, the platform name saved in app_config preferences and the user
 * SystemEngine keeps. account sets the id and name for the next sign-in, and noAccount clears the
 * id after each test, so a test that never calls account gets a sign-in error.
 */
package com.normerix.pregnant.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.normerix.pregnant.R;
import com.normerix.pregnant.ServerTest;
import com.normerix.pregnant.activity.MainActivity;
import com.normerix.pregnant.core.SystemEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in with a third-party account through the ShareSDK stand-in and the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest extends ServerTest {

    @After
    public void noAccount() {
        // Clearing the id after each test is what makes a test without account fail to sign in.
        System.clearProperty("sharesdk.account.id");
    }

    private static void account(String id) {
        System.setProperty("sharesdk.account.id", id);
        System.setProperty("sharesdk.account.name", "小红");
    }

    /** Clicks a button on a fresh sign-in screen and returns the screen it opens (null if none). */
    private static Intent click(int button) throws Exception {
        // Each click uses a new sign-in screen, so no state is carried over on the activity side.
        Activity auth = Robolectric.buildActivity(AuthActivity_.class).setup().get();
        auth.findViewById(button).performClick();
        // Only a set account with a sign-in button opens a screen, and it does so asynchronously,
        // so the test waits only in that case.
        if (System.getProperty("sharesdk.account.id") != null && button != R.id.btn_remove_auth) {
            await(() -> shadowOf(auth).peekNextStartedActivity() != null);
        }
        // Idling runs posted main-thread work, such as finishing, before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(auth).getNextStartedActivity();
        // The screen finishes exactly when it opened another one.
        assertEquals(next != null, auth.isFinishing());
        return next;
    }

    private static String savedAccount() {
        // Returns the platform name saved under account in app_config, or null when nothing was
        // saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences("app_config", 0).getString("account", null);
    }

    @Test
    public void buttonsSignInRegisteringOnlyTheFirstTime() throws Exception {
        // The same account id is used on both platforms: Weibo registers a user, QZone gets a
        // different uid, and Weibo again gets the first uid back.
        account("auth-" + System.nanoTime());
        assertEquals(MainActivity.class.getName(), click(R.id.btn_auth_sina_weibo).getComponent().getClassName());
        assertEquals("SinaWeibo", savedAccount());
        String uid = SystemEngine.getInstance().getUserModel().getUid();
        assertEquals("小红", SystemEngine.getInstance().getUserModel().getNickName());

        assertEquals(MainActivity.class.getName(), click(R.id.btn_auth_qq).getComponent().getClassName());
        assertEquals("QZone", savedAccount());
        assertNotEquals(uid, SystemEngine.getInstance().getUserModel().getUid());

        click(R.id.btn_auth_sina_weibo);
        assertEquals(uid, SystemEngine.getInstance().getUserModel().getUid());
    }

    @Test
    public void signInErrorKeepsTheSignInScreen() throws Exception {
        // No account is set, so no screen opens and no platform name is saved.
        assertNull(click(R.id.btn_auth_sina_weibo));
        assertNull(savedAccount());
    }

    @Test
    public void removeAuthorisationRemovesTheAccount() throws Exception {
        account("auth-" + System.nanoTime());
        click(R.id.btn_auth_sina_weibo);
        click(R.id.btn_auth_qq);
        // Both platforms hold valid authorisations before removal; removing opens no screen and
        // invalidates both.
        assertTrue(ShareSDK.getPlatform(RuntimeEnvironment.getApplication(), SinaWeibo.NAME).isValid());
        assertTrue(ShareSDK.getPlatform(RuntimeEnvironment.getApplication(), QZone.NAME).isValid());
        assertNull(click(R.id.btn_remove_auth));
        assertFalse(ShareSDK.getPlatform(RuntimeEnvironment.getApplication(), SinaWeibo.NAME).isValid());
        assertFalse(ShareSDK.getPlatform(RuntimeEnvironment.getApplication(), QZone.NAME).isValid());
    }
}
