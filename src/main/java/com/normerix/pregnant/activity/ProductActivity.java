/*
 * Product area with two tabs chosen through ProductTitleView. The first tab pages through product
 * articles in a ViewPager, one WebView per product. The second is a category grid, and its items
 * open ProductListActivity with a title and tag list. loadData checks the network, raises
 * curentPage and posts a page request. ProductHandler appends the parsed products, and the adapter
 * then rebuilds every page from the full list. The footer's collect button toggles a database
 * favourite for the current product, and the icon is kept in step on first load and on every page
 * change. A failed or offline load sets isError and shows errorView, and tapping that view or
 * reselecting the article tab retries.
 */
package com.normerix.pregnant.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.normerix.pregnant.R;
import com.normerix.pregnant.domain.Product;
import com.normerix.pregnant.utils.CheckNet;
import com.normerix.pregnant.utils.Constants;
import com.normerix.pregnant.utils.DBOperate;
import com.normerix.pregnant.utils.DataUtils;
import com.normerix.pregnant.utils.PublicType;
import com.normerix.pregnant.widget.MyProgressDialog;
import com.normerix.pregnant.widget.ProductImageView;
import com.normerix.pregnant.widget.ProductTitleView;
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

@SuppressLint({ "SetJavaScriptEnabled" })
public class ProductActivity extends Activity implements View.OnClickListener,
		ViewPager.OnPageChangeListener, ProductTitleView.OnTitleChanged,
		ProductImageView.OnItemClickListener {
	// Grows with every loaded page and is never cleared, so its index always matches the ViewPager
	// page index because viewList is rebuilt from it in order.
	private List<Product> products = new ArrayList<Product>();
	private ViewPager viewpager;
	private ProductAdapter adapter;
	// One inflated page per product, rebuilt in full on every load, so earlier pages are
	// re-inflated and their WebViews reload.
	private List<View> viewList = new ArrayList<View>();
	private LinearLayout mainView;
	private ImageView collect;
	private ProductImageView productStore;
	private View footer;
	private DBOperate db;
	// Starts at 0, so the first request asks for page 1; it is raised before each request and
	// lowered only on failure.
	private int curentPage;// 当前加载的页数
	private View errorView;
	// True after an offline check or failed request; OnTitleChange uses it to decide whether
	// returning to the article tab should retry.
	private boolean isError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product);

		db = new DBOperate(this);
		mainView = (LinearLayout) findViewById(R.id.product_main);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("孕育产品专区");
		findViewById(R.id.back).setOnClickListener(this);

		ProductTitleView productView = (ProductTitleView) findViewById(R.id.product_title_img);
		productView.setOnTitleChangedListener(this);
		int screenWidth = DataUtils.getScreenWidth(this);
		// 按照720px 113px等比例
		android.view.ViewGroup.LayoutParams params = productView
				.getLayoutParams();
		params.width = screenWidth;
		// e.g. a 1080 pixel wide screen gives a title strip 1080*113/720 = 169 pixels high after
		// integer division.
		params.height = screenWidth * 113 / 720;
		productView.setLayoutParams(params);

		productStore = (ProductImageView) findViewById(R.id.product_product_store);
		productStore.setonItemClickListener(this);

		viewpager = (ViewPager) findViewById(R.id.product_all_know);
		// The category grid starts hidden; only the store tab in OnTitleChange shows it.
		productStore.setVisibility(View.GONE);

		adapter = new ProductAdapter();
		viewpager.setOnPageChangeListener(this);
		viewpager.setAdapter(adapter);
		footer = findViewById(R.id.product_footer);
		findViewById(R.id.collect).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
		collect = (ImageView) findViewById(R.id.collect_img);

		errorView = findViewById(R.id.product_error);
		errorView.setOnClickListener(this);
		// The first page is requested right away, before any tab interaction.
		loadData();
	}

	private void loadData() {
		// When offline no request is sent and curentPage is left unchanged, so a later retry still
		// asks for the next unloaded page.
		if (CheckNet.GetNetStatus(this)) {// 网络正常
			isError = false;
			viewpager.setVisibility(View.VISIBLE);
			productStore.setVisibility(View.GONE);
			footer.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
			try {
				// Raised before sending; ProductHandler.onFailure undoes this so a failed page is
				// requested again.
				curentPage++;
				System.out.println("请求:" + curentPage + "页");
				JSONObject obj = new JSONObject();
				obj.put("category", 47);
				obj.put("page", curentPage);
				byte[] bytes = obj.toString().getBytes("utf-8");
				ByteArrayEntity entity = new ByteArrayEntity(bytes);

				AsyncHttpClient client = new AsyncHttpClient();
				client.post(this,
						Constants.PRODUCT,
						entity, "application/json", new ProductHandler());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {// 网络异常
			isError = true;
			errorView.setVisibility(View.VISIBLE);
			Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collect:
			Product product;
			// Guards against taps before any product has loaded; the ViewPager's current item is
			// used directly as the index into products.
			if (products != null && products.size() > 0) {
				product = products.get(viewpager.getCurrentItem());
				// Favourites are looked up and removed by title, so two products with the same
				// title share one favourite state.
				if (db.collectifexits(product.getTitle())) {
					db.deleteCollect(product.getTitle());
					collect.setImageResource(R.drawable.collect_normal);
				} else {
					String id = product.getId();
					// The stored and shared link is the server page for this product id, built the
					// same way as in the share case.
					String share = Constants.BASEURL + "/home/article/goToProducts/did/"
							+ id + "?share";
					// Stores the title, link and HTML content under the product-area type; the
					// icon switches to the pressed image to show it is now saved.
					db.addCollect(PublicType.type_chanpinzhuanqu,
							product.getTitle(), 0, share,
							product.getContent(), "", "");
					collect.setImageResource(R.drawable.collect_pressed);
				}
			}
			break;
		case R.id.share:
			if (products != null && products.size() > 0) {
				String id = products.get(viewpager.getCurrentItem()).getId();
				String share = Constants.BASEURL + "/home/article/goToProducts/did/"
						+ id + "?share";
				DataUtils.share(this, share);
			}
			break;
		case R.id.product_error:
			loadData();
			break;
		case R.id.back:
			finish();
			break;
		}

	}

	private class ProductHandler extends AsyncHttpResponseHandler {
		private MyProgressDialog dialog;

		/**
		 * Each request gets its own progress dialog, shown in onStart and dismissed in onFinish
		 * whether the request succeeds or fails.
		 */
		public ProductHandler() {
			dialog = new MyProgressDialog(ProductActivity.this, 0);
		}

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
			isError = false;
			String result = new String(responseBody);
			// The exact text "null" means there are no more pages; curentPage stays raised and
			// nothing is appended.
			if (result.equals("null")) {
				Toast.makeText(ProductActivity.this, "这是最后一页",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONArray array = new JSONArray(result);
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						String id = obj.optString("id");
						String title = obj.optString("title");
						// Image sources under /yunyu/Uploads are rewritten to absolute addresses
						// under the base URL, because the page is loaded later with no base URL.
						// Every "embed" substring is also replaced with "video", including ones
						// inside longer words.
						String content = obj
								.optString("content")
								.replaceAll("src=\"/yunyu/Uploads",
										"src=\"" + Constants.BASEURL + "/Uploads")
								.replaceAll("embed", "video");
						// Paths in the reply are relative, so the base URL is prefixed.
						String imgurl = Constants.BASEURL
								+ obj.optString("path");
						Product product = new Product(id, title, imgurl,
								content);
						
						products.add(product);
					}
					// onPageSelected does not fire for the page shown at start, so while still on
					// the first page the collect icon is set here from the database.
					if (viewpager.getCurrentItem() == 0 && products.size() > 0) {// 首次请求单独处理
						Product firstProduct = products.get(0);
						if (db.collectifexits(firstProduct.getTitle())) {
							collect.setImageResource(R.drawable.collect_pressed);
						} else {
							collect.setImageResource(R.drawable.collect_normal);
						}
					}
					// Calls the adapter's own overload, which rebuilds all pages before notifying
					// the ViewPager.
					adapter.notifyDataSetChanged(products);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			isError = true;
			// Rolls the counter back so a retry asks for the same page; products already loaded
			// are kept.
			curentPage--;
			errorView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int index) {
		// Page index equals product index because pages are built from products in order.
		Product product = products.get(index);
		if (db.collectifexits(product.getTitle())) {
			collect.setImageResource(R.drawable.collect_pressed);
		} else {
			collect.setImageResource(R.drawable.collect_normal);
		}

		// Every arrival at the last page, including coming back to it, sends another page request;
		// that request raises the page count once it succeeds.
		if (index == adapter.getCount() - 1) {// 滑到最后一页自动加载
			loadData();
		}
	}

	// Pages come from viewList, and each page's key object is its view, so isViewFromObject is a
	// plain identity check.
	private class ProductAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object arg2) {
			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.removeView((View) arg2);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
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

		public void notifyDataSetChanged(List<Product> products) {
			// The whole page list is rebuilt from the given products rather than appended to.
			viewList.clear();

			for (Product product : products) {
				View item = LayoutInflater.from(ProductActivity.this).inflate(
						R.layout.class_room_item, null);
				viewList.add(item);
				TextView item_title = (TextView) item
						.findViewById(R.id.class_item_title);
				item_title.setText(product.getTitle());
				WebView web = (WebView) item.findViewById(R.id.class_item_web);
				web.setFocusableInTouchMode(false);
				web.setFocusable(false);

				WebSettings webSettings = web.getSettings();
				webSettings
						.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				webSettings.setBuiltInZoomControls(false);
				webSettings.setUseWideViewPort(false);
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setJavaScriptEnabled(true);
				webSettings.setPluginState(WebSettings.PluginState.ON);
				web.setWebViewClient(new WebViewClient() {
					// 确定是否在本地加載
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// Links open inside the same WebView instead of being handed to another
						// app; returning true tells the WebView the load was handled here.
						view.loadUrl(url);// 读取新url
						return true;
					}
				});

				// Wraps the product's HTML fragment in a full page with a UTF-8 meta tag and a
				// tiled background image from the app's assets.
				String header = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head>"
						+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head><body "
						+ "style='margin:0;padding:0;background:url(file:///android_asset/detail_bg.png);background-repeat: repeat;background-size:100%;'>";
				String end = "</body></html>";

				String content = header + product.getContent() + end;
				// With a null base URL, relative links in the content do not point at the server,
				// which is why image sources were made absolute when parsing.
				web.loadDataWithBaseURL(null, content, "text/html", "UTF-8",
						null);
				web.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onShowCustomView(View view,
							android.webkit.WebChromeClient.CustomViewCallback callback) {
						super.onShowCustomView(view, callback);

					}

				});
			}
			
			notifyDataSetChanged();
		}
	}

	@Override
	public void OnTitleChange(int indexId) {
		// indexId is the drawable resource id of the chosen tab, compared against the two tab
		// images.
		if (indexId == R.drawable.product_all_know) {
			mainView.setBackgroundResource(R.drawable.detail_bg);
			// A previous failure means no usable page list, so choosing the article tab retries
			// instead of just showing the pager.
			if (isError) {// 网络异常自动重新加载
				loadData();
			} else {
				viewpager.setVisibility(View.VISIBLE);
				productStore.setVisibility(View.GONE);
				footer.setVisibility(View.VISIBLE);
			}

		} else if (indexId == R.drawable.product_product_store) {
			// The store tab hides the pager, footer and error view, so a pending network error is
			// not shown while browsing categories.
			mainView.setBackgroundColor(Color.parseColor("#FFE5E7"));
			viewpager.setVisibility(View.GONE);
			productStore.setVisibility(View.VISIBLE);
			footer.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onItemClick(int index) {
		String mytitle = "";
		String[] tags = null;
		// Index n maps to a title and five tags "(n-1)-1" to "(n-1)-5"; e.g. index 3 gives "2-1"
		// through "2-5".
		switch (index) {
		case 1:// 宝宝奶粉
			mytitle = "宝宝奶粉";
			tags = new String[] { "0-1", "0-2", "0-3", "0-4", "0-5" };
			break;
		case 2:// 营养辅食
			mytitle = "营养辅食";
			tags = new String[] { "1-1", "1-2", "1-3", "1-4", "1-5" };
			break;
		case 3:// 尿裤湿巾
			mytitle = "尿裤湿巾";
			tags = new String[] { "2-1", "2-2", "2-3", "2-4", "2-5" };
			break;
		case 4:// 喂养用品
			mytitle = "喂养用品";
			tags = new String[] { "3-1", "3-2", "3-3", "3-4", "3-5" };
			break;
		case 5:// 童车童床
			mytitle = "童车童床";
			tags = new String[] { "4-1", "4-2", "4-3", "4-4", "4-5" };
			break;
		case 6:// 妈妈专区
			mytitle = "妈妈专区";
			tags = new String[] { "5-1", "5-2", "5-3", "5-4", "5-5" };
			break;
		case 7:// 儿童服饰
			mytitle = "儿童服饰";
			tags = new String[] { "6-1", "6-2", "6-3", "6-4", "6-5" };
			break;

		}
		// Indexes outside 1 to 7 leave tags null, so nothing opens.
		if (tags != null) {
			Intent intent = new Intent(this, ProductListActivity.class);
			intent.putExtra("title", mytitle);
			intent.putExtra("tags", tags);
			intent.putExtra("index", index);
			startActivity(intent);
		}
	}
}
