/*
 * Builds a product page for one product tag that fills its parent: it inflates the product_detail
 * layout into itself, fills the title and description from ProductsInfo, loads the picture from a
 * URL built from the tag, and wires a back button that closes the hosting Activity and an enter
 * button that opens the product's web address. Everything is set up once, in the constructor.
 */
package com.normerix.pregnant.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.domain.ProductsInfo;
import com.normerix.pregnant.utils.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ProductDetailView extends LinearLayout{
	
	public String tag = null;
	
	public ProductDetailView(Context context, String productTag) {
		super(context);
		tag = productTag;
		LinearLayout.LayoutParams lp;
		lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		setLayoutParams(lp);
		LayoutInflater inflater;
		View view;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.product_detail, null);
		addView(view, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		
		// These lookups find the inflated children only because addView ran first.
		View backbtn = findViewById(R.id.back);
		// The view must have been created with an Activity as its context, since the cast throws
		// otherwise.
		backbtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				((Activity)getContext()).finish();
			}
		});

		TextView title = (TextView)findViewById(R.id.title);
		title.setText(ProductsInfo.getInstance().getName(tag));
		
		String desc = ProductsInfo.getInstance().getDecs(tag);
		
		// Two full-width spaces indent the first line of the description.
		String html = "　　" + desc;
	

		TextView textview = (TextView) findViewById(R.id.product_detail_desc);
		
		textview.setText(Html.fromHtml(html));
		

		View btn = findViewById(R.id.product_detail_enter);
		
		btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				Uri uri = Uri.parse(ProductsInfo.getInstance().getURL(tag));
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				getContext().startActivity(it);
			}});
		
		ImageView image = (ImageView)findViewById(R.id.product_detail_image);
		
		String url = Constants.PRODUCT_IMG+tag+".png";
		

		ImageLoader.getInstance().displayImage(url, image);
		
	}

}
