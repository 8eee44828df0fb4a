/*
 * Shows a live camera preview, takes one still photo, saves it as a JPEG in the cache folder and
 * returns to the caller with OK or CANCELED. The surface callback opens the camera when the
 * preview surface appears and releases it when the surface goes away. The shared camera field is
 * null whenever no camera is open, and both capture paths check it. The button labels act as the
 * screen's state: capture toggles between take and retake, and use switches between cancel and
 * use-photo, the latter only after the picture callback has saved the file.
 */
package com.normerix.pregnant.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.utils.Constants;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class CameraActivity extends Activity {

	/**
	 * Null whenever no camera is open: before the surface exists, after a failed open, or after
	 * release.
	 */
	private Camera camera;
	TextView use = null;
	TextView capture = null;
	private Camera.Parameters parameters = null;

	/**
	 * 获取相机预览画面需要旋转的角度
	 * 
	 * @return
	 */
	public int getPreviewDegree() {
		// 获得手机的方向
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		// Maps the display rotation to a preview rotation. For example, ROTATION_0 (upright) gives
		// 90 and ROTATION_90 gives 0. A value outside the four cases leaves 0.
		int degree = 0;
		// 根据手机的方向计算相机预览画面应该选择的角度
		switch (rotation) {
		case Surface.ROTATION_0:
			degree = 90;
			break;
		case Surface.ROTATION_90:
			degree = 0;
			break;
		case Surface.ROTATION_180:
			degree = 270;
			break;
		case Surface.ROTATION_270:
			degree = 180;
			break;
		}
		return degree;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surface_camera);
		surfaceView.getHolder().setKeepScreenOn(true);// 屏幕常亮
		surfaceView.getHolder().addCallback(new SurfaceCallback());// 为SurfaceView的句柄添加一个回调函数
		capture = (TextView) findViewById(R.id.capture);
		use = (TextView) findViewById(R.id.use);
		
		
		capture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(capture.getText().toString().equals("拍照")){
					if (camera != null) {
						// "重拍" shows at once; "使用照片" only once the picture callback has written the photo.
						camera.takePicture(null, null, new MyPictureCallback());
						capture.setText("重拍");
					}
				}else if(capture.getText().toString().equals("重拍")){
					if (camera != null) {
						// Restarts the preview that the picture callback stopped. Use goes back to
						// cancel, so an earlier shot cannot be accepted until a new one has been
						// saved.
						camera.startPreview();
						use.setText("取消");
						capture.setText("拍照");
					}
				}
				
			}
		});
		use.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(use.getText().toString().equals("使用照片")){
					// Returns the launching intent unchanged. The photo is not attached; it stays
					// at the fixed cache path.
					setResult(Activity.RESULT_OK, getIntent());
					CameraActivity.this.finish();
				}else if(use.getText().toString().equals("取消")){
					setResult(Activity.RESULT_CANCELED, getIntent());
					CameraActivity.this.finish();
				}

			}
		});
	}

	private final class SurfaceCallback implements SurfaceHolder.Callback {
		// Surface变化时调用该方法
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// surfaceChanged can follow a failed open in surfaceCreated, which leaves camera null.
			if (camera == null) {// the camera could not be opened
				return;
			}
			parameters = camera.getParameters(); // 获取各项参数
			parameters.setPreviewSize(width, height); // 设置预览大小
			parameters.setPictureSize(width, height); // 设置保存的图片尺寸
			parameters.setJpegQuality(80); // 设置照片质量
		}

		// Surface创建时调用该方法
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// If no camera opens, the next call throws. The catch only logs it, so the field
				// keeps whatever open returned and the other handlers' null checks apply.
				camera = Camera.open(); // 打开摄像头
				camera.setPreviewDisplay(holder); // 设置用于显示拍照影像的SurfaceHolder对象
				camera.setDisplayOrientation(getPreviewDegree());
				camera.startPreview();// 开始预览
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (camera != null) {
				// Releasing frees the device camera, and nulling the field makes the button and
				// surface handlers skip camera calls.
				camera.release(); // 释放照相机
				camera = null;
			}
		}
	}

	private final class MyPictureCallback implements Camera.PictureCallback {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				// 解码拍摄的图像
				Bitmap bMap = BitmapFactory.decodeByteArray(data, 0,
						data.length);
				Configuration config = getResources().getConfiguration(); // 获取设置的配置信息
				int ori = config.orientation; // 获取屏幕方向
				// In portrait, the decoded image is rotated 90 degrees clockwise before saving, so
				// the file matches the screen's orientation.
				if (ori == Configuration.ORIENTATION_PORTRAIT) {
					Matrix matrix = new Matrix();
					matrix.reset();
					matrix.postRotate(90);
					bMap = Bitmap.createBitmap(bMap, 0, 0, 
							bMap.getWidth(), bMap.getHeight(), matrix, true);
				}
				
				Bitmap bmp = BitmapFactory.decodeByteArray(data, 0,
						data.length);
				
				// The file name is fixed, so each shot overwrites the previous one.
				File f = new File(Constants.CACHEDIR, "/photo.jpg");
	            // new一个输出流对象
	            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
	            try {
	                bMap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
	                bos.flush();
	            } finally {
	                // The finally block closes the stream even if compress or flush throws. That
	                // exception still reaches the outer catch, which skips the label change below,
	                // so the photo cannot be accepted.
	                bos.close();
	            }
				// Keeps the preview stopped on the taken shot until retake restarts it.
				camera.stopPreview();
				use.setText("使用照片");

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
