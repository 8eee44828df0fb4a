/*
 * Row view for one category: bindData keeps the model and fills in the image and name, and a tap
 * on the row container or on the image calls gotoCategoryListVC with that model's ID and title.
 * Both handlers cast the view's context to MzActivity, so the row must live inside such an
 * activity.
 */
package com.normerix.pregnant.ui;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.model.BaiBaoModel;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 百宝箱分类listItem
 */
@EViewGroup(R.layout.mz_baibao_category_main_item)
public class BaiBaoMainItem  extends LinearLayout {
    @ViewById
    TextView textViewName;
    @ViewById(R.id.mz_item_img)
    ImageView imgView;

    /**
     * Set by bindData and read by both click handlers, so bindData must run before any click.
     */
    BaiBaoModel baiBaoModel;

    public BaiBaoMainItem(Context context) {
        super(context);
    }

    public void bindData(BaiBaoModel res){
        this.baiBaoModel = res;
        imgView.setImageResource(res.getImgRid());
        textViewName.setText(res.getTitle());
    }

    @Click(R.id.baibao_item)
    void onClickItem(){
        ((MzActivity)getContext()).gotoCategoryListVC(baiBaoModel.getID(),baiBaoModel.getTitle());
    }

    /**
     * Gives a tap on the image the same effect as a tap on the row.
     */
    @Click(R.id.mz_item_img)
    void onClickItemImg(){
        ((MzActivity)getContext()).gotoCategoryListVC(
                baiBaoModel.getID(), baiBaoModel.getTitle());
    }
}
