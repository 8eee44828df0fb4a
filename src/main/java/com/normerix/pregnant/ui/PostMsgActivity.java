/*
 * Lets the user post a text and/or photo entry. A chooser dialog starts either `CameraActivity`
 * (request 2) or the gallery picker (request 1), and `onActivityResult` records the chosen file in
 * `photoPath` and previews it. Tapping Post runs checks in `uploadImg`, then `uploadFile` sends a
 * multipart POST on a background thread. The outcome comes back as message 0 or 1 to
 * `UploadHandler`, which runs on the thread that built the activity. That handler shows a failure
 * toast or a success dialog, then dismisses the progress dialog. The input views are static, so
 * the static `clearViews` can reset them without an instance.
 */
package com.normerix.pregnant.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.normerix.pregnant.DataApplication;
import com.normerix.pregnant.R;
import com.normerix.pregnant.activity.CameraActivity;
import com.normerix.pregnant.activity.ImageShower;
import com.normerix.pregnant.activity.MainActivity;
import com.normerix.pregnant.core.SystemEngine;
import com.normerix.pregnant.model.UserModel;
import com.normerix.pregnant.utils.CheckNet;
import com.normerix.pregnant.utils.Constants;
import com.normerix.pregnant.widget.MyDialog;
import com.normerix.pregnant.widget.MyProgressDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@EActivity(R.layout.mz_post_msg)
public class PostMsgActivity extends MzActivity implements MyDialog.OnDialogClick
{
	/**
	 * Static views are shared across instances and stay set after this activity ends; clearViews
	 * null-checks them for that reason.
	 */
	@ViewById(R.id.upload_camera)
	static
	ImageView camera;
	@ViewById(R.id.upload_desc)
	static
	TextView desc;
	@ViewById(R.id.agin)
	static
	TextView agin;
	
	private MyProgressDialog dialog;
	private DataApplication app;
	/**
	 * Created during field initialisation, so its messages are handled on the thread constructing
	 * the activity, where touching views is allowed.
	 */
	private UploadHandler handler = new UploadHandler();

	/**
	 * Null or empty means no photo is chosen; it also decides whether the chooser offers a preview
	 * and whether a file part is uploaded.
	 */
	private String photoPath;

	@AfterViews
	void initViews()
	{
		Button btnPost = (Button) findViewById(R.id.btn_post_msg);
		btnPost.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				uploadImg();
			}
		});
		
		app = (DataApplication) getApplication();
		dialog = new MyProgressDialog(this, 0);
	}

	@Click(R.id.upload_camera)
	void onClickCamera()
	{
		showCameraDia();
	}

	private void uploadImg()
	{
		// A post needs a photo or text. Checks then go in order: content, network, and whether the
		// application reports an upload already running.
		if (TextUtils.isEmpty(photoPath) && TextUtils.isEmpty(desc.getText()))
		{
			Toast.makeText(PostMsgActivity.this, "请选择照片或者输入文字", Toast.LENGTH_SHORT).show();
		}
		else if (!CheckNet.GetNetStatus(PostMsgActivity.this))
		{
			Toast.makeText(PostMsgActivity.this, "请先检查网络连接", Toast.LENGTH_SHORT).show();
		}
		else if(app.isUploading())
		{
			Toast.makeText(PostMsgActivity.this, "正在后台上传", Toast.LENGTH_SHORT).show();
		}
		else{
			uploadFile();
		}
	}
	
	private void showCameraDia()
	{
		// Index 0 ("取消") matches no branch below and only dismisses; the preview entry (index 3)
		// exists only once a photo is set.
		String items[];
		if(TextUtils.isEmpty(photoPath))
			items = new String[]{"取消", "拍照", "从相册选择"};
		else
			items = new String[]{"取消", "拍照", "从相册选择", "预览大图"};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("选择")
				.setItems(items, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						if(which == 3)
						{
							Intent intent = new Intent(PostMsgActivity.this,ImageShower.class);
							intent.putExtra("photoPath", photoPath);
							startActivity(intent);
						}
						else if (which == 2)
						{
							Intent i = new Intent(
									Intent.ACTION_PICK,
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							// Request code 1 marks a gallery pick and 2 a camera shot;
							// onActivityResult branches on these values.
							startActivityForResult(i, 1);
						}
						else if (which == 1)
						{
							Intent in = new Intent(PostMsgActivity.this,CameraActivity.class);
							startActivityForResult(in, 2);
						}
					}
				});
		builder.show();
	}

	private void gotoShuoShuoList()
	{
		// getParent() is null unless this activity is hosted inside another; in that case nothing
		// happens.
		MainActivity activity = ((MainActivity) getParent());
		if (activity != null)
			activity.gotoShuoShuoList();
	}

	private void uploadFile()
	{
		// Read on the UI thread before the worker starts, and final so the anonymous thread can
		// capture it.
		final String description = desc.getText().toString().trim();
		
		dialog.show();
		
		new Thread()
		{
			@Override
			public void run()
			{
				HttpPost httpRequest = new HttpPost(
						Constants.UPLOAD);

				try
				{
					MultipartEntity entity = new MultipartEntity(
							HttpMultipartMode.BROWSER_COMPATIBLE);
					// getIMEI returns an empty string rather than null when no device id is
					// available.
					entity.addPart("appId", new StringBody(getIMEI()));
					UserModel userModel = SystemEngine.getInstance()
							.getUserModel();
					String userID = "";
					if (userModel != null && userModel.getUid() != null)
						userID = userModel.getUid();
					entity.addPart("userID", new StringBody(userID));
					entity.addPart("description", new StringBody(description, Charset.forName("UTF-8")));
					// hasPhoto is "1" only when the "pic" file part was actually added, so the
					// server can tell text-only posts apart.
					String hasPhoto = "0";
					if(!TextUtils.isEmpty(photoPath))
					{
						hasPhoto = "1";
						entity.addPart("pic", new FileBody(new File(photoPath),
								"photo.jpg"));
					}
					entity.addPart("hasPhoto", new StringBody(hasPhoto, Charset.forName("UTF-8")));
					httpRequest.setEntity(entity);

					HttpResponse httpResponse = new DefaultHttpClient()
							.execute(httpRequest);

					// Outcomes: a non-200 status sends 0; a 200 body of exactly "0" sends 0; any
					// other 200 body sends 1. For example, a 200 response with body "ok" leads to
					// the success dialog.
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					{
						String strResult = EntityUtils.toString(
								httpResponse.getEntity(), "UTF-8");
						Log.i("pregnant upload result:", strResult);
						if (strResult.equals("0"))
						{
							handler.sendEmptyMessage(0);
						}
						else
						{
							handler.sendEmptyMessage(1);
						}
					}
					else
					{
						handler.sendEmptyMessage(0);
					}
				}
				catch (IOException e)
				{
					// Only IOException is caught; any other exception ends the thread without a
					// message, leaving the progress dialog showing.
					handler.sendEmptyMessage(0);
					e.printStackTrace();
				}
			}
		}.start();
	}

	private String getIMEI()
	{
		TelephonyManager telephonyManager;
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId may return null, which is mapped to "" below.
		String imei = telephonyManager.getDeviceId();
		if(imei==null) imei = "";
		
		return imei;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 2 && resultCode == RESULT_OK && null != data)
		{
			// The camera path is a fixed cache file; the result is accepted only with RESULT_OK
			// and a non-null intent.
			photoPath = Constants.CACHEDIR + "/photo.jpg";
		}
		else if (requestCode == 1 && resultCode == RESULT_OK && null != data)
		{
			Uri selectedImage = data.getData();
			String[] filePathColumn =
			{ MediaStore.Images.Media.DATA };

			// Asks the provider for the DATA column to turn the content URI into a file path.
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			// A provider may give no cursor, no row or no data column; the last photo then stays.
			if (cursor != null)
			{
				try
				{
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (cursor.moveToFirst() && columnIndex >= 0)
						photoPath = cursor.getString(columnIndex);
				}
				finally
				{
					cursor.close();
				}
			}

		}
		
		// Runs for every result, cancelled ones included, so an earlier photo is decoded again; if
		// decoding fails, the preview is left unchanged.
		if(!TextUtils.isEmpty(photoPath))
		{
			Bitmap b = BitmapFactory.decodeFile(photoPath);
			if (b != null)
			{
				camera.setImageBitmap(b);
				agin.setVisibility(View.VISIBLE);
				agin.setText("换一张");
			}
		}
	}

	@Override
	public void onLeftClick(MyDialog dialog)
	{
		dialog.dismiss();
	}

	@Override
	public void onRightClick(MyDialog dialog)
	{
		dialog.dismiss();
	}

	private class UploadHandler extends Handler implements MyDialog.OnDialogClick
	{

		@Override
		public void handleMessage(Message msg)
		{
			// Message 0 and any value other than 1 both show the failure toast.
			if (msg.what == 0)
				toast("图片上传失败");
			else if(msg.what == 1)
			{
				MyDialog dialog = new MyDialog(PostMsgActivity.this);
				dialog.setTitle("提示");
				dialog.setContent("说说发表成功");
				dialog.setOnDialogClickListener(new MyDialog.OnDialogClick()
				{
					@Override
					public void onLeftClick(MyDialog dialog)
					{
						dialog.dismiss();
						gotoShuoShuoList();
					}

					@Override
					public void onRightClick(MyDialog dialog)
					{
						dialog.dismiss();
					}
				}, "好的", "");

				dialog.getWindow().setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				dialog.show();
				// Clearing the inputs and photoPath after success means the next post starts empty
				// and uploads no stale photo.
				clearViews();
				photoPath = null;
			}
			else
				toast("图片上传失败");
			
			// This `dialog` is the activity's progress dialog field; the success dialog above is a
			// local scoped to its block.
			dialog.dismiss();
			super.handleMessage(msg);
		}

		@Override
		public void onLeftClick(MyDialog dialog)
		{
			dialog.dismiss();
		}

		@Override
		public void onRightClick(MyDialog dialog)
		{
			dialog.dismiss();
		}

	}
	
	/**
	 * Each view may be null before binding, hence the checks; the camera view returns to the
	 * add-picture drawable.
	 */
	public static void clearViews()
	{
		if(desc!=null)
			desc.setText("");
		if(camera!=null)
			camera.setImageResource(R.drawable.btn_add_pic);
		if(agin!=null)
			agin.setVisibility(View.GONE);
	}
	

}
