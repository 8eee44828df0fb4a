/*
 * Reads the current choice from the position extra and shows every entry of
 * TemplateActivity.tempPath in a grid, with that entry framed. A tap ends the screen with
 * RESULT_OK, the index and the uri. The inner adapter reads position from the enclosing activity,
 * so the frame follows the extra. The back button only finishes, so the caller gets the default
 * cancelled result.
 */
package com.normerix.pregnant.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 选择拼图背景：列出 TemplateActivity.tempPath 的背景，当前的一张带框；点中一张返回它的 position 和 path。
 */
public class TemplateNextActivity extends Activity {

	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template_next);
		// The default of 0 frames the first background when the caller sends no position.
		position = getIntent().getIntExtra("position", 0);
		((TextView) findViewById(R.id.title)).setText("选择背景");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		GridView grid = (GridView) findViewById(R.id.template_grid);
		grid.setAdapter(new TemplateAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				Intent data = new Intent();
				// The grid position equals the tempPath index, because the adapter walks the array
				// in order.
				data.putExtra("position", index);
				data.putExtra("path", TemplateActivity.tempPath[index]);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private class TemplateAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return TemplateActivity.tempPath.length;
		}

		@Override
		public Object getItem(int index) {
			return TemplateActivity.tempPath[index];
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			// Only views made below ever come back here, so the cast holds. Only new views get
			// their size and padding.
			ImageView image = (ImageView) convertView;
			if (image == null) {
				image = new ImageView(TemplateNextActivity.this);
				float density = getResources().getDisplayMetrics().density;
				image.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, (int) (200 * density)));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				int pad = (int) (4 * density);
				image.setPadding(pad, pad, pad, pad);
			}
			// Set on every bind so that a reused cell never keeps another row's frame. The padding
			// is what lets this colour show as a border around the image.
			image.setBackgroundColor(index == position ? Color.parseColor("#ff6f91")
					: Color.TRANSPARENT);
			ImageLoader.getInstance().displayImage(TemplateActivity.tempPath[index], image);
			return image;
		}
	}
}
