/*
 * Builds a photo collage over a template background and saves the result as an image. The chosen
 * photo paths in resultList are loaded one by one into movable SingleTouchView layers inside
 * mFrameLayout, and mTouchViewList tracks those same layers. The photo selector, the text editor
 * and the template picker each return through onActivityResult, which adds, removes or restyles
 * layers. resultList and mTouchViewList are updated together whenever a photo is removed. Saving
 * captures the frame's drawing cache on the UI thread, writes it to a file on a background thread,
 * then broadcasts the file path and closes the screen.
 */
package com.normerix.pregnant.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.normerix.pregnant.DataApplication;
import com.normerix.pregnant.R;
import com.normerix.pregnant.album.util.FileUtils;
import com.normerix.pregnant.album.view.SingleTouchView;
import com.normerix.pregnant.ui.TemplateActivity;
import com.normerix.pregnant.ui.TemplateNextActivity;
import com.normerix.pregnant.widget.MyProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Touch;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_puzzle)
public class PuzzleActivity extends FragmentActivity implements
		SingleTouchView.OnRefocusListener {
	private static final String TAG = "MainActivity";

	/**
	 * Request code for the template picker; onActivityResult matches results against it.
	 */
	private final static int RESULT_CODE_TEMP = 0x1108;
	@ViewById(R.id.framlayout)
	FrameLayout mFrameLayout;
	/**
	 * Layers currently on the frame, in the order they were added.
	 */
	private ArrayList<SingleTouchView> mTouchViewList;
	@ViewById(R.id.iv_bg)
	ImageView bgImageView;
	/**
	 * Index of the current template in TemplateActivity.tempPath, passed to the text and template
	 * screens so they open on the same background; it starts at 0, matching the background set in
	 * initViews.
	 */
	private int position;
	private ArrayList<String> resultList;
	private MyProgressDialog dialog;
	/**
	 * Action of the broadcast sent after a save, carrying the absolute file path in the "filePath"
	 * extra.
	 */
	public static final String BROADCAST_ACTION_SAVE = "com.normerix.save";

	@AfterViews
	public void initViews() {
		resultList = getIntent().getStringArrayListExtra("select_result");
		// The drawing cache must be on, because save reads the composed frame with
		// getDrawingCache.
		mFrameLayout.setDrawingCacheEnabled(true);
		mTouchViewList = new ArrayList<SingleTouchView>();
		// Each layer appears only when its asynchronous load completes, so the stacking order on
		// the frame can differ from the list order.
		addViews(resultList);
		// 为ImageView添加默认模板
		ImageLoader.getInstance().displayImage(TemplateActivity.tempPath[0],
				bgImageView);
	}

	/**
	 * Tapping the background turns off editing on every layer; returning true consumes the touch.
	 */
	@Touch(R.id.iv_bg)
	public boolean touchBg() {
		for (int i = 0; i < mTouchViewList.size(); i++) {
			mTouchViewList.get(i).setEditable(false);
		}
		return true;
	}

	@Click(R.id.date)
	public void turnBack() {
		finish();
	}

	@Click(R.id.btn_save)
	public void save() {
		// The dialog is created on the first save and reused afterwards.
		if (dialog == null) {
			dialog = new MyProgressDialog(this, 0);
		}
		dialog.show();
		// Editing is turned off on each layer before the capture, so every layer is drawn in its
		// non-editable state.
		for (int i = 0; i < mTouchViewList.size(); i++) {
			mTouchViewList.get(i).setEditable(false);
		}
		// The frame is copied here, on the UI thread, and written on a background thread. The
		// progress dialog stays up until afterSave dismisses it.
		saveBitmap(Bitmap.createBitmap(mFrameLayout.getDrawingCache()));

	}
	
	@Background
	public void saveBitmap(Bitmap bm){
		Log.e(TAG, "保存图片");
		// Any existing file at the temporary path is deleted before the new image is written.
		File f = FileUtils.createTmpFile(getApplicationContext());
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			// PNG is lossless, so Android ignores the quality value 90.
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			Log.i(TAG, "已经保存");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// afterSave is marked @UiThread, so the toast, the broadcast and the dialog all run on the
		// main thread.
		afterSave(f);
	}
	
	@UiThread
	public void afterSave(File f){
		
		Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_LONG).show();
		Intent intent = new Intent(BROADCAST_ACTION_SAVE);
		intent.putExtra("filePath", f.getAbsolutePath());
		sendBroadcast(intent);
		finish();
		dialog.dismiss();
	}

	/**
	 * Opens the photo selector with the current photos preselected, no camera tile and at most 9
	 * selections; the result comes back under request code 8449.
	 */
	public void turnToPhoto(View v) {
		Intent intent = new Intent(PuzzleActivity.this,
				MultiImageSelectorActivity.class);
		// 是否显示拍摄图片
		intent.putExtra("show_camera", false);
		// 最大可选择图片数量
		intent.putExtra("max_select_count", 9);
		// 选择模式
		intent.putExtra("select_count_mode", 1);
		// 默认选择
		intent.putExtra("default_list", resultList);

		intent.putExtra("from_which", PuzzleActivity.class.getSimpleName());
		startActivityForResult(intent, 8449);
	}

	/**
	 * The text editor shows the current template; its bitmap comes back through DataApplication
	 * under request code 1000.
	 */
	public void turnToText(View v) {
		Intent intent = new Intent(getApplicationContext(), TextActivity_.class);
		intent.putExtra("position", position);
		startActivityForResult(intent, 1000);
	}

	public void turnToTemp(View v) {
		Intent intent = new Intent(getApplicationContext(),
				TemplateNextActivity.class);
		intent.putExtra("position", position);
		startActivityForResult(intent, RESULT_CODE_TEMP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancel, change nothing.
		if (resultCode == android.app.Activity.RESULT_OK) {
			if (1000 == requestCode) {
				// 绘制文本图
				// 从DataApplication中获取Bitmap
				DataApplication app = (DataApplication) getApplicationContext();
				// TextActivity.addText stores this bitmap just before it finishes; no file path is
				// set on the layer, so path-based removal never matches it.
				Bitmap	bitmap = app.mBitmap;
				SingleTouchView singleTouchView = new SingleTouchView(
						getApplicationContext(), bitmap);
				singleTouchView.registFocusListener(this);
				mTouchViewList.add(singleTouchView);
				mFrameLayout.addView(singleTouchView);
			} else if (RESULT_CODE_TEMP == requestCode) {
				// Stores the new index so later text and template screens open on this template.
				position = data.getIntExtra("position", 0);
				String path = data.getStringExtra("path");
				ImageLoader.getInstance().displayImage(path, bgImageView);
			} else if (8449 == requestCode) {
				// Compares the old selection with the new one: for old [a, b] and new [b, c], a is
				// removed, c is appended and loaded, and b's layer stays exactly where it is.
				ArrayList<String> tempList = data
						.getStringArrayListExtra("select_result");
				ArrayList<String> removePaths = new ArrayList<String>();
				String path;
				// Removals are collected first because removeViewByPath edits resultList, which
				// this loop is still reading.
				for (int i = 0; i < resultList.size(); i++) {
					path = resultList.get(i);
					// 如果原始集合中的元素为新选择的集合中不包含，表示该元素被删除
					if (!tempList.contains(path)) {
						removePaths.add(path);
					}
				}
				// 根据路径删除View
				removeViewByPath(removePaths);

				for (int i = 0; i < tempList.size(); i++) {
					path = tempList.get(i);
					if (!resultList.contains(path)) {
						resultList.add(path);
						// 添加View
						addView("file://" + path);
					}
				}
			}
		}
	}



	/**
	 * No-op listener, so callers override only the callbacks they need; if a load fails, no layer
	 * is added.
	 */
	public abstract class DefaultImageLoadingListener implements ImageLoadingListener {
		@Override
		public void onLoadingStarted(String imageUri, View view) {}
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {}
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {}
	}

	public void addView(String path) {
		// 根据uri获取bitmap
		ImageLoader.getInstance().loadImage(path, new DefaultImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				Log.e(TAG, "onLoadingComplete  -- "
						+ imageUri.replace("file://", ""));
				SingleTouchView singleTouchView = new SingleTouchView(
						getApplicationContext(), loadedImage);
				singleTouchView.registFocusListener(PuzzleActivity.this);
				// 设置每个模板的地址
				singleTouchView.setFilePath(imageUri.replace("file://", ""));
				mTouchViewList.add(singleTouchView);
				mFrameLayout.addView(singleTouchView);
			}
		});
	}

	/**
	 * 根据图片路径显示模板上的图片
	 * 
	 * @param paths
	 */
	public void addViews(ArrayList<String> paths) {
		for (int i = 0; i < resultList.size(); i++) {
			// 添加View
			addView("file://" + resultList.get(i));
		}
	}

	/**
	 * 根据路径删除View
	 * 
	 * @param removePaths
	 */
	public void removeViewByPath(ArrayList<String> removePaths) {
		// With nothing to remove, the layer list is left unchanged.
		if (removePaths.isEmpty()) {
			return;
		}
		SingleTouchView singleTouchView;
		// The layers to keep are copied into a new list rather than removed in place, so the index
		// loop is not disturbed.
		ArrayList<SingleTouchView> swapTouchViewList = new ArrayList<SingleTouchView>();
		for (int i = 0; i < mTouchViewList.size(); i++) {
			singleTouchView = mTouchViewList.get(i);
			// 如果模板上的图片的路径为要删除的图片路径，进行删除，否则添加到临时集合中
			if (removePaths.contains(singleTouchView.getFilePath())) {
				// Drops the path from resultList as well, keeping both lists in step.
				resultList.remove(singleTouchView.getFilePath());
				mFrameLayout.removeView(singleTouchView);
			} else {
				swapTouchViewList.add(singleTouchView);
			}
		}
		mTouchViewList = swapTouchViewList;
	}

	@Override
	public void onReFocused(View v) {
		Log.e(TAG, "onReFocused");
		for (int i = 0; i < mTouchViewList.size(); i++) {
			if (v != mTouchViewList.get(i)) {
				mTouchViewList.get(i).setEditable(false);
			}
		}
	}

	@Override
	public void onDelete(View v) {
		Log.e(TAG, "onDelete");
		SingleTouchView sv = (SingleTouchView) v;
		resultList.remove(sv.getFilePath());
		mTouchViewList.remove(v);
		mFrameLayout.removeView(v);
	}
}
