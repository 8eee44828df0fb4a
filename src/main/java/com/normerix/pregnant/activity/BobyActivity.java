/*
 * Entry screen for baby recipes. It stretches a header image to the screen width at a fixed aspect
 * ratio and routes taps on a custom picture widget to one of four recipe list screens by index. It
 * also has back and search buttons in the title bar.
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
import com.normerix.pregnant.widget.BabyFoodImageView;

/**
 * 宝宝食谱 首界面
 */
public class BobyActivity extends Activity implements BabyFoodImageView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baobao_cookbook);
		((TextView) findViewById(R.id.title)).setText("宝宝食谱");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BobyActivity.this.finish();
			}
		});
		ImageView img_btn = (ImageView) findViewById(R.id.more);
		img_btn.setVisibility(View.VISIBLE);
		img_btn.setImageResource(R.drawable.search_normal);
		img_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent is = new Intent(BobyActivity.this, Search_boby.class);
				startActivity(is);

			}
		});

		ImageView topImg = (ImageView) findViewById(R.id.baby_top_img);
		ViewGroup.LayoutParams params = topImg.getLayoutParams();
		int screenWidth = DataUtils.getScreenWidth(this);
		params.width = screenWidth;
		// Keeps a 640:462 width-to-height ratio. For example, a 1080-pixel-wide screen gives
		// 1080*462/640 = 779, since integer division drops the .6. Multiplying before dividing
		// keeps that precision.
		params.height = screenWidth * 462/640;
		topImg.setLayoutParams(params);
		BabyFoodImageView babyImg = (BabyFoodImageView) findViewById(R.id.baby_img);
		babyImg.setonItemClickListener(this);
	}

	@Override
	public void onItemClick(int index) {
		// Indexes reported by the widget start at 1. Any value outside 1 to 4 opens nothing.
		switch (index) {
		case 1:
			Intent is_six = new Intent(BobyActivity.this, BoBy_SixActivity.class);
			startActivity(is_six);
			break;
		case 2:
			Intent is_sev = new Intent(BobyActivity.this, BoBy_SevernActivity.class);
			startActivity(is_sev);
			break;
		case 3:
			Intent is_eig = new Intent(BobyActivity.this, BoBy_EightActivity.class);
			startActivity(is_eig);
			break;
		case 4:
			Intent is_num = new Intent(BobyActivity.this, BoBy_NumberActivity.class);
			startActivity(is_num);
			break;
		}
	}

}
