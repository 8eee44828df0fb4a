/*
 * Menu screen for recipes: a title bar with back and search buttons, a top banner sized to the
 * screen width, and a MaMaFoodImageView whose taps open one of two recipe screens. The search icon
 * opens Search_mum, item index 1 opens YunFuActivity, item index 2 opens ChanHouActivity, and any
 * other index does nothing.
 */
package com.normerix.pregnant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.utils.DataUtils;
import com.normerix.pregnant.widget.MaMaFoodImageView;

public class PregnantCookbookActivity extends Activity implements
		MaMaFoodImageView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pregnantcookbook);

		// Must run after setContentView, because every lookup in findView needs the inflated
		// layout.
		findView();
	}

	private void findView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("妈妈食谱");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PregnantCookbookActivity.this.finish();
			}
		});
		ImageView img_btn = (ImageView) findViewById(R.id.more);
		// The shared title bar hides this icon by default, so it is shown and given the search
		// image here.
		img_btn.setVisibility(View.VISIBLE);
		img_btn.setImageResource(R.drawable.search_normal);
		img_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent is = new Intent(PregnantCookbookActivity.this, Search_mum.class);
				startActivity(is);
			}
		});

		ImageView topimg = (ImageView) findViewById(R.id.top_img);
		ViewGroup.LayoutParams params = topimg.getLayoutParams();
		int screenwidth = DataUtils.getScreenWidth(this);
		params.width = screenwidth;
		// Keeps the banner at a 640:462 shape; e.g. a 1080 pixel wide screen gives 1080*462/640 =
		// 779 pixels high after integer division.
		params.height = screenwidth * 462 / 640;
		topimg.setLayoutParams(params);
		
		MaMaFoodImageView mamaimg = (MaMaFoodImageView) findViewById(R.id.mama_img);
		mamaimg.setonItemClickListener(this);
		
	}

	@Override
	public void onItemClick(int index) {
		// Indexes come from MaMaFoodImageView; any value other than 1 or 2 falls through without
		// opening anything.
		switch (index) {
		case 1:// 孕期食谱
			Intent yufuIntent = new Intent(PregnantCookbookActivity.this,
					YunFuActivity.class);
			startActivity(yufuIntent);
			break;
		case 2:// 产后食谱
			Intent chanhouIntent = new Intent(PregnantCookbookActivity.this,
					ChanHouActivity.class);
			startActivity(chanhouIntent);
			break;
		}
	}

}
