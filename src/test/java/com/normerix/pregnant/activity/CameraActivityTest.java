/*
 * Tests CameraActivity's capture, retake, use and cancel flow under Robolectric. Every test goes
 * through open(), which builds the activity to the resumed state and then calls each registered
 * surface callback by hand, because the fake holder only records callbacks and never fires them.
 * The tests then click the capture and use labels and check the label texts, the photo file and
 * the result code. BusyCamera replaces Camera.open() for one test so the activity meets a camera
 * that refuses to connect, and native graphics mode makes the captured data fail to decode in
 * another.
 */
package com.normerix.pregnant.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera as PostMsg starts it; Robolectric's camera shadow is the device. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /** Starts the camera by the intent its caller sends and gives it its preview surface, created then sized. */
    public static CameraActivity open(Intent intent) {
        // setup() runs create, start, post-create and resume, so the SurfaceView exists and the
        // activity has added its holder callbacks before the loop reads them.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        SurfaceView surface = activity.findViewById(R.id.surface_camera);
        // Each callback gets surfaceCreated before surfaceChanged, the order a real surface uses;
        // all callbacks see the same RGBX_8888 format and a 480 by 640 size.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
            callback.surfaceChanged(surface.getHolder(), PixelFormat.RGBX_8888, 480, 640);
        }
        return activity;
    }

    @Test
    public void captureWritesThePhotoAndUseReturnsOk() {
        // The photo is deleted first so that the length check below can pass only on a file
        // written by this test's capture; File.length() is 0 for a missing file.
        File photo = new File(Constants.CACHEDIR, "photo.jpg");
        photo.delete();
        CameraActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class));
        TextView capture = activity.findViewById(R.id.capture), use = activity.findViewById(R.id.use);

        // The first click takes a picture and switches both labels to the retake-and-use state.
        capture.performClick();
        assertTrue(photo.length() > 0);
        assertEquals("重拍", capture.getText().toString());
        assertEquals("使用照片", use.getText().toString());
        // The second click is a retake, which puts both labels back to the capture-and-cancel
        // state.
        capture.performClick();
        assertEquals("拍照", capture.getText().toString());
        assertEquals("取消", use.getText().toString());
        // Capturing again before clicking use makes use mean "use photo", so finishing returns
        // RESULT_OK and not a cancel.
        capture.performClick();
        use.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void cancelReturnsCanceled() {
        CameraActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class));
        ((TextView) activity.findViewById(R.id.use)).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /** A camera another app holds: open() fails as the camera service refuses it. */
    @Implements(Camera.class)
    public static class BusyCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void aCameraThatCannotOpenLeavesOnlyCancel() {
        // With no camera, the capture click must not crash, and use still acts as cancel.
        CameraActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class));
        ((TextView) activity.findViewById(R.id.capture)).performClick();
        ((TextView) activity.findViewById(R.id.use)).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the shadow camera's empty picture data then decodes to nothing
    public void aPictureThatCannotBeSavedIsNotOffered() {
        // Here the picture cannot be saved, so after capture use stays at cancel and clicking it
        // returns RESULT_CANCELED.
        CameraActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class));
        TextView capture = activity.findViewById(R.id.capture), use = activity.findViewById(R.id.use);
        capture.performClick();
        assertEquals("取消", use.getText().toString());
        use.performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // A later capture click still leaves the label at its capture text, never at retake.
        capture.performClick();
        assertEquals("拍照", capture.getText().toString());
    }
}
