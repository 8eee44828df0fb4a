/*
 * A list row view that shows a news item's image, title and description. bindData fills it from an
 * InfoModel and loads the image from Constants.BASEURL, followed by "/" and the item's image path.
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

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.mz_news_ii_item)
public class NewsIIItem extends LinearLayout {

    @ViewById(R.id.mz_item_img)
    ImageView imgView;
    @ViewById
    TextView textViewName;
    @ViewById
    TextView textViewDesc;

    public NewsIIItem(Context context) {
        super(context);
    }

    public void bindData(InfoModel res) {
        ImageLoader.getInstance().displayImage(Constants.BASEURL + "/" + res.getImgUrl(), imgView);
        textViewName.setText(res.getTitle());
        textViewDesc.setText(res.getDesc());
    }

}
