/*
 * Drives the post screen end to end under Robolectric, against the server set up by ServerTest.
 * Each test signs a fresh account in, opens the tab host on tab 2 and uses the PostMsgActivity it
 * holds. The photo test goes through camera, preview and post, then follows the success dialog to
 * tab 3 and reads the new post back from the list. The other test covers a missing photo, blank
 * text and a server error. No real camera or gallery runs, so activity results are handed back by
 * hand with receiveResult.
 */
package com.normerix.pregnant.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.RealTabs;
import com.normerix.pregnant.ServerTest;
import com.normerix.pregnant.activity.CameraActivity;
import com.normerix.pregnant.activity.CameraActivityTest;
import com.normerix.pregnant.activity.ImageShower;
import com.normerix.pregnant.activity.MainActivity;
import com.normerix.pregnant.core.SystemEngine;
import com.normerix.pregnant.model.UploadDataModel;
import com.normerix.pregnant.utils.Constants;
import com.normerix.pregnant.widget.MyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.RealActivityGroup.class, RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class,
        RealTabs.RealTabSpec.class, RealTabs.ChildActivities.class})
public class PostMsgActivityTest extends ServerTest {

    /** Signs a new account in, as the sign-in screen does. */
    static void signUp() throws Exception {
        // nanoTime makes the outid differ between calls, so each test signs in an account that no
        // earlier test has used.
        String outid = String.valueOf(System.nanoTime());
        answer(l -> SystemEngine.getInstance().submitThirdAccountData(RuntimeEnvironment.getApplication(),
                "QZone", outid, "小雨", "", l));
    }

    /** The tab host, on the tab the user taps. */
    static MainActivity mainOnTab(int tab) throws Exception {
        // setup() takes the activity through create, start and resume, so its tabs exist before
        // one is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getTabWidget().getChildTabViewAt(tab).performClick();
        await(() -> true);
        return main;
    }

    /** Waits for got to give want, then checks it. */
    static void expect(Object want, Supplier<Object> got) throws InterruptedException {
        // got is read twice: the wait polls it, and the assertEquals afterwards turns a value that
        // never arrived into a failure that shows both values.
        await(() -> want.equals(got.get()));
        assertEquals(want, got.get());
    }

    // Opens the photo menu and clicks the entry at index item: 1 starts the camera, 2 the gallery
    // and 3 the preview. Index 3 is offered only while a photo is held, as the three-entry menu
    // after posting shows.
    private static void choose(PostMsgActivity post, int item) {
        post.findViewById(R.id.upload_camera).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void photoFromTheCameraIsPostedAndListedInPosts() throws Exception {
        signUp();
        MainActivity main = mainOnTab(2);
        PostMsgActivity post = (PostMsgActivity) main.getCurrentActivity();
        ((TextView) post.findViewById(R.id.upload_desc)).setText("第一次胎动");

        choose(post, 1);
        // The camera is started for a result, and the intent is kept because receiveResult needs
        // that same intent to route the answer back.
        Intent camera = shadowOf(post).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // Runs the camera screen from that intent, so that capture and use produce a real result
        // code and data.
        CameraActivity shot = CameraActivityTest.open(camera);
        shot.findViewById(R.id.capture).performClick();
        shot.findViewById(R.id.use).performClick();
        // Hands the camera's result to the post screen as its activity result; without this step
        // the post screen never learns of the photo.
        shadowOf(post).receiveResult(camera, shadowOf(shot).getResultCode(), shadowOf(shot).getResultIntent());
        assertEquals("换一张", ((TextView) post.findViewById(R.id.agin)).getText().toString());

        choose(post, 3);
        Intent preview = shadowOf(post).getNextStartedActivity();
        assertEquals(ImageShower.class.getName(), preview.getComponent().getClassName());
        // The preview gets the photo as a file path under Constants.CACHEDIR, not as a URI.
        assertEquals(Constants.CACHEDIR + "/photo.jpg", preview.getStringExtra("photoPath"));

        post.findViewById(R.id.btn_post_msg).performClick();
        // Posting completes asynchronously, and the success dialog is the first MyDialog to
        // appear.
        await(() -> ShadowDialog.getLatestDialog() instanceof MyDialog);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("说说发表成功", ((TextView) done.findViewById(R.id.dialog_content)).getText().toString());
        // After a success the text box is emptied and the photo is dropped. The menu is back to
        // three entries, so the preview entry at index 3 is gone.
        assertEquals("", ((TextView) post.findViewById(R.id.upload_desc)).getText().toString());
        post.findViewById(R.id.upload_camera).performClick();
        assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        // The left button of the success dialog switches to tab 3, where the check below finds the
        // posts list.
        done.findViewById(R.id.dialog_leftBtn).performClick();

        assertEquals(3, main.getTabHost().getCurrentTab());
        ListView posts = main.getCurrentActivity().findViewById(R.id.mz_shuoshuo_list);
        // The list fills asynchronously, so the wait is on its count. Two rows are expected, and
        // the new post is the one at position 1.
        expect(2, posts::getCount);
        UploadDataModel listed = (UploadDataModel) posts.getItemAtPosition(1);
        assertEquals("第一次胎动", listed.getDesc());
        // The test does not fix the stored URL; it checks only the .jpg suffix.
        assertTrue(listed.getUrl().endsWith(".jpg"));
    }

    @Test
    public void emptyPostIsRefusedAndBlankTextIsRefusedByTheServer() throws Exception {
        signUp();
        PostMsgActivity post = (PostMsgActivity) mainOnTab(2).getCurrentActivity();
        choose(post, 2); // a gallery whose provider is gone gives no cursor: no photo
        // The gallery request is answered with RESULT_OK. So the missing cursor, not a cancel, is
        // what leaves the screen without a photo.
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://photos.gone/7")));
        post.findViewById(R.id.btn_post_msg).performClick();
        // With neither a photo nor text, the screen refuses at once with a toast and starts no
        // upload.
        assertEquals("请选择照片或者输入文字", ShadowToast.getTextOfLatestToast());

        ((TextView) post.findViewById(R.id.upload_desc)).setText("   ");
        post.findViewById(R.id.btn_post_msg).performClick();
        // Whitespace passes the local check, so the request goes out and its refusal shows the
        // upload-failed toast. expect waits because that answer arrives asynchronously.
        expect("图片上传失败", ShadowToast::getTextOfLatestToast);

        // a server error is told too, and the progress closes
        ShadowToast.reset();
        ((TextView) post.findViewById(R.id.upload_desc)).setText("胎动");
        // Toasts were reset just above, so the failure toast asserted below can only come from
        // this 500 answer on the upload path, not from the blank-text case.
        server().setNextAnswer("/home/userUploadPics/uploadUserPicII", 500, "");
        post.findViewById(R.id.btn_post_msg).performClick();
        // The progress dialog is captured right after the click, before anything replaces it, so
        // the wait watches that one dialog close.
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
        assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
    }
}
