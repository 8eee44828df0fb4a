/*
 * Shows the application's shared list of Meng images in a pull-to-refresh grid and reports which
 * image was tapped back to the calling screen. A tap finishes with result code 100 and the
 * position in the "current" extra, and the back button finishes with result code 200. The upload
 * icon opens UploadActivity. Pulling at the bottom advances the application's page counter and
 * posts a JSON page request. PicHandler then appends the parsed items to the list the adapter
 * reads and redraws the grid, or steps the counter back on failure so the next pull asks for the
 * same page.
 */
package com.normerix.pregnant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.normerix.pregnant.DataApplication;
import com.normerix.pregnant.R;
import com.normerix.pregnant.domain.Meng;
import com.normerix.pregnant.utils.Constants;
import com.normerix.pregnant.utils.DataUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicsDetailActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<GridView> {
	private GridView mGridView;
	private PullToRefreshGridView mPullRefreshGridView;
	private ImageAdapter adapter;
	/**
	 * The adapter's count and images both come from this list, so it must be non-null before the
	 * grid first draws. PicHandler re-reads it from the application before appending.
	 */
	private List<Meng> mengs;
	/**
	 * Holds the page counter and item list, which persist on the application object across
	 * refreshes of this screen.
	 */
	private DataApplication app;

	/**
	 * Read once in onCreate and used only to size grid cells.
	 */
	private int screenHeight;
	private int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_more);
		app = (DataApplication)getApplication();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		DataApplication app = (DataApplication) getApplication();
		mengs = app.getMengs();
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.more_grid);
		// Only pulling up from the end of the grid triggers onRefresh, so a refresh always means
		// loading the next page, never reloading the first.
		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mGridView = mPullRefreshGridView.getRefreshableView();
		mPullRefreshGridView.setOnRefreshListener(this);
		adapter = new ImageAdapter();
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(this);

		findViewById(R.id.back).setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("更多");
		
		ImageView uploadView = (ImageView)findViewById(R.id.more);
		uploadView.setImageResource(R.drawable.upload_normal);
		uploadView.setOnClickListener(this);
		uploadView.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The result carries only the grid position, which matches the index in the shared list;
		// the caller reads it under "current" together with code 100.
		Intent intent = new Intent();
		intent.putExtra("current", position);
		setResult(100, intent);
		finish();
	}

	/**
	 * Each cell's position is also its item id and its index into mengs.
	 */
	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mengs.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;
			// Inflation and sizing happen only for a new cell; a recycled cell keeps its holder
			// and the pixel size it was given here.
			if (null == view) {
				view = getLayoutInflater().inflate(R.layout.item_grid_image,
						parent, false);
				holder = new ViewHolder();

				assert view != null;
				holder.imageView = (ImageView) view.findViewById(R.id.image);
				holder.progressBar = (ProgressBar) view
						.findViewById(R.id.progress);
				view.setTag(holder);
				
				ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
				int offx = DataUtils.dip2px(PicsDetailActivity.this, 20);
				int offy = DataUtils.dip2px(PicsDetailActivity.this, 80);
				// Cells are a third of the screen minus fixed margins; e.g. on a 1080 by 1920
				// screen where dip2px returns 60 and 240, each cell is (1080-60)/3 = 340 by
				// (1920-240)/3 = 560 pixels.
				layoutParams.width = (screenWidth - offx) / 3;
				layoutParams.height = (screenHeight - offy) / 3;
				holder.imageView.setLayoutParams(layoutParams);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			// Runs on every bind, including recycled cells, so a reused cell is pointed at the
			// image URL of its new position.
			ImageLoader.getInstance().displayImage(
					mengs.get(position).getPath(), holder.imageView);
			return view;
		}

		class ViewHolder {
			ImageView imageView;
			ProgressBar progressBar;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			Intent intent = new Intent();
			setResult(200, intent);
			finish();
			break;
		case R.id.more:
			Intent intent2 = new Intent(PicsDetailActivity.this,
					UploadActivity.class);
			startActivity(intent2);
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		try {
			// The counter is raised before the request is sent; onFailure lowers it again, so it
			// only stays raised after a reply was received.
			app.setCurrentPage(app.getCurrentPage() + 1);
			JSONObject obj = new JSONObject();
			// The body is a JSON object with a fixed category and the new page number, sent as
			// UTF-8 bytes with an application/json content type.
			obj.put("category", 52);
			obj.put("page", app.getCurrentPage());
			byte[] bytes = obj.toString().getBytes("utf-8");
			ByteArrayEntity entity = new ByteArrayEntity(bytes);

			AsyncHttpClient client = new AsyncHttpClient();
			client.post(this,
					Constants.PICS,
					entity, "application/json", new PicHandler());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	private class PicHandler extends AsyncHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			// The body is decoded with the platform default charset.
			String result = new String(responseBody);
			System.out.println(result);
			// A body that is exactly the text "null" means there are no more pages; the counter is
			// not lowered in this case.
			if (result.equals("null")) {
				Toast.makeText(PicsDetailActivity.this, "这是最后一页", Toast.LENGTH_SHORT)
						.show();
			} else {
				mengs = app.getMengs();

				try {
					JSONArray array = new JSONArray(result);
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						Meng meng = new Meng();
						meng.setId(obj.optString("id"));
						// Paths in the reply are relative, so the base URL is prefixed to make a
						// loadable image address.
						meng.setPath(Constants.BASEURL
								+ obj.optString("path"));
						meng.setImageName(obj.optString("imgName"));
						meng.setJackNum(obj.optString("jackNum"));
						mengs.add(meng);
					}
					// Redraws the grid so the appended items appear after the existing ones.
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse error goes through the failure path to roll back the page counter;
					// items added before the bad entry stay in the list.
					onFailure(statusCode, headers, responseBody, e);
				}

			}
		}

		@Override
		public void onFinish() {
			// onFinish runs after either success or failure, so the pull indicator always stops
			// spinning.
			mPullRefreshGridView.onRefreshComplete();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			app.setCurrentPage(app.getCurrentPage() - 1);
		}

	}
}
