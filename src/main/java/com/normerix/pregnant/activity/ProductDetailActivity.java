/*
 * Loads the ProductsInfo singleton with this context, then builds a ProductDetailView in code for
 * the "product_tag" intent extra and uses it as the whole screen, with no layout file.
 */
package com.normerix.pregnant.activity;

import android.app.Activity;
import android.os.Bundle;

import com.normerix.pregnant.domain.ProductsInfo;
import com.normerix.pregnant.widget.ProductDetailView;

/**
 * 产品详情页
 */
public class ProductDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProductsInfo.getInstance().load(this);

		ProductDetailView productDetail = new ProductDetailView(this,
				getIntent().getStringExtra("product_tag"));
		setContentView(productDetail);
	}
}
