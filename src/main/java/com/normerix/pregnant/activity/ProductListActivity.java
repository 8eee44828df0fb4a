/*
 * Shows one category page of the product store as a single tappable image and sends taps on to the
 * product detail screen. The launching intent supplies the title, a 1-based "index" that picks the
 * page image from listIds, and a "tags" array. ProductListImageView reports the 1-based block that
 * was tapped, and that number picks the tag passed on as "product_tag".
 */
package com.normerix.pregnant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.widget.ProductListImageView;

/**
 * 产品列表: one category of the product store, five products on product_list_<index>. Tapping a
 * product opens its detail with the matching entry of tags.
 */
public class ProductListActivity extends Activity implements View.OnClickListener,
		ProductListImageView.OnItemClickListener {
	/**
	 * Page images in the order the 1-based index picks them, so index 1 maps to element 0.
	 */
	private int[] listIds = { R.drawable.product_list_1, R.drawable.product_list_2,
			R.drawable.product_list_3, R.drawable.product_list_4,
			R.drawable.product_list_5, R.drawable.product_list_6,
			R.drawable.product_list_7 };
	private String[] tags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_list);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.back).setOnClickListener(this);
		tags = getIntent().getStringArrayExtra("tags");
		ProductListImageView listView = (ProductListImageView) findViewById(R.id.product_list_img);
		// index runs from 1 to 7
		listView.setImageResource(listIds[getIntent().getIntExtra("index", 1) - 1]);
		listView.setonItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onItemClick(int block) {
		Intent intent = new Intent(this, ProductDetailActivity.class);
		// block counts from 1, so tapping block 1 sends tags[0] and block 3 sends tags[2].
		intent.putExtra("product_tag", tags[block - 1]);
		startActivity(intent);
	}
}
