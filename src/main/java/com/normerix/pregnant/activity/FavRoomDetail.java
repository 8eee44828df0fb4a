/*
 * Shows a saved class entry by loading a server page built from a category-dependent base URL and
 * the entry id, rather than local HTML. onCreate picks the URL from the leibie extra, configures
 * the WebView for scripted pages and plugins, and wires the buttons. onClick toggles the database
 * record keyed by class_title, and onDestroy tears the WebView down.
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
import com.normerix.pregnant.utils.Constants;
import com.normerix.pregnant.utils.PublicType;

public class FavRoomDetail extends Activity implements View.OnClickListener {
	private DBOperate db;
	private String roomId;
	private String class_title;
	/**
	 * Category from the leibie extra, -1 if absent; it selects the URL and is stored as the
	 * record's category.
	 */
	private int leibieId;
	private ImageView collect;
	private String shareContent;
	private WebView web;
	private String mediaUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav_room_detail);
		db = new DBOperate(this);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		class_title = intent.getStringExtra("class_title");
		intent.getStringExtra("content");
		shareContent = intent.getStringExtra("shareContent");
		leibieId = intent.getIntExtra("leibie", -1);
		roomId = intent.getStringExtra("id");
		TextView titleView = (TextView) findViewById(R.id.title);
		TextView classTitleView = (TextView)findViewById(R.id.class_item_title);
		View backView = findViewById(R.id.back);
		backView.setOnClickListener(this);
		web = (WebView)findViewById(R.id.class_item_web);
		
		// Only the type_taijiaoketang category gets roleOfMum/0; every other value, including the
		// -1 default, gets roleOfMum/1.
		if(leibieId == PublicType.type_taijiaoketang){
			mediaUrl = Constants.BASEURL + "/home/article/goToAndroidLearnRoom/roleOfMum/0/did/";
		}else {
			mediaUrl = Constants.BASEURL + "/home/article/goToAndroidLearnRoom/roleOfMum/1/did/";
		}
		
		titleView.setText(title);
		classTitleView.setText(class_title);
		
		web.setFocusableInTouchMode(false);  
        web.setFocusable(false);  
        WebSettings webSettings = web.getSettings();  
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  
        
        //不启用宽视口
        webSettings.setUseWideViewPort(false);
        
        //设置WebView是否使用预览模式加载界面。     
        webSettings.setLoadWithOverviewMode(true);
        
        //是否可访问Javascript
        webSettings.setJavaScriptEnabled(true);
        //是否支持插件
        webSettings.setPluginState(WebSettings.PluginState.ON);
        
        
        // Links followed in the loaded page open in this same WebView.
        web.setWebViewClient(new WebViewClient() {  
            
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                view.loadUrl(url);  
                return true;  
            }  
           });
        
        web.setWebChromeClient(new WebChromeClient() {  
      	  @Override  
            public void onShowCustomView(View view, CustomViewCallback callback) {  
                super.onShowCustomView(view, callback);  
            }    
        });  
        // The id extra is appended directly, e.g. a mediaUrl ending in /did/ and id 42 request
        // .../did/42; a null id appends the text null.
        web.loadUrl(mediaUrl + roomId);
       
        View collectView = findViewById(R.id.collect);
		collectView.setOnClickListener(this);
		View shareView = findViewById(R.id.share);
		shareView.setOnClickListener(this);
		collect = (ImageView) findViewById(R.id.collect_img);
		// Starts as collected without a lookup; the collect tap consults the database before
		// toggling.
		collect.setImageResource(R.drawable.collect_pressed);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collect:
			if (db.collectifexits(class_title)) {
				db.deleteCollect(class_title);
				collect.setImageResource(R.drawable.collect_normal);
			} else {
				// class_title is passed both as the key and as the content argument, and roomId
				// goes in the last slot so the record keeps the id that, with the category, forms
				// the page URL here.
				db.addCollect(leibieId, class_title, 0, shareContent, class_title, "", roomId);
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
	
	@Override
	protected void onDestroy() {
		// Clears the page and stops any pending load before destroy, and calls super only after
		// the WebView is released.
		web.loadUrl("");
		web.stopLoading();
		web.destroy();
		super.onDestroy();
	}

}
