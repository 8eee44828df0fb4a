/*
 * Lets the user pick several gallery images and hands back their file paths. onCreate reads the
 * limit and any preselected paths, loads every image path from MediaStore into imageList, then
 * wires up the grid. A tap toggles a path in resultList, and both the commit label and the grid's
 * check boxes read from that list. Commit returns resultList with RESULT_OK; back finishes without
 * setting a result.
 */
package com.normerix.pregnant.album;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.normerix.pregnant.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 从手机图库（MediaStore）选图：最多 max_select_count 张，开始时选中 default_list，
 * 完成时以 select_result 返回所选图片的路径。
 */
public class MultiImageSelectorActivity extends Activity {

	/**
	 * Every gallery path, newest first; it is filled once, and grid positions index into it.
	 */
	private final ArrayList<String> imageList = new ArrayList<String>();
	/**
	 * Selected paths in the order they were chosen; this same list is returned as the result.
	 */
	private ArrayList<String> resultList;
	private int maxCount;
	private Button commitButton;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_image_selector);
		Intent intent = getIntent();
		// When the extra is absent the limit is 9.
		maxCount = intent.getIntExtra("max_select_count", 9);
		resultList = new ArrayList<String>();
		ArrayList<String> defaultList = intent.getStringArrayListExtra("default_list");
		if (defaultList != null) {
			resultList.addAll(defaultList);
		}
		// Loaded before the adapter is created, so the grid's first layout already sees every
		// image.
		loadImages();

		((TextView) findViewById(R.id.title)).setText("选择图片");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commitButton = (Button) findViewById(R.id.selector_commit);
		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putStringArrayListExtra("select_result", resultList);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		// Needs commitButton assigned and resultList filled first. Example: one default path with
		// the limit 9 shows 完成(1/9).
		updateCommit();

		GridView grid = (GridView) findViewById(R.id.selector_grid);
		adapter = new ImageAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				String path = imageList.get(index);
				// Tapping a chosen image always unselects it, even at the limit; only adding is
				// ever refused.
				if (resultList.contains(path)) {
					resultList.remove(path);
				} else if (resultList.size() >= maxCount) {
					Toast.makeText(getApplicationContext(), "最多只能选择" + maxCount + "张图片",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					resultList.add(path);
				}
				updateCommit();
				adapter.notifyDataSetChanged();
			}
		});
	}

	/** 图库中的图片路径，新的在前 */
	private void loadImages() {
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves imageList empty, so the grid shows nothing instead of failing.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			// Column 0 is the only projected column, DATA, which is the file path.
			imageList.add(cursor.getString(0));
		}
		cursor.close();
	}

	private void updateCommit() {
		commitButton.setText("完成(" + resultList.size() + "/" + maxCount + ")");
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public Object getItem(int index) {
			return imageList.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.multi_image_selector_item, parent,
						false);
			}
			String path = imageList.get(index);
			ImageLoader.getInstance().displayImage("file://" + path,
					(ImageView) view.findViewById(R.id.selector_image));
			((CheckBox) view.findViewById(R.id.selector_check)).setChecked(resultList
					.contains(path));
			return view;
		}
	}
}
