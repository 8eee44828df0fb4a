/*
 * Shows a paged list of classroom articles fetched from the server, one WebView page per article
 * in a ViewPager, with buttons to bookmark and share the visible article. The user type from
 * SettingUtils sets the category sent to the server and the role segment of the share and page
 * URLs. loadData posts the category and the next page number as JSON. RoomHandler appends the
 * parsed articles to rooms and has RoomAdapter rebuild viewList, so rooms and viewList share
 * indexes and the pager position selects the Room used for the subtitle, bookmark and share.
 * Reaching the last page requests more, and a failed request rolls the page counter back.
 */
package com.normerix.pregnant.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.normerix.pregnant.R;
import com.normerix.pregnant.domain.Room;
import com.normerix.pregnant.utils.CheckNet;
import com.normerix.pregnant.utils.Constants;
import com.normerix.pregnant.utils.DBOperate;
import com.normerix.pregnant.utils.DataUtils;
import com.normerix.pregnant.utils.PublicType;
import com.normerix.pregnant.utils.SettingUtils;
import com.normerix.pregnant.widget.MyProgressDialog;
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

public class ClassRoomActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	/**
	 * Articles from every page loaded so far, in arrival order; index i is the Room shown on pager
	 * page i.
	 */
	private List<Room> rooms = new ArrayList<Room>();
	/**
	 * One WebView per entry of rooms, rebuilt in full by RoomAdapter.notifyDataSetChanged(List).
	 */
	private List<View> viewList = new ArrayList<View>();
	private ViewPager viewpager;
	private TextView subTitleView;
	private DBOperate db;
	private ImageView collect;
	/**
	 * Last page number requested; it starts at 0, so the first request sends page 1.
	 */
	private int curentPage;
	private int category;
	private RoomAdapter adapter;
	private String shareAdd, mediaUrl;
	private List<WebView> webs = new ArrayList<WebView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_room);
		db = new DBOperate(this);
		adapter = new RoomAdapter();
		viewpager = (ViewPager) findViewById(R.id.class_viewpager);
		TextView titleView = (TextView) findViewById(R.id.title);
		subTitleView = (TextView) findViewById(R.id.class_room_title);
		findViewById(R.id.back).setOnClickListener(this);
		// A user type of "mama" selects category 50 and role 0 in both URLs; any other value
		// selects category 43 and role 1.
		if (SettingUtils.getInstance(this).getUserType().equals("mama")) {
			category = 50;
			shareAdd = Constants.BASEURL + "/home/article/goToLearnRoom/roleOfMum/0/did/";
			mediaUrl = Constants.BASEURL + "/home/article/goToAndroidLearnRoom/roleOfMum/0/did/";
			titleView.setText("胎教课堂");
		} else {
			shareAdd = Constants.BASEURL + "/home/article/goToLearnRoom/roleOfMum/1/did/";
			mediaUrl = Constants.BASEURL + "/home/article/goToAndroidLearnRoom/roleOfMum/1/did/";
			titleView.setText("早教课堂");
			category = 43;
		}
		viewpager.setAdapter(adapter);
		viewpager.setOnPageChangeListener(this);
		findViewById(R.id.collect).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
		collect = (ImageView) findViewById(R.id.collect_img);
		findViewById(R.id.share).setOnClickListener(this);
		loadData();
	}

	/**
	 * The counter is incremented before the request, so successive loads send pages 1, 2, 3.
	 * RoomHandler.onFailure decrements it so that a retry asks for the same page. Without a
	 * network, the error view is shown and turned into a retry button instead.
	 */
	private void loadData() {
		if (CheckNet.GetNetStatus(this)) {
			findViewById(R.id.room_error).setVisibility(View.GONE);
			try {
				curentPage++;
				JSONObject obj = new JSONObject();
				obj.put("category", category);
				obj.put("page", curentPage);
				// The body is the JSON text as UTF-8 bytes, holding category and page, for example
				// {"category":50,"page":1}, posted as application/json to Constants.ROOM.
				byte[] bytes = obj.toString().getBytes("utf-8");
				ByteArrayEntity entity = new ByteArrayEntity(bytes);
				AsyncHttpClient client = new AsyncHttpClient();
				client.post(this, Constants.ROOM, entity,
						"application/json", new RoomHandler());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
			findViewById(R.id.room_error).setVisibility(View.VISIBLE);
			findViewById(R.id.room_error).setOnClickListener(new View.OnClickListener() {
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
		case R.id.collect:
			// Bookmarks are keyed by title. If a saved item with this title exists it is removed;
			// otherwise the room is saved with the type and share URL that match the user type. In
			// both cases the icon switches to show the new state.
			if (rooms != null && rooms.size() > 0) {
				Room room = rooms.get(viewpager.getCurrentItem());
				if (db.collectifexits(room.getTitle())) {
					db.deleteCollect(room.getTitle());
					collect.setImageResource(R.drawable.collect_normal);
				} else {
					if(SettingUtils.getInstance(this).getUserType().equals("mama")){
						String shareContent = Constants.BASEURL + "/home/article/goToLearnRoom/roleOfMum/0/did/" + room.getId() + "?share";
						db.addCollect(PublicType.type_taijiaoketang, room.getTitle(), 0, shareContent, room.getContent(),"",room.getId());
					}else{
						String shareContent = Constants.BASEURL + "/home/article/goToLearnRoom/roleOfMum/1/did/" + room.getId() + "?share";
						db.addCollect(PublicType.type_zaojiaoketang, room.getTitle(), 0, shareContent, room.getContent(),"",room.getId());
					}
					collect.setImageResource(R.drawable.collect_pressed);
				}
			}
			break;
		case R.id.share:
			if (rooms != null && rooms.size() > 0) {
				
				// The link is the role-specific base plus the room id and ?share, so id 12 gives
				// shareAdd + "12?share".
				String shareContent = shareAdd + rooms.get(viewpager.getCurrentItem()).getId() + "?share";
				DataUtils.share(this, shareContent);
			}
			break;
		case R.id.back:
			finish();
			break;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Refreshes the subtitle and the bookmark icon for the room at index, which matches the pager
	 * page because viewList is built from rooms in the same order.
	 */
	@Override
	public void onPageSelected(int index) {
		Room room = rooms.get(index);
		subTitleView.setText(room.getTitle());
		if (db.collectifexits(room.getTitle())) {
			collect.setImageResource(R.drawable.collect_pressed);
		} else {
			collect.setImageResource(R.drawable.collect_normal);
		}
		// Reaching the last page fetches the next one
		if (index == adapter.getCount() - 1) {
			loadData();
		}

	}


	/**
	 * Each request gets its own handler and progress dialog, shown in onStart and dismissed in
	 * onFinish.
	 */
	private class RoomHandler extends AsyncHttpResponseHandler {
		MyProgressDialog dialog = new MyProgressDialog(ClassRoomActivity.this, 0);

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
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// The body is decoded with the platform default charset. A body of the literal text
			// null means the server has no further page; in that case the page counter is not
			// rolled back.
			String result = new String(responseBody);

			if (result.equals("null")) {
				Toast.makeText(ClassRoomActivity.this, "这是最后一页", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONArray array = new JSONArray(result);
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						String id = obj.optString("id");
						String title = obj.optString("title");
						// Rewrites image paths in the article HTML from the /yunyu/Uploads prefix
						// to an absolute address, so src="/yunyu/Uploads/a.jpg" becomes src=" plus
						// BASEURL plus /Uploads/a.jpg".
						String content = obj.optString("content").replaceAll("src=\"/yunyu/Uploads", "src=\"" + Constants.BASEURL + "/Uploads");
						String imgurl = Constants.BASEURL + obj.optString("path");
						Room room = new Room(id, title, imgurl, content);
						rooms.add(room);
					}
					// onPageSelected does not run for the page shown at start, so while the pager
					// is still on page 0 the subtitle and bookmark icon are set here for the first
					// room.
					if (viewpager.getCurrentItem() == 0 && rooms.size() > 0) {
						Room firstRoom = rooms.get(0);
						subTitleView.setText(firstRoom.getTitle());
						if (db.collectifexits(firstRoom.getTitle())) {
							collect.setImageResource(R.drawable.collect_pressed);
						} else {
							collect.setImageResource(R.drawable.collect_normal);
						}
					}
					// Rebuilds every page, not only the new ones, so each load creates a fresh
					// WebView for every room loaded so far.
					adapter.notifyDataSetChanged(rooms);
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not a JSON array is handled like a failed request, which
					// rolls back the page counter and shows the retry view.
					onFailure(statusCode, headers, responseBody, e);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			curentPage--;
			findViewById(R.id.room_error).setVisibility(View.VISIBLE);
			findViewById(R.id.room_error).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadData();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// Every WebView created in any rebuild is kept in webs, so all of them are stopped and
		// destroyed with the activity.
		for (WebView web : webs) {
			web.loadUrl("");
			web.stopLoading();
			web.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Pages are the WebViews in viewList, and each page object is its own view; that is why
	 * isViewFromObject compares identity and destroyItem removes the object itself.
	 */
	private class RoomAdapter extends PagerAdapter {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ViewPager pViewPager = (ViewPager) container;
			pViewPager.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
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
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		/**
		 * Replaces viewList with a new WebView for each room, each loading mediaUrl plus the room
		 * id, then tells the pager the data changed. Every WebView is also recorded in webs.
		 */
		public void notifyDataSetChanged(List<Room> rooms) {
			viewList.clear();
			for (Room room : rooms) {
				WebView web = new WebView(ClassRoomActivity.this);
				web.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				viewList.add(web);
				web.setFocusableInTouchMode(false);
				web.setFocusable(false);
				WebSettings webSettings = web.getSettings();
				webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				webs.add(web);
				webSettings.setBuiltInZoomControls(false);
				webSettings.setUseWideViewPort(false);
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setJavaScriptEnabled(true);
				webSettings.setPluginState(WebSettings.PluginState.ON);
				// Links open in the same WebView; returning true stops the system from handing
				// them to another app.
				web.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}

				});
				web.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
						super.onShowCustomView(view, callback);
					}

					@Override
					public void onHideCustomView() {
						super.onHideCustomView();
					}
				});
				web.loadUrl(mediaUrl + room.getId());
			}
			notifyDataSetChanged();
		}

	}
}
