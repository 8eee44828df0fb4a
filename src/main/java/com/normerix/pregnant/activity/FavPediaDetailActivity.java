/*
 * Shows one saved encyclopedia entry whose title, week label, image URL, HTML body, share text and
 * category all arrive as Intent extras, and lets the user toggle its saved state, share it or
 * leave. onCreate sizes the header image, wraps the body in an HTML page for the WebView and
 * renders the week label. onClick then uses the fields onCreate filled, keying the database record
 * by the title followed by the raw week label.
 */
package com.normerix.pregnant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.utils.DBOperate;
import com.normerix.pregnant.utils.DataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FavPediaDetailActivity extends Activity implements View.OnClickListener {
	private DBOperate db;
	private ImageView collect;
	private String shareContent;
	private String content;
	/**
	 * Key for the saved record: the title extra followed by the raw week extra, so one title saved
	 * for different weeks gives separate records.
	 */
	private String collectTitle;
	private String imgurl;
	private int categoryId;  //用于收藏的类型id
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav_pedia_detail);
		db = new DBOperate(this);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String week = intent.getStringExtra("currentweek"); 
		imgurl = intent.getStringExtra("imgurl");
		content = intent.getStringExtra("content");
		shareContent =  intent.getStringExtra("shareContent");
		// Falls back to -1 when the extra is absent; the value is stored unchanged as the record's
		// category by addCollect.
		categoryId = intent.getIntExtra("categoryId", -1);
		
		TextView titleView = (TextView) findViewById(R.id.title);
		View backView = findViewById(R.id.back);
		backView.setOnClickListener(this);
		ImageView pic = (ImageView) findViewById(R.id.gallery_item_pic);
		TextView weekView = (TextView) findViewById(R.id.week);

		WebView web = (WebView) findViewById(R.id.gallery_item_text);
		
		View collectView = findViewById(R.id.collect);
		collectView.setOnClickListener(this);
		View shareView = findViewById(R.id.share);
		shareView.setOnClickListener(this);
		collect = (ImageView) findViewById(R.id.collect_img);

		ViewGroup.LayoutParams params = pic.getLayoutParams();
		int screenWidth = DataUtils.getScreenWidth(this);
		params.width = screenWidth;
		// Keeps a 640:462 aspect ratio; multiplying before dividing keeps integer precision, e.g.
		// width 1080 gives 1080*462/640 = 779.
		params.height = screenWidth * 462 / 640;
		pic.setLayoutParams(params);
		
		titleView.setText(title);
		
		// The body text is inserted without escaping, so content is rendered as HTML; the tiled
		// background image is read from the app's asset folder.
		String showContent = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head><body style='margin:0;padding:0;background:url(file:///android_asset/detail_bg.png);background-repeat: repeat;background-size:100%;'>"+
				"<div style=\"margin:11px 11px 0 11px;font-size:16px;font-family:\ufffd\ufffd\ufffd\u013a\ufffd\ufffd\ufffd;font-weight:550;letter-spacing: 1px;line-height:24px;margin-bottom:40px;\">"
				+ content + "</div></body></html>";
		web.setFocusableInTouchMode(false);  
        web.setFocusable(false);  
        WebSettings webSettings = web.getSettings();  
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  
        // Links tapped in the page load in this same WebView; returning true keeps the system from
        // handing them to another app.
        web.setWebViewClient(new WebViewClient() {  
            
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                view.loadUrl(url);  
                return true;  
            }  
        });  
        web.loadDataWithBaseURL(null, showContent, "text/html", "UTF-8",  
                null);  
        
		ImageLoader.getInstance().displayImage(imgurl, pic);
		// Starts in the collected state without asking the database; the first tap on collect
		// checks the record and toggles from there.
		collect.setImageResource(R.drawable.collect_pressed);
		collectTitle = title + week;
		// Drops the first and last characters of the week label and parses what remains, so a
		// label such as 第12周 yields 12; a null or non-numeric label throws here.
		int weekNum = Integer.valueOf(week.substring(1, week.length()-1));
		String showTitle = "第" + DataUtils.getHanZi(weekNum) + "周";
		weekView.setText(showTitle);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collect:
			// Toggles the record: an existing one under collectTitle is deleted, otherwise one is
			// added, and the icon follows the new state.
			if (db.collectifexits(collectTitle)) {
				db.deleteCollect(collectTitle);
				collect.setImageResource(R.drawable.collect_normal);
			} else {
				db.addCollect(categoryId, collectTitle, 0, shareContent, content, imgurl, "");
				collect.setImageResource(R.drawable.collect_pressed);
			}
			break;
		case R.id.share:
			DataUtils.share(this, shareContent);
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

}
