/*
 * Shows a fixed grid of three recipes, each with a picture and a title, and opens ShowDetail for
 * the tapped one. onCreate fills three parallel static arrays through initdata before creating the
 * adapter, because getCount, getView and the click listener all index those arrays by grid
 * position. For each cell, getView starts a MyTask that decodes the drawable at half size off the
 * main thread, then sizes and fills the cell's ImageView on the main thread. The top-right button
 * opens Search_boby.
 */
package com.normerix.pregnant.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.utils.PublicType;

public class BoBy_EightActivity extends Activity {   
	static String[] boby_title;
	static int[] boby_img_icon;
	static String[] boby_url;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yunfus_main);
		((TextView)findViewById(R.id.title)).setText("宝宝食谱");
		// The back control only finishes this activity and returns to the previous screen.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The layout's R.id.more view is made visible and reused as the search button.
		ImageView img_btn=(ImageView)findViewById(R.id.more);
		img_btn.setVisibility(View.VISIBLE);
		img_btn.setImageResource(R.drawable.search_normal);
		img_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent is=new Intent(BoBy_EightActivity.this, Search_boby.class);
				startActivity(is);
			}
		});
	// Must run before setAdapter, since the arrays stay null until initdata assigns them and the
	// adapter reads them as soon as the grid lays out.
	initdata();
	GridView grid_view=(GridView)findViewById(R.id.yunfu_gridview);	 
	DemandGridAdapter adapter=new DemandGridAdapter();
	grid_view.setAdapter(adapter);
	grid_view.setOnItemClickListener(itemlistener);		
}
	
	/**
	 * The grid position selects the same entry in all three arrays. For example, tapping the
	 * second cell (position 1) sends babyCookDetail11.html together with that cell's title and
	 * drawable id.
	 */
	private AdapterView.OnItemClickListener itemlistener=new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent itendetail=new Intent(BoBy_EightActivity.this,ShowDetail.class);
			itendetail.putExtra("url", boby_url[position]);
			itendetail.putExtra("title", boby_title[position]);
			itendetail.putExtra("img_resouse", boby_img_icon[position]);
			itendetail.putExtra("type", PublicType.type_baobaoshipu);
			startActivity(itendetail);
		}
	};
	
	//初始数据
	static void initdata(){
		boby_img_icon = new int[] { R.drawable.sanseshuijiao,R.drawable.xiandanhuangjunangu,R.drawable.zhengdanjiao};
		boby_title=new String[]{"三色水饺","咸蛋黄焗南瓜","蒸蛋饺"};
		boby_url=new String[]{"file:///android_asset/baike/babyCookDetail10.html",
							  "file:///android_asset/baike/babyCookDetail11.html",
							  "file:///android_asset/baike/babyCookDetail12.html"};
	}
	
	/**
	 * One task is created per getView call. It keeps the position and the target view in fields so
	 * onPostExecute, running on the main thread, can use what doInBackground read.
	 */
	private class MyTask extends AsyncTask<Object, Void, Void> {
		private Bitmap bitmap;
		private ImageView imageview;
		private int position;

		@Override
		protected Void doInBackground(Object... params) {
			position = (Integer) params[0];
			imageview = (ImageView) params[1];
			BitmapFactory.Options options = new BitmapFactory.Options();
			// An inSampleSize of 2 keeps every second pixel in each dimension, so a 400x300
			// drawable decodes to 200x150, a quarter of the memory.
			options.inSampleSize = 2;
			bitmap = BitmapFactory.decodeResource(getResources(),
					boby_img_icon[position], options);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The cell size follows the screen, not the bitmap. On a 1080x1920 display, the width
			// is (int)(1080/2.5) = 432 and the height is 1920/6 = 320.
			int cellWidth = (int) ((dm.widthPixels  )/2.5);
			int cellHeight = dm.heightPixels/6;

			ViewGroup.LayoutParams layoutParams = imageview.getLayoutParams();
			layoutParams.width = cellWidth;
			layoutParams.height = cellHeight;
			// The params object is changed in place, and setting it back makes the view request a
			// new layout with the new size.
			imageview.setLayoutParams(layoutParams);
		
					imageview.setImageBitmap(bitmap);
					
				}
			}
			
			/**
			 * Caches the two child views of one grid cell; it is stored as the cell's tag so a
			 * recycled cell skips findViewById.
			 */
			public class ViewHolder {
				public TextView name;
				public ImageView bgImg;
			}

			public class DemandGridAdapter extends BaseAdapter {
				
				@Override
				public int getCount() {
					// The icon array decides the item count, so the titles and URLs must have at
					// least as many entries.
					return boby_img_icon.length;
				}

				@Override
				public Object getItem(int position) {
					// Returns the boxed position, not recipe data.
					return position;
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(final int position, View convertView,
						ViewGroup parent) {
					ViewHolder holder;
					
					LayoutInflater mInflater = LayoutInflater.from(BoBy_EightActivity.this);
					// A null convertView means there is no cell to recycle, so a new one is
					// inflated and tagged; otherwise the holder comes from the tag.
					if (convertView == null) {
						holder = new ViewHolder();
						convertView = mInflater.inflate(R.layout.gridview_list, null);
						holder.name = (TextView) convertView .findViewById(R.id.tv_gridview_list);			
						holder.bgImg = (ImageView) convertView.findViewById(R.id.iv_gridview_list);
						convertView.setTag(holder);
					} else {
						// 使用过的convertView
						holder = (ViewHolder) convertView.getTag();
					}

					holder.name.setText(boby_title[position]);
					// Runs on every bind, including for recycled cells, so a fresh decode starts
					// each time a cell is shown.
					new MyTask()
							.execute(position, holder.bgImg);
					return convertView;
				}
			}

		}
