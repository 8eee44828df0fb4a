/*
 * Groups the shadows a test installs to run tab screens. The four empty shadows only claim their
 * framework classes, so that real code runs. ChildActivities takes over LocalActivityManager: it
 * keeps one activity controller per tab id and tracks which child is resumed.
 */
package com.normerix.pregnant;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shadows that leave TabActivity, ActivityGroup and TabHost to their real framework code, as on a
 * device; Robolectric's own ones fake the tab host. The tab screens are started by Robolectric's
 * activity controller (the framework's LocalActivityManager needs a real ActivityThread), one of
 * them resumed at a time, as LocalActivityManager does.
 */
public class RealTabs {
    /**
     * All five classes belong in a test's Config. Leaving one out brings back Robolectric's own
     * behaviour for that class.
     */
    public static final Class<?>[] SHADOWS = {RealActivityGroup.class, RealTabActivity.class,
            RealTabHost.class, RealTabSpec.class, ChildActivities.class};

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(LocalActivityManager.class)
    public static class ChildActivities {
        @RealObject
        LocalActivityManager real;
        /**
         * Keeping the controller means switching back to a tab resumes the same activity instead
         * of creating a new one.
         */
        private final Map<String, ActivityController<? extends Activity>> children = new HashMap<>();
        private ActivityController<? extends Activity> resumed;

        @Implementation
        protected Window startActivity(String id, Intent intent) {
            ActivityController<? extends Activity> child = children.get(id);
            // The shown child is paused before another one takes over. Starting the id that is
            // already resumed changes nothing.
            if (resumed != null && resumed != child) {
                resumed.pause();
            }
            if (child == null) {
                child = Robolectric.buildActivity(activityClass(intent), intent).create();
                // Points the child's parent at the activity that owns this manager, read from its
                // private mParent field.
                shadowOf(child.get()).setParent(ReflectionHelpers.getField(real, "mParent"));
                child.start().postCreate(null);
                children.put(id, child);
            }
            if (resumed != child) {
                child.resume();
                resumed = child;
            }
            return child.get().getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return resumed == null ? null : resumed.get();
        }

        @SuppressWarnings("unchecked")
        private static Class<? extends Activity> activityClass(Intent intent) {
            try {
                // Only intents that name a component work here. An unknown class name becomes an
                // IllegalArgumentException.
                return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }
}
