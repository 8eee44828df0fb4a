/*
 * Drives the upload screen from taking a photo to starting UploadService, then runs that service
 * by hand and checks the application's uploading flag together with the dialog or toast it ends
 * with. open builds the activity. takePhoto and send chain the photo menu, the camera result and
 * the confirm dialog, and send returns the service intent that the confirm click started. The
 * uploading flag lives on DataApplication, so the send button and the service both see the same
 * value. Failure is produced by switching the server offline, and it is always switched back in a
 * finally block.
 */
package com.normerix.pregnant.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.normerix.pregnant.DataApplication;
import com.normerix.pregnant.R;
import com.normerix.pregnant.ServerTest;
import com.normerix.pregnant.core.SystemEngine;
import com.normerix.pregnant.model.UploadDataModel;
import com.normerix.pregnant.service.UploadService;
import com.normerix.pregnant.utils.Constants;
import com.normerix.pregnant.widget.MyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadActivityTest extends ServerTest {
    /**
     * The Robolectric application, cast to DataApplication so the tests can read and set the
     * uploading flag that the activity and the service share.
     */
    private final DataApplication app = (DataApplication) RuntimeEnvironment.getApplication();

    private UploadActivity open() {
        // setup() runs the activity through create, start and resume, so its views can take clicks
        // straight away.
        return Robolectric.buildActivity(UploadActivity.class, new Intent(app, UploadActivity.class)).setup().get();
    }

    /** 拍照 in the photo menu; the camera screen answers with Constants.CACHEDIR/photo.jpg written. */
    private static void takePhoto(Activity upload) throws Exception {
        // mkdirs covers a cache directory that does not exist yet in a fresh sandbox, and
        // REPLACE_EXISTING lets a second call in the same run overwrite the earlier photo.
        File photo = new File(Constants.CACHEDIR, "photo.jpg");
        photo.getParentFile().mkdirs();
        try (InputStream in = upload.getAssets().open("images/3.jpg")) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        upload.findViewById(R.id.upload_camera).performClick();
        // Item 1 of the photo menu leads to CameraActivity; the gallery test below uses item 2
        // instead.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult camera = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        // The camera result carries only an empty intent, so RESULT_OK has to be enough for the
        // screen to pick up the file prepared above.
        shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Takes a photo, types the description and confirms, then returns the UploadService intent
     * without running the service, so each test decides when and under which server state the
     * upload runs.
     */
    private Intent send(String desc) throws Exception {
        UploadActivity upload = open();
        takePhoto(upload);
        // The button reads 换一张 once a photo has been accepted, so this check fails early if the
        // camera result was dropped.
        assertEquals("换一张", ((TextView) upload.findViewById(R.id.agin)).getText().toString());
        ((EditText) upload.findViewById(R.id.upload_desc)).setText(desc);
        upload.findViewById(R.id.more).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否发送", text(confirm, R.id.dialog_title));
        confirm.findViewById(R.id.dialog_rightBtn).performClick();
        // getNextStartedService removes the intent from the queue, and it is the only handle the
        // tests have for running the service.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UploadService.class.getName(), service.getComponent().getClassName());
        return service;
    }

    @Test
    public void photoIsUploadedInTheBackground() throws Exception {
        // nanoTime gives each run its own account id, so the post read back at the end cannot
        // belong to an earlier run.
        String outid = String.valueOf(System.nanoTime());
        // Signs in before sending, so the engine has a current user for the upload and for the
        // list read back below.
        answer(l -> SystemEngine.getInstance().submitThirdAccountData(app, "QZone", outid, "上传妈妈", "", l));
        String desc = "萌照" + outid;
        Intent service = send(desc);

        // The flag is checked right after startCommand(0, 1), so onStartCommand must set it before
        // the background upload finishes.
        Robolectric.buildService(UploadService.class, service).create().startCommand(0, 1);
        assertTrue(app.isUploading());
        // The confirm dialog from send may also be a MyDialog, which is why its content text is
        // part of the wait condition.
        await(() -> ShadowDialog.getLatestDialog() instanceof MyDialog && !app.isUploading()
                && text(ShadowDialog.getLatestDialog(), R.id.dialog_content).equals("图片上传成功"));
        assertEquals("图片上传成功", text(ShadowDialog.getLatestDialog(), R.id.dialog_content));
        assertFalse(app.isUploading());

        // The first entry of page 1 must carry the unique description, which shows that the post
        // reached the server and not only that the dialog appeared.
        @SuppressWarnings("unchecked")
        List<UploadDataModel> posts = (List<UploadDataModel>) answer(l -> SystemEngine.getInstance().getShuoShuoList(app, 1, l)).get("data");
        assertEquals(desc, posts.get(0).getDesc());
    }

    @Test
    public void anUnreachableServerFailsTheUploadAndClearsTheFlag() throws Exception {
        // The service intent is built while the server is still online, so only the upload itself
        // meets the offline server.
        Intent service = send("离线");
        setServerOnline(false);
        try {
            Robolectric.buildService(UploadService.class, service).create().startCommand(0, 1);
            await(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()) && !app.isUploading());
        } finally {
            // Restores the server even when await fails, so later tests are not left offline.
            setServerOnline(true);
        }
        assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
        assertFalse(app.isUploading());
    }

    /** A gallery app's pictures: one row, but no file path column. */
    public static class Photos extends ContentProvider {
        /**
         * Static so that the test can reach the cursor the provider created. query ignores all its
         * arguments and builds a new one-row cursor with only the _ID column on every call.
         */
        static MatrixCursor given;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            given = new MatrixCursor(new String[] { MediaStore.Images.Media._ID });
            given.addRow(new Object[] { 7 });
            return given;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** 从相册选择 answered with no cursor (provider gone), with no path column, then with no row: no photo is set. */
    @Test
    public void aGalleryPickWithoutAFilePathSetsNoPhoto() {
        UploadActivity upload = open();
        upload.findViewById(R.id.upload_camera).performClick();
        // Item 2 of the photo menu opens the gallery picker, and the test expects request code 1
        // for it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        Intent photos = new Intent().setData(Uri.parse("content://photos.test/7"));
        // No provider is registered for photos.test yet at this point.
        shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, photos);
        // The provider is registered only after the first result, so the same URI now resolves to
        // a cursor.
        Robolectric.setupContentProvider(Photos.class, "photos.test");
        shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, photos);
        // The cursor has to be closed even though it had no path column to read.
        assertTrue(Photos.given.isClosed());
        shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        upload.findViewById(R.id.more).performClick();
        // Sending with no photo shows this toast, which proves that none of the three results set
        // a photo.
        assertEquals("请选择照片", ShadowToast.getTextOfLatestToast());
    }

    /** After killing its process the system restarts the sticky service with no intent: no upload runs. */
    @Test
    public void aRestartWithoutIntentStartsNoUpload() {
        // Calls onStartCommand directly with a null intent, the START_FLAG_RETRY flag and start id
        // 2; the flag must stay false afterwards.
        Robolectric.buildService(UploadService.class).create().get().onStartCommand(null, Service.START_FLAG_RETRY, 2);
        assertFalse(app.isUploading());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the photo as the start command does
    public void sendChecksPhotoThenNetworkThenARunningUpload() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved first so it can be put back after it is set to null.
        NetworkInfo online = cm.getActiveNetworkInfo();
        UploadActivity upload = open();
        // No network and a running upload are set up at the same time, so the first click shows
        // that the missing photo is reported ahead of both.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.setUploading(true);
        upload.findViewById(R.id.more).performClick();
        assertEquals("请选择照片", ShadowToast.getTextOfLatestToast());

        // With a photo taken, the network check comes next, even though an upload is still flagged
        // as running.
        takePhoto(upload);
        upload.findViewById(R.id.more).performClick();
        assertEquals("请先检查网络连接", ShadowToast.getTextOfLatestToast());

        // Back online, the running upload blocks sending with a toast and opens no confirm dialog.
        shadowOf(cm).setActiveNetworkInfo(online);
        upload.findViewById(R.id.more).performClick();
        assertEquals("正在后台上传", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof MyDialog);

        // Clearing the flag reaches the confirm dialog, and no service starts until that dialog is
        // confirmed.
        app.setUploading(false);
        upload.findViewById(R.id.more).performClick();
        assertEquals("是否发送", text(ShadowDialog.getLatestDialog(), R.id.dialog_title));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
