/*
 * Shows one news entry as a picture and a title, and opens that entry's detail screen when it is
 * tapped. bindData has to run before any tap, because onClickItem reads the stored model's ID and
 * title and sends them, with a fixed screen title, through the host MzActivity's gotoActivity.
 */
package com.normerix.pregnant.ui;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.model.InfoModel;
import com.normerix.pregnant.utils.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.mz_news_view_paper_item)
public class NewsViewPaperItem extends LinearLayout{
	
	@ViewById(R.id.mz_item_img)
	ImageView imgView;
	@ViewById(R.id.mz_item_title)
	TextView textViewName;
	
	InfoModel infoModel;

	public NewsViewPaperItem(Context context) {
		super(context);
		
	}

	public void bindData(InfoModel res)
	{
		infoModel = res;
		imgView.setAdjustViewBounds(true);
		imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The image URL is Constants.BASEURL, then a slash, then the model's relative image path.
		ImageLoader.getInstance().displayImage(Constants.BASEURL + "/"+res.getImgUrl(), imgView);
		textViewName.setText(res.getTitle());
	}
	
	/**
	 * The context is cast to MzActivity, so this view must be hosted by one.
	 */
	@Click(R.id.mz_news_model)
	void onClickItem()
	{
		((MzActivity) getContext()).gotoActivity(NewsIIDetailActivity.class,new HashMap<String,String>(){{
	    	put("id",infoModel.getID());
	    	put("title","孕育新闻");
	    	put("newsTitle",infoModel.getTitle());
		}});
		
		
	}

}
