/*
 * Robolectric tests for the comment list screen. Each test opens CommentListActivity_ with an
 * articleID extra, drives it with synthetic drags and clicks, and waits on the list count or the
 * latest toast before it asserts. Paging is checked by dragging the list up for the next page and
 * down to reload page 1. Posting goes through the comment dialog after a third-party account
 * sign-in made with the inherited answer helper. Toasts and dialogs are read through Robolectric's
 * shadow statics, so a test resets the toast record wherever an earlier toast would otherwise
 * satisfy its check.
 */
package com.normerix.pregnant.ui;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.ServerTest;
import com.normerix.pregnant.core.SystemEngine;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The comment list, opened by its intent with an articleID, and its comment dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class CommentListActivityTest extends ServerTest {
    /**
     * Context for the engine's account call; it is the same application instance that open() reads
     * from RuntimeEnvironment.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Waits for the condition and fails if it never holds. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        await(done);
        // Reads the condition again after the wait, so a wait that ends with it still false fails
        // here rather than letting later asserts run on a half-loaded screen.
        assertTrue(done.getAsBoolean());
    }

    private static CommentListActivity_ open(String articleID) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity_.class);
        // setup() takes the activity through create, start and resume, so the screen is resumed
        // when this returns.
        return Robolectric.buildActivity(CommentListActivity_.class, intent.putExtra("articleID", articleID)).setup().get();
    }

    /** The comment text of a list row (position 0 is the pull label). */
    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.comment_content))
                .getText().toString();
    }

    /** Drags the list by dy (down when positive) twice: a drag away from the edge only scrolls to it. */
    private static void pull(ListView list, float dy) {
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            long t = SystemClock.uptimeMillis();
            // Starts 10 px inside the edge the drag moves away from. With dy = -200 the finger
            // goes from height-10 to height-210, so it stays inside the list.
            float y = dy > 0 ? 10 : list.getHeight() - 10;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y + dy, 0));
        }
    }

    @Test
    public void commentsArePagedByPull() throws Exception {
        CommentListActivity_ screen = open("1");
        ListView list = (ListView) screen.findViewById(R.id.mz_list_latest);
        assertEquals("评论", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // 1 + 5 is the label row plus five comments on page 1.
        until(() -> list.getCount() == 1 + 5);
        assertEquals("学习了", row(list, 1));
        pull(list, -200);
        until(() -> list.getCount() == 1 + 6);
        assertEquals("说得很有道理", row(list, 6));
        // A drag past the last page adds nothing and only toasts; the count check below shows that
        // no rows were dropped.
        pull(list, -200);
        until(() -> "已是最后一页！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1 + 6, list.getCount());
        // Dragging down reloads from page 1 and discards the sixth row.
        pull(list, 200);
        until(() -> list.getCount() == 1 + 5);
        screen.findViewById(R.id.ll_back).performClick();
        assertTrue(screen.isFinishing());
    }

    private static void send(CommentListActivity_ screen, String text) throws Exception {
        screen.findViewById(R.id.comment_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommentDialog && dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.comment_content)).setText(text);
        dialog.findViewById(R.id.send_button).performClick();
    }

    @Test
    public void emptyCommentIsRefusedOthersAreStoredAndListed() throws Exception {
        answer(l -> SystemEngine.getInstance().submitThirdAccountData(app, "QZone", "comment-" + System.nanoTime(), "小红", "", l));
        CommentListActivity_ screen = open("2");
        ListView list = (ListView) screen.findViewById(R.id.mz_list_latest);
        // Spaces alone count as empty: the send is refused and the dialog stays open.
        send(screen, "   ");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        String[] comments = {"很有帮助", "再说一句"};
        for (int i = 0; i < comments.length; i++) {
            // Cleared so that the success check reads this send's toast, not the empty-content
            // toast or the previous success.
            ShadowToast.reset();
            send(screen, comments[i]);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // The header plus one new row per send: 2 after the first send and 3 after the second,
            // so article 2 starts with no comments.
            int rows = 2 + i;
            until(() -> list.getCount() == rows);
            assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        }
        // Only membership is asserted, so the list may show the two comments in either order.
        assertTrue(Arrays.asList(row(list, 1), row(list, 2)).containsAll(Arrays.asList(comments)));
    }
}
