/*
 * Shows news articles one per page in a swipeable pager, with one WebView page built for each News
 * in the application's page list, in list order, so pager index n maps to page n/5 and item n%5.
 * onCreate reads the starting page and item from the intent and moves the pager there. Each page
 * change refreshes the favourite icon from the local database, and reaching the last page posts a
 * request for the next page of news. The response handler appends new NewsPage groups to the
 * shared list and new views to viewList together, keeping both in step. The shared current-page
 * counter is advanced before that request and rolled back on failure.
 */
package com.normerix.pregnant.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.normerix.pregnant.DataApplication;
import com.normerix.pregnant.R;
import com.normerix.pregnant.domain.News;
import com.normerix.pregnant.domain.NewsPage;
import com.normerix.pregnant.utils.CheckNet;
import com.normerix.pregnant.utils.Constants;
import com.normerix.pregnant.utils.DBOperate;
import com.normerix.pregnant.utils.DataUtils;
import com.normerix.pregnant.utils.PublicType;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends Activity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private ImageView collect;
	/**
	 * Inflated article pages, one per News in pager order; the adapter hands these exact views to
	 * the pager.
	 */
	private List<View> viewList = new ArrayList<View>();
	private DataApplication app;
	private ViewPager viewpager;
	private DetailAdapter adapter;
	private DBOperate db;
	private boolean isCollect;
	private int screenWidth;
	/**
	 * Pager index to open at, derived from the intent's page and item numbers.
	 */
	private int initIndex;
	private int pageNum;
	private int indexNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		app = (DataApplication) getApplication();
		db = new DBOperate(this);
		// Both extras default to 1 when absent, which gives initIndex 6; pageNum 2 with indexNum 3
		// opens pager item 13.
		pageNum = getIntent().getIntExtra("pageNum", 1);
		indexNum = getIntent().getIntExtra("indexNum", 1);
		// five news items per page
		initIndex = pageNum * 5 + indexNum;
		screenWidth = getResources().getDisplayMetrics().widthPixels;

		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("孕育新闻");
		collect = (ImageView) findViewById(R.id.collect_img);
		findViewById(R.id.collect).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);

		initViewPager();
	}

	private void initViewPager() {
		viewpager = (ViewPager) findViewById(R.id.news_detail_viewpager);
		adapter = new DetailAdapter();
		viewpager.setAdapter(adapter);
		viewpager.setOnPageChangeListener(this);
		List<NewsPage> pageList = app.getNewsPageList();

		// Views are built page by page so that viewList order matches the index arithmetic in
		// getCurrentNews.
		for (NewsPage page : pageList) {
			for (News news : page.getNews()) {
				String title = news.getTitle();
				String imgurl = news.getImgurl();
				String content = news.getContent();
				View item = LayoutInflater.from(this).inflate(
						R.layout.news_detail_item, null);
				WebView web = (WebView) item.findViewById(R.id.web);
				web.setFocusableInTouchMode(false);
				web.setFocusable(false);
				WebSettings webSettings = web.getSettings();
				webSettings
						.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				// Followed links load inside the same WebView, and returning true stops the system
				// from handing them to another app.
				web.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						view.loadUrl(url);
						return true;
					}
				});
				// No base URL is given, so the article HTML needs absolute resource addresses; the
				// response handler rewrites upload paths for that reason.
				web.loadDataWithBaseURL(null, content,
						"text/html", "UTF-8", null);
				viewList.add(item);
			}
		}
		// The adapter must see the filled list before setCurrentItem, otherwise the pager has no
		// item at initIndex to move to.
		adapter.notifyDataSetChanged();
		viewpager.setCurrentItem(initIndex);
		News news = getCurrentNews();
		View currentView = viewList.get(viewpager.getCurrentItem());
		// Favourite state is keyed by the article title.
		isCollect = db.collectifexits(news.getTitle());
		if (isCollect) {
			collect.setImageResource(R.drawable.collect_pressed);
		} else {
			collect.setImageResource(R.drawable.collect_normal);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int index) {
		// Without a network the icon is not refreshed and no further page is requested; only a
		// toast is shown.
		if (CheckNet.GetNetStatus(this)) {
			News news = getCurrentNews();
			isCollect = db.collectifexits(news.getTitle());
			if (isCollect) {
				collect.setImageResource(R.drawable.collect_pressed);
			} else {
				collect.setImageResource(R.drawable.collect_normal);
			}
			// Reaching the last loaded item fetches the next page, which then extends the pager in
			// place.
			if (index == adapter.getCount() - 1) {
				loadData();
			}
		} else {
			Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	private void loadData() {
		try {
			// The shared page counter is advanced first so the request asks for the next page;
			// NewsHandler.onFailure decrements it again if the request or parsing fails.
			app.setNewsCurrentPage(app.getNewsCurrentPage() + 1);
			JSONObject obj = new JSONObject();
			obj.put("category", 2);
			obj.put("page", app.getNewsCurrentPage());
			byte[] bytes = obj.toString().getBytes("utf-8");
			ByteArrayEntity entity = new ByteArrayEntity(bytes);
			AsyncHttpClient client = new AsyncHttpClient();
			// The body is a JSON object such as {"category":2,"page":3}, sent as raw UTF-8 bytes.
			client.post(this,
					Constants.NEWS, entity,
					"application/json", new NewsHandler());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		setResult(1);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			setResult(1);
			finish();
			break;
		case R.id.collect:
			// Toggles the favourite: an existing entry with this title is deleted, otherwise a new
			// one is stored with the article's web link, content and image.
			News news = getCurrentNews();
			if (db.collectifexits(news.getTitle())) {
				db.deleteCollect(news.getTitle());
				collect.setImageResource(R.drawable.collect_normal);
			} else {
				String shareContent = Constants.BASEURL + "/home/article/goToNewsDetail/did/"
						+ news.getId();
				db.addCollect(PublicType.type_yunyuxinwen, news.getTitle(), 0,
						shareContent, news.getContent(), news.getImgurl(), "");
				collect.setImageResource(R.drawable.collect_pressed);
			}
			break;
		case R.id.share:
			String shareContent = Constants.BASEURL + "/home/article/goToNewsDetail/did/"
					+ getCurrentNews().getId();
			DataUtils.share(this, shareContent);
			break;
		default:
			break;
		}
	}

	/**
	 * Maps the pager position back to its News and assumes every NewsPage holds five items:
	 * position 13 gives page 2, item 3.
	 */
	private News getCurrentNews() {
		List<NewsPage> pages = app.getNewsPageList();
		int index = viewpager.getCurrentItem();
		int page = index / 5;
		int num = index - page * 5;
		News news = pages.get(page).getNews().get(num);
		return news;
	}

	/**
	 * Serves the prebuilt views from viewList by position instead of creating them.
	 * instantiateItem attaches the cached view and destroyItem detaches it, so the same view
	 * object is reused when the user swipes back.
	 */
	private class DetailAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.removeView(viewList.get(position));
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.addView(viewList.get(position));
			return viewList.get(position);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}

	/**
	 * Parses the next page of articles and appends them to both the application's page list and
	 * the pager.
	 */
	private class NewsHandler extends AsyncHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String result = new String(responseBody);
			// A literal null body means there are no more articles; the page counter stays
			// advanced and nothing is added.
			if (result.equals("null")) {
				Toast.makeText(NewsDetailActivity.this, "已经是最后一页了",
						Toast.LENGTH_SHORT).show();
			} else {

				try {
					JSONArray array = new JSONArray(result);
					NewsPage page = null;
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						String id=obj.optString("id");
						String title = obj.optString("title");
						String imgurl = Constants.BASEURL
								+ obj.optString("path");
						// Relative upload image paths are made absolute against BASEURL because
						// the WebView gets no base URL.
						String content = obj.optString("content").replaceAll(
								"src=\"/yunyu/Uploads",
								"src=\"" + Constants.BASEURL + "/Uploads");

						News news = new News(id,title, imgurl, content);
						// Every fifth item, starting with the first, opens a new NewsPage, so page
						// is never null when an item is added; nine items would form pages of five
						// and four.
						if (i % 5 == 0) {
							page = new NewsPage();
							app.getNewsPageList().add(page);
						}
						page.getNews().add(news);
						View item = LayoutInflater.from(
								NewsDetailActivity.this).inflate(
								R.layout.news_detail_item, null);
						WebView web = (WebView) item.findViewById(R.id.web);
						web.setFocusableInTouchMode(false);
						web.setFocusable(false);
						WebSettings webSettings = web.getSettings();
						webSettings
								.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
						web.setWebViewClient(new WebViewClient() {
							@Override
							public boolean shouldOverrideUrlLoading(
									WebView view, String url) {
								view.loadUrl(url);
								return true;
							}
						});
						web.loadDataWithBaseURL(null, news.getContent(),
								"text/html", "UTF-8", null);
						viewList.add(item);
					}
					// Views were appended in the same order as the news, which keeps the pager
					// index and the page arithmetic aligned.
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed body is handled as a failed request, so the page counter is
					// rolled back.
					onFailure(statusCode, headers, responseBody, e);
				}

			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			app.setNewsCurrentPage(app.getNewsCurrentPage() - 1);
			System.out.println("请求失败");
		}

	}
}
