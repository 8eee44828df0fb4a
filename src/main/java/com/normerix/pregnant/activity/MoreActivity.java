/*
 * Shows an HTML page bundled in the app's assets in a WebView with JavaScript on, under a fixed
 * title with the back control hidden.
 */
package com.normerix.pregnant.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.normerix.pregnant.R;

public class MoreActivity extends Activity {
	private String url="file:///android_asset/more/apps.html";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		((TextView) findViewById(R.id.title)).setText("更多");
		// INVISIBLE hides the back control but keeps its space in the layout.
		findViewById(R.id.back).setVisibility(View.INVISIBLE);
		WebView web=(WebView)findViewById(R.id.more_web);
		web.getSettings().setJavaScriptEnabled(true);
		web.loadUrl(url);
	}
}
