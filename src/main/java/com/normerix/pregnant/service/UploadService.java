/*
 * Uploads one photo and its description to the server as a multipart POST on a worker thread,
 * started by an Intent that carries "desc" and "photoPath". The application's uploading flag is
 * set before the thread starts and cleared in the thread's finally block. The worker reports the
 * result through a Handler that runs on the main thread. That handler shows a toast when the
 * upload starts, a toast on failure and a system-level dialog on success.
 */
package com.normerix.pregnant.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.normerix.pregnant.DataApplication;
import com.normerix.pregnant.core.SystemEngine;
import com.normerix.pregnant.model.UserModel;
import com.normerix.pregnant.ui.PostMsgActivity;
import com.normerix.pregnant.utils.Constants;
import com.normerix.pregnant.widget.MyDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UploadService extends Service {
    private DataApplication app;
    /**
     * Created when the service is built on the main thread, so handleMessage runs there even
     * though the worker thread sends the messages. The codes are 0 for failure, 1 for success and
     * 2 for "started".
     */
    private UploadHandler handler = new UploadHandler();
    private String description;
    private String photoPath;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        app = (DataApplication) getApplication();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {// restarted after its process was killed: no upload to run
            return super.onStartCommand(intent, flags, startId);
        }
        description = intent.getStringExtra("desc");
        photoPath = intent.getStringExtra("photoPath");
        // Set before the worker starts, and cleared only in its finally block, so the flag stays
        // true for the whole request, including a request that fails or returns a status other
        // than 200.
        app.setUploading(true);
        handler.sendEmptyMessage(2);
        // The HTTP call runs on its own thread because Android does not allow network access on
        // the main thread.
        new Thread() {
            @Override
            public void run() {
                HttpPost httpRequest = new HttpPost(Constants.UPLOAD);
                DefaultHttpClient client = new DefaultHttpClient();

                try {
                    MultipartEntity entity = new MultipartEntity(
                            HttpMultipartMode.BROWSER_COMPATIBLE);

                    // Sends the device ID as the app-ID field, or an empty string when the
                    // telephony service returns none.
                    entity.addPart(Constants.APPID, new StringBody(getIMEI()));
                    UserModel userModel = SystemEngine.getInstance().getUserModel();

                    String userID = "";
                    // Sends an empty user ID when nobody is logged in or the model has no uid, so
                    // an anonymous upload still goes out.
                    if(userModel!=null && userModel.getUid()!=null){
                        userID = userModel.getUid();
                    }
                    entity.addPart(Constants.USERID, new StringBody(userID));

                    entity.addPart(Constants.DESCRIPTION, new StringBody(description,
                            Charset.forName("UTF-8")));
                    // The file is always sent under the name "photo.jpg", whatever it is called on
                    // the device.
                    entity.addPart(Constants.PIC, new FileBody(new File(photoPath),
                            "photo.jpg"));

                    httpRequest.setEntity(entity);

                    HttpResponse httpResponse = client
                            .execute(httpRequest);
                    // A status other than 200 sends no message, so the user sees only the earlier
                    // "started" toast.
                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String strResult = EntityUtils.toString(
                                httpResponse.getEntity(), "UTF-8");
                        Log.i("pregnant upload result:", strResult);
                        // A body of exactly "0" is handled as failure (message 0), and any other
                        // body of a 200 response as success (message 1).
                        if (strResult.equals("0")) {
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    }
                } catch (IOException e) {
                    // A network or file error is reported to the user the same way as a server
                    // failure.
                    handler.sendEmptyMessage(0);
                    e.printStackTrace();
                } finally {
                    // Releases the client's connections on every path, including after an
                    // exception.
                    client.getConnectionManager().shutdown();
                    app.setUploading(false);
                }
            }
        }.start();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 获取IMEI号，识别手机的唯一性
     */
    private String getIMEI() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        return imei == null ? "" : imei;
    }

    private class UploadHandler extends Handler implements MyDialog.OnDialogClick {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Toast.makeText(UploadService.this, "图片上传失败", Toast.LENGTH_SHORT)
                        .show();
            } else if (msg.what == 1) {
                MyDialog dialog = new MyDialog(UploadService.this);
                dialog.setTitle("提示");
                dialog.setContent("图片上传成功");
                dialog.setOnDialogClickListener(this, "好的", "");
                // The dialog is raised from a service, which has no activity window, so it is
                // given the system-alert window type.
                dialog.getWindow().setType(
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                dialog.show();
                // After a successful upload, the static PostMsgActivity.clearViews is called so
                // the compose screen is cleared.
                PostMsgActivity.clearViews();
            } else if (msg.what == 2) {
                Toast.makeText(UploadService.this, "开始后台上传", Toast.LENGTH_SHORT)
                        .show();
            }
            super.handleMessage(msg);
        }

        /**
         * Both dialog buttons just close the dialog; nothing is retried or changed.
         */
        @Override
        public void onRightClick(MyDialog dialog) {
            dialog.dismiss();
        }

        @Override
        public void onLeftClick(MyDialog dialog) {
            dialog.dismiss();
        }
    }
}
