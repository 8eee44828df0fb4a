/*
 * Shows server news as pages of five items in a ViewPager. The page counter and the list of loaded
 * pages live in DataApplication, not here. loadData advances the counter and posts a JSON request,
 * and NewsHandler parses the reply, appends pages to the shared list and rebuilds every pager
 * view. Reaching the last pager page loads the next server page, a failed request rolls the
 * counter back and turns the error image into a retry button, and onDestroy resets the shared
 * state.
 */
package com.normerix.pregnant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.normerix.pregnant.DataApplication;
import com.normerix.pregnant.R;
import com.normerix.pregnant.domain.News;
import com.normerix.pregnant.domain.NewsPage;
import com.normerix.pregnant.utils.CheckNet;
import com.normerix.pregnant.utils.Constants;
import com.normerix.pregnant.widget.MyProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends Activity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	private NewsAdapter adapter;
	private ViewPager viewpager;
	private DataApplication app;
	private ImageView error;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
		app = (DataApplication) getApplication();
		findViewById(R.id.back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		error = (ImageView) findViewById(R.id.error);
		title.setText("孕育新闻");
		initViewPager();
	}

	private void initViewPager() {
		viewpager = (ViewPager) findViewById(R.id.news_viewpager);
		viewpager.setOnPageChangeListener(this);
		adapter = new NewsAdapter();
		viewpager.setAdapter(adapter);
		loadData();
	}

	private void loadData() {
		// With no network the counter is left alone and the error image becomes a retry button.
		if (CheckNet.GetNetStatus(this)) {
			viewpager.setVisibility(View.VISIBLE);
			error.setVisibility(View.GONE);
			try {
				// The counter is advanced before the request, so after onDestroy resets it to 0
				// the first request asks for page 1.
				app.setNewsCurrentPage(app.getNewsCurrentPage() + 1);
				JSONObject obj = new JSONObject();
				// The request body is {"category":2,"page":n}, sent as UTF-8 JSON.
				obj.put("category", 2);
				obj.put("page", app.getNewsCurrentPage());
				byte[] bytes;
				bytes = obj.toString().getBytes("utf-8");
				ByteArrayEntity entity = new ByteArrayEntity(bytes);
				AsyncHttpClient client = new AsyncHttpClient();
				client.post(this,
						Constants.NEWS,
						entity, "application/json",new NewsHandler());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
			viewpager.setVisibility(View.GONE);
			error.setVisibility(View.VISIBLE);
			// Each tap runs loadData again, which checks the network again.
			error.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadData();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Selecting the last page fetches more: with 3 pages, selecting index 2 loads the next
		// server page.
		if (position == adapter.getCount() - 1) {
			loadData();
		}
	}
	@Override
	protected void onDestroy() {
		// The list and counter outlive this activity, so clearing them lets the next visit start
		// from page 1.
		app.getNewsPageList().clear();
		app.setNewsCurrentPage(0);
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from the detail screen, whatever its codes, rebuilds all page views from the
		// shared list.
		adapter.notifyDataSetChanged(app.getNewsPageList());
		super.onActivityResult(requestCode, resultCode, data);
	}
	private class NewsHandler extends AsyncHttpResponseHandler {
		/**
		 * Each request gets its own handler and dialog, which is shown on start and dismissed on
		 * finish.
		 */
		private MyProgressDialog dialog=new MyProgressDialog(NewsActivity.this,0);
		@Override
		public void onStart() {
			dialog.show();
			super.onStart();
		}
		@Override
		public void onFinish() {
			dialog.dismiss();
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			// Once the screen is left, onDestroy has reset the shared pages and counter.
			if (isFinishing()) {
				return;
			}
			String result = new String(responseBody);
			System.out.println(result);
			// A body of the literal text "null" means there are no more pages.
			if (result.equals("null")) {
				Toast.makeText(NewsActivity.this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
			} else {
				NewsPage page = null;
				try {
					JSONArray array = new JSONArray(result);
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						String id = obj.optString("id");
						String title = obj.optString("title");
						// Image paths inside the HTML are rewritten from "/yunyu/Uploads" to the
						// absolute BASEURL + "/Uploads".
						String content = obj.optString("content").replaceAll(
								"src=\"/yunyu/Uploads",
								"src=\"" + Constants.BASEURL + "/Uploads");
						String imgurl = Constants.BASEURL
								+ obj.optString("path");
						News news = new News(id, title, imgurl, content);
						// five news items per page
						if (i % 5 == 0) {
							page = new NewsPage();
							app.getNewsPageList().add(page);
						}
						page.getNews().add(news);
					}
					// The whole pager is rebuilt from every loaded page, not only the new ones.
					adapter.notifyDataSetChanged(app.getNewsPageList());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			if (isFinishing()) {
				return;
			}
			// Rolling the counter back makes a retry ask for the same page again.
			app.setNewsCurrentPage(app.getNewsCurrentPage() - 1);
			System.out.println("请求失败");
			viewpager.setVisibility(View.GONE);
			NewsActivity.this.error.setVisibility(View.VISIBLE);
			NewsActivity.this.error.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadData();
				}
			});
		}

	}

	private class NewsAdapter extends PagerAdapter {

		/**
		 * Holds one view per NewsPage in the same order as the shared list, so a pager position
		 * equals a list index.
		 */
		private LinkedList<View> viewList = new LinkedList<View>();
		/**
		 * Five slots per page, indexed by the item's position j within its page.
		 */
		private int[] textIds = { R.id.news_item_text1, R.id.news_item_text2,
				R.id.news_item_text3, R.id.news_item_text4, R.id.news_item_text5};
		private int[] imgIds = { R.id.news_item_img1, R.id.news_item_img2,
				R.id.news_item_img3, R.id.news_item_img4, R.id.news_item_img5};
		public void notifyDataSetChanged(List<NewsPage> list) {
			// A rebuild discards the old views and inflates fresh ones for every page.
			viewList.clear();
			for (int i = 0; i < list.size(); i++) {
				NewsPage page = list.get(i);
				View pageView = LayoutInflater.from(NewsActivity.this).inflate(
						R.layout.news_item, null);
				viewList.add(pageView);
				List<News> newsList = page.getNews();
				for (int j = 0; j < newsList.size(); j++) {
					News news = newsList.get(j);
					TextView text = (TextView) pageView
							.findViewById(textIds[j]);
					ImageView img = (ImageView) pageView
							.findViewById(imgIds[j]);
					// Slots are made visible only when they are filled, and empty slots keep their
					// layout visibility.
					text.setVisibility(View.VISIBLE);
					img.setVisibility(View.VISIBLE);
					text.setText(news.getTitle());
					ImageLoader.getInstance().displayImage(news.getImgurl(),
							img);
					LinearLayout layout = (LinearLayout) text.getParent();
					// The listener keeps the page index i and the slot index j, which point back
					// into the shared list.
					layout.setOnClickListener(new OnNewsClickListener(i, j));
				}
			}
			this.notifyDataSetChanged();
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			ViewPager pViewPager = ((ViewPager) container);
			// Removes the view that instantiateItem added, which a rebuild may have dropped from viewList.
			pViewPager.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page is identified by its view itself.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.addView(viewList.get(position));
			return viewList.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager saves no adapter state, and restoreState ignores any
			// it is given.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	}

	private class OnNewsClickListener implements View.OnClickListener {

		private int pageNum;
		private int indexNum;

		public OnNewsClickListener(int pageNum, int indexNum) {
			this.pageNum = pageNum;
			this.indexNum = indexNum;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(NewsActivity.this,
					NewsDetailActivity.class);
			intent.putExtra("pageNum", pageNum);
			intent.putExtra("indexNum", indexNum);
			// Request code 100 is passed, but onActivityResult does not check it.
			startActivityForResult(intent, 100);
		}

	}
}
