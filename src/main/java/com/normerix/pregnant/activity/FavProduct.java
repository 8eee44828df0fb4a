/*
 * Shows one saved product entry from Intent extras (title, HTML body, share text) in a WebView
 * under a fixed header, and lets the user toggle the saved record, share it or go back. onCreate
 * builds the page and wires the buttons. onClick keys the database record by the title alone and
 * always saves it under the product category.
 */
package com.normerix.pregnant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.utils.DBOperate;
import com.normerix.pregnant.utils.DataUtils;
import com.normerix.pregnant.utils.PublicType;

public class FavProduct extends Activity implements View.OnClickListener {
	private DBOperate db;
	private String title;
	private ImageView collect;
	private String shareContent;
	private String content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav_product);
		db = new DBOperate(this);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		content = intent.getStringExtra("content");
		shareContent = intent.getStringExtra("shareContent");
		TextView titleView = (TextView) findViewById(R.id.title);
		TextView classTitleView = (TextView)findViewById(R.id.class_item_title);
		View backView = findViewById(R.id.back);
		backView.setOnClickListener(this);
		WebView web = (WebView)findViewById(R.id.class_item_web);
		
		titleView.setText("产品专区");
		classTitleView.setText(title);
		
		// content goes straight into the body with no wrapper div, so its own markup controls
		// fonts and margins; the background image comes from the asset folder.
		String showContent = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head><body style='margin:0;padding:0;background:url(file:///android_asset/detail_bg.png);background-repeat: repeat;background-size:100%;'>"+ content + "</body></html>";
		web.setFocusableInTouchMode(false);  
        web.setFocusable(false);  
        WebSettings webSettings = web.getSettings();  
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  
        
        
        // Navigations stay inside this WebView rather than being passed to another app.
        web.setWebViewClient(new WebViewClient() {  
            
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                view.loadUrl(url);  
                return true;  
            }  
        }); 
        
        // Only defers to the default handler, so full-screen content gets standard WebChromeClient
        // behaviour.
        web.setWebChromeClient(new WebChromeClient() {  
        	
        	  @Override  
              public void onShowCustomView(View view, CustomViewCallback callback) {  
                  super.onShowCustomView(view, callback);  
              }    
          });  
        
        web.loadDataWithBaseURL(null, showContent, "text/html", "UTF-8",  
                null);  
        View collectView = findViewById(R.id.collect);
		collectView.setOnClickListener(this);
		View shareView = findViewById(R.id.share);
		shareView.setOnClickListener(this);
		collect = (ImageView) findViewById(R.id.collect_img);
		// Drawn as collected without a database lookup; the first collect tap checks
		// collectifexits and toggles.
		collect.setImageResource(R.drawable.collect_pressed);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collect:
			if (db.collectifexits(title)) {
				db.deleteCollect(title);
				collect.setImageResource(R.drawable.collect_normal);
			} else {
				// Re-adding stores the fixed product category, the title, the share text and the
				// HTML body, with no image URL and no id.
				db.addCollect(PublicType.type_chanpinzhuanqu, title, 0, shareContent, content, "", "");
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
