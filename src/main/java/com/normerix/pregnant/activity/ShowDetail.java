/*
 * Displays one content page in a WebView with its title, a favorite toggle and a share button, all
 * driven by extras on the starting Intent. onCreate reads the extras, findViews then wires the
 * buttons and sets the favorite icon from the stored state, and setValues configures and loads the
 * WebView. The JavaScript interface named "demo" is attached only while the URL is a bundled asset
 * page, and this is checked again before every navigation the page starts. Favorites are keyed by
 * the type and title pair.
 */
package com.normerix.pregnant.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.utils.Constants;
import com.normerix.pregnant.utils.DBOperate;
import com.normerix.pregnant.utils.DataUtils;

public class ShowDetail extends Activity {
	private WebView myWebView;
	/**
	 * Page address from the "url" extra; it is loaded, stored with a new favorite, and used to
	 * build the share link when no share text was passed.
	 */
	String loadUrl;
	private String titles;
	private String shareContent;
	private int img_resouser;
	/**
	 * Category from the "type" extra, 0 when absent; with titles it identifies the favorite row.
	 */
	private int type;
	private ImageView collect;
	private View share;
	/**
	 * Toggles the favorite, keyed by type and title. The icon follows the new state.
	 */
	public OnClickListener collectListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			DBOperate dbOperate = new DBOperate(ShowDetail.this);
			boolean isexits = dbOperate.baikeExits(type,titles);
			if(isexits){
				dbOperate.deleteCollect(type, titles);
				collect.setImageResource(R.drawable.collect_normal);
			}else{
				collect.setImageResource(R.drawable.collect_pressed);
				dbOperate.addCollect(type, titles, img_resouser, loadUrl,"","","");
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_b);
		// The extras must be read before findViews, because findViews queries the favorite state
		// with type and titles.
		loadUrl = getIntent().getStringExtra("url");
		titles = getIntent().getStringExtra("title");
		shareContent = getIntent().getStringExtra("shareContent");
		img_resouser  = getIntent().getIntExtra("img_resouse", 0);
		type = getIntent().getIntExtra("type", 0);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(titles);
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowDetail.this.finish();
			}
		});
		findViews();
		// setValues uses myWebView, which findViews assigns, so this order is required.
		setValues();
	}

	private void findViews(){
		myWebView = (WebView) findViewById(R.id.mywebview);
		collect = (ImageView) findViewById(R.id.collect_img);
		share = findViewById(R.id.share);
		findViewById(R.id.collect).setOnClickListener(collectListener);
		DBOperate dbOperate = new DBOperate(this);
		boolean isexits = dbOperate.baikeExits(type, titles);
		if(isexits){
			collect.setImageResource(R.drawable.collect_pressed);
		}else{
			collect.setImageResource(R.drawable.collect_normal);
		}
		
		share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(shareContent)){
					int  index = loadUrl.lastIndexOf("/");
					String fileName = loadUrl.substring(index);
					System.out.println(fileName);
					shareContent = Constants.BASEURL + "/baike"+fileName+"?share";
				}
						
				DataUtils.share(ShowDetail.this, shareContent);
			}
		});
	}
	@SuppressLint("JavascriptInterface")
	private void setValues() {	
		// Serves a cached copy whenever one exists, whatever its age, and goes to the network only
		// when nothing is cached.
		myWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		myWebView.getSettings().setSupportZoom(true);	
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Rebinding before the load makes the interface match the new URL: it is added for
				// asset pages and removed for anything else.
				bindJavascriptInterface(view, url);
				view.loadUrl(url);
				// Returning true stops the WebView's default handling; the URL is loaded into this
				// same view instead.
				return true;
			}

			@SuppressLint("NewApi")
			public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error) {  
	            // refuse pages with an invalid certificate
	            handler.cancel();
	        } 
			
		});
		myWebView.setWebChromeClient(new WebChromeClient(){
			
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Shows the page's alert as a native dialog; returning true tells the WebView the
				// alert is handled, and the page waits until result.confirm runs.
				Builder builder = new AlertDialog.Builder(ShowDetail.this).setTitle("") 
				        .setMessage(message) 
				        .setPositiveButton("ok", 
				          new AlertDialog.OnClickListener(){ 
				         public void onClick(DialogInterface dialog, 
				           int which) { 
				                  result.confirm(); 
				              } 
				          }); 
				       // With cancel disabled, the button is the only way out, so confirm is
				       // always reached.
				       builder.setCancelable(false); 
				       builder.create(); 
				       builder.show(); 
				       return true; 
			}
		});
		myWebView.getSettings().setDomStorageEnabled(true);
		myWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		myWebView.getSettings().setJavaScriptEnabled(true);
		// Binds for the first URL before loading it, since shouldOverrideUrlLoading only sees
		// later navigations.
		bindJavascriptInterface(myWebView, loadUrl);
		myWebView.loadUrl(loadUrl);
	
	}

	@SuppressLint({"JavascriptInterface", "NewApi"})
	private void bindJavascriptInterface(WebView view, String url) {
		if (url != null && url.startsWith("file:///android_asset/")) {
			view.addJavascriptInterface(this, "demo");
		} else {
			view.removeJavascriptInterface("demo");
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {				
		// Acts on the first back press only; auto-repeated key events are ignored.
		if (keyCoder == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
	private OnClickListener backListener = new OnClickListener() {
		@Override
		public void onClick(View v) {		
			if (myWebView.canGoBack()) {
	            myWebView.goBack();
	        } 
		}
	};
}
