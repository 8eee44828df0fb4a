/*
 * Walks the app one screen at a time. Starting from the launcher intent, it sets up each activity,
 * waits for the intent that activity starts, and repeats until a screen starts nothing. On the
 * sign-in screen, when an account id property is set, it saves a shot, taps one sign-in button
 * once, and waits again.
 */
package com.normerix.pregnant;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.normerix.pregnant.ui.AuthActivity_;
import com.normerix.pregnant.ui.LogoActivity_;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README, "Start the app"); its name keeps it out of the normal test run. With
 * the server replacement running, it opens the launcher as a phone would and follows the screens
 * it opens. When the system property sharesdk.account.id names a third-party account and the
 * sign-in screen shows, it presses the Sina Weibo button (the QQ one with -Dstart.platform=QQ).
 * Each screen is saved as a PNG under target/start, and its path printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {RealTabs.RealActivityGroup.class,
        RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class,
        RealTabs.ChildActivities.class})
public class StartAppRun extends ServerTest {
    // Counts across the whole run, so file names sort in screen order, for example
    // 3-AuthActivity_.png for a third shot.
    private int shots;

    @Test
    public void start() throws Exception {
        System.out.println("server replacement: " + BASE);
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LogoActivity_.class);
        boolean pressed = false;
        while (next != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // setup runs create, start, postCreate and resume and makes the activity visible, so
            // its after-views work and first requests begin here.
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            next = nextScreen(activity);
            // pressed limits this to one tap, so a sign-in that opens nothing ends the walk
            // instead of looping.
            if (next == null && activity instanceof AuthActivity_ && !pressed
                    && System.getProperty("sharesdk.account.id") != null) {
                save(activity);
                pressed = true;
                boolean qq = "QQ".equalsIgnoreCase(System.getProperty("start.platform"));
                activity.findViewById(qq ? R.id.btn_auth_qq : R.id.btn_auth_sina_weibo).performClick();
                next = nextScreen(activity);
            }
            // A screen that finished itself after starting the next one is skipped. The last
            // screen is always saved.
            if (next == null || !activity.isFinishing()) {
                save(activity);
            }
        }
    }

    /** Runs the screen's work (sign-in, server answers) until it opens another screen, for at most 10 s. */
    private static Intent nextScreen(Activity activity) throws InterruptedException {
        // peek leaves the intent queued so that getNextStartedActivity can then take it. A null
        // result means nothing was started before await gave up.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private void save(Activity activity) throws Exception {
        // Drains pending layout and drawing work, so the captured view has its final size and
        // content.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // Under xhdpi, with density 2, the 360 by 640 dp screen gives a bitmap of about 720 by
        // 1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start", ++shots + "-" + activity.getClass().getSimpleName() + ".png");
        // Creates target/start on the first shot and does nothing on later shots.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screen: " + out.getAbsolutePath());
    }
}
