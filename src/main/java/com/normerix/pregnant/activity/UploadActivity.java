/*
 * Lets the user choose a photo from the camera or the gallery, add a description, and hand both to
 * UploadService after a confirmation dialog. photoPath is the shared state: onActivityResult sets
 * it and shows a preview, the option list gains a preview entry once it is set, and the send
 * button refuses to go on without it. Sending passes three checks in order (photo chosen, network
 * up, no upload already running) before MyDialog appears, and its right button starts the service.
 */
package com.normerix.pregnant.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.normerix.pregnant.DataApplication;
import com.normerix.pregnant.R;
import com.normerix.pregnant.service.UploadService;
import com.normerix.pregnant.utils.CheckNet;
import com.normerix.pregnant.utils.Constants;
import com.normerix.pregnant.widget.MyDialog;
import com.normerix.pregnant.widget.MyDialog.OnDialogClick;

public class UploadActivity extends Activity implements OnClickListener,OnDialogClick{
	private EditText desc;
	private ImageView camera;
	private TextView agin;
	/**
	 * Null until a photo is picked; a camera result sets the fixed cache path photo.jpg, and a
	 * gallery result sets the file path read from the media store.
	 */
	private String photoPath;
	private DataApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload);
		app  = (DataApplication) getApplication();
		findViewById(R.id.back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("上传萌图");
		// The header's more button doubles as the send button here.
		ImageView mail = (ImageView) findViewById(R.id.more);
		mail.setVisibility(View.VISIBLE);
		mail.setImageResource(R.drawable.mail_normal);
		desc = (EditText) findViewById(R.id.upload_desc);
		camera = (ImageView) findViewById(R.id.upload_camera);
		agin = (TextView) findViewById(R.id.agin);
		mail.setOnClickListener(this);
		camera.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_camera:
			// Item positions map to which below: 0 only dismisses, 1 opens CameraActivity with
			// request 2, 2 opens the gallery picker with request 1, and 3, present only once
			// photoPath is set, opens ImageShower.
			final String[] items;
			if(TextUtils.isEmpty(photoPath)){
				items = new String[]{"取消","拍照","从相册选择"};
			}else{
				items = new String[]{"取消","拍照","从相册选择","预览大图"};
			}
			
			new AlertDialog.Builder(this).setTitle("选择").setItems(items, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if(which ==3){
						Intent intent = new Intent(UploadActivity.this, ImageShower.class);
						intent.putExtra("photoPath", photoPath);
						startActivity(intent);
					}else if(which ==2){
						Intent pickIntent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(pickIntent, 1);
					}else if(which==1){
						Intent cameraIntent = new Intent(UploadActivity.this, CameraActivity.class);
						startActivityForResult(cameraIntent, 2);
					}
				}
			}).show();
			break;
		case R.id.back:
			finish();
			break;
		case R.id.more:
			// Only the first failing check shows its toast; with no photo chosen, for example, the
			// network is never tested.
			if(TextUtils.isEmpty(photoPath)){
				Toast.makeText(this, "请选择照片", Toast.LENGTH_SHORT).show();
			}else if(!CheckNet.GetNetStatus(this)){
				Toast.makeText(this, "请先检查网络连接", Toast.LENGTH_SHORT).show();
			}else if(app.isUploading()){
				Toast.makeText(this, "正在后台上传", Toast.LENGTH_SHORT).show();
			}else{
				MyDialog dialog = new MyDialog(this);
				dialog.setTitle("是否发送");
				dialog.setContent("我已详细阅读并同意照片上传协议");
				dialog.setOnDialogClickListener(this, "不,我再看看", "发送");
				dialog.show();
			}
			break;
		default:
			break;
		}
	}

	private void uploadFile() {
		// The description is trimmed and may be empty; the service gets it and the path as extras,
		// and this activity does not wait for the result.
		String description = desc.getText().toString().trim();
		Intent intent = new Intent(this, UploadService.class);
		intent.putExtra("desc", description);
		intent.putExtra("photoPath", photoPath);
		startService(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera path is fixed rather than read from data, yet data must still be non-null for
		// the result to count.
		if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
			 photoPath = Constants.CACHEDIR + "/photo.jpg";
		} else if (requestCode == 1&& resultCode == RESULT_OK && data != null) {
			Uri selectedImage = data.getData();
			// The DATA column holds the file path of the chosen image.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			// A provider may give no cursor, no row or no data column; the last photo then stays.
			if (cursor != null) {
				try {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (cursor.moveToFirst() && columnIndex >= 0) {
						photoPath = cursor.getString(columnIndex);
					}
				} finally {
					cursor.close();
				}
			}
		}
		
		// Runs after every result, a cancel included, so an earlier photo is redrawn; a file that
		// fails to decode leaves the preview unchanged.
		if(!TextUtils.isEmpty(photoPath)){
			Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
			if(bitmap!=null){
				camera.setImageBitmap(bitmap);
				agin.setVisibility(View.VISIBLE);
				agin.setText("换一张");
			}
		}
	}

	@Override
	public void onLeftClick(MyDialog dialog) {
		dialog.dismiss();
	}

	@Override
	public void onRightClick(MyDialog dialog) {
		// Dismisses first, then starts the upload; the left button only dismisses.
		dialog.dismiss();
		uploadFile();
	}
	
}
