/*
 * Shows a saved news item taken from the intent extras: its HTML content in a WebView, with
 * collect and share buttons. The collect icon starts in the pressed state because the item comes
 * from the saved list. Pressing it deletes the saved row by title, or, if no row exists, adds it
 * back from the same extras, so a removal can be undone while the screen is open.
 */
package com.normerix.pregnant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.utils.DBOperate;
import com.normerix.pregnant.utils.DataUtils;
import com.normerix.pregnant.utils.PublicType;

public class FavNewsDetail extends Activity implements View.OnClickListener{
	private String content;
	private String newsTitle;
	private String imgurl;
	private String shareContent;
	private DBOperate db;
	private ImageView collect;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav_news_detail);
		findViewById(R.id.btn_collect).setVisibility(View.GONE);
		findViewById(R.id.btn_share).setVisibility(View.GONE);
		db = new DBOperate(this);
		Intent intent = getIntent();
		newsTitle = intent.getStringExtra("news_title");
		imgurl = intent.getStringExtra("imgurl");
		content = intent.getStringExtra("content");
		shareContent = intent.getStringExtra("shareContent");
		TextView titleView = (TextView) findViewById(R.id.title);
		findViewById(R.id.back).setOnClickListener(this);
		WebView web = (WebView) findViewById(R.id.web);
		DataUtils.getScreenWidth(this);
		titleView.setText("孕育新闻");
		web.setFocusableInTouchMode(false);
		web.setFocusable(false);
		WebSettings webSettings = web.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// The HTML is loaded with a null base URL, so relative links and image paths inside it
		// have no origin to resolve against.
		web.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
		findViewById(R.id.collect).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
		collect = (ImageView) findViewById(R.id.collect_img);
		collect.setImageResource(R.drawable.collect_pressed);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collect:
				if (db.collectifexits(newsTitle)) {
					db.deleteCollect(newsTitle);
					collect.setImageResource(R.drawable.collect_normal);
				} else {
					// Re-saving uses the news type, zero for the numeric field and an empty last
					// argument, the slot where ClassRoomActivity passes a room id.
					db.addCollect(PublicType.type_yunyuxinwen, newsTitle, 0,shareContent, content,imgurl,"");
					collect.setImageResource(R.drawable.collect_pressed);
				}
			break;
		case R.id.share:
				// Sharing sends the stored shareContent extra unchanged, whether or not the item
				// is still saved.
				DataUtils.share(this, shareContent);
			
			break;
		case R.id.back:
			finish();
			break;
		}
	}
}
