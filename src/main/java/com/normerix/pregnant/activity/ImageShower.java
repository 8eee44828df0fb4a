/*
 * Full-screen viewer that shows the image named by the launching intent and closes on any touch.
 */
package com.normerix.pregnant.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.normerix.pregnant.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageShower extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageshower);
		ImageView img = (ImageView) findViewById(R.id.img);
		String photoPath = getIntent().getStringExtra("photoPath");
		// A local "photoPath" file is shown when given, else the "imgurl" extra goes to ImageLoader.
		String imgurl = getIntent().getStringExtra("imgurl");
		ImageLoader.getInstance().displayImage(photoPath != null ? "file://" + photoPath : imgurl, img);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The first touch event of any kind finishes the screen, and returning true consumes it.
		ImageShower.this.finish();
		return true;
	}
}
