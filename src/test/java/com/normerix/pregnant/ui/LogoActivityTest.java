/*
 * Robolectric tests for the launcher screen. start() opens LogoActivity_ with a MAIN/LAUNCHER
 * intent, waits until it starts another activity, checks that it finished itself and returns that
 * intent. One test leaves no account and expects the sign-in screen. The other sets the sharesdk
 * account system properties and the saved platform in app_config, then expects the main screen
 * with the nickname taken from those properties.
 */
package com.normerix.pregnant.ui;

import android.app.Activity;
import android.content.Intent;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher signs the saved account in again, or opens the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest extends ServerTest {

    @After
    public void noAccount() {
        // System properties outlive a test in the same JVM, so the account id is cleared to keep
        // later tests on the no-account path.
        System.clearProperty("sharesdk.account.id");
    }

    /** Opens the launcher as the launcher would and returns the screen it goes on to. */
    static Intent start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LogoActivity_.class);
        Activity logo = Robolectric.buildActivity(LogoActivity_.class, launch).setup().get();
        // peek leaves the intent queued, so getNextStartedActivity below can still take it.
        await(() -> shadowOf(logo).peekNextStartedActivity() != null);
        assertTrue(logo.isFinishing());
        return shadowOf(logo).getNextStartedActivity();
    }

    @Test
    public void withoutSavedAccountOpensSignIn() throws Exception {
        assertEquals(AuthActivity_.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void savedAccountSignsInAgain() throws Exception {
        System.setProperty("sharesdk.account.id", "logo-" + System.nanoTime());
        System.setProperty("sharesdk.account.name", "小蓝");
        RuntimeEnvironment.getApplication().getSharedPreferences("app_config", 0).edit()
                .putString("account", "SinaWeibo").commit();
        assertEquals(MainActivity.class.getName(), start().getComponent().getClassName());
        assertEquals("小蓝", SystemEngine.getInstance().getUserModel().getNickName());
    }
}
