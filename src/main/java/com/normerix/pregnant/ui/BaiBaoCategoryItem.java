/*
 * Top-level category row: shows the title and description, and picks the icon image by the
 * category's ID.
 */
package com.normerix.pregnant.ui;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.model.BaiBaoModel;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.mz_baibao_category_item)
public class BaiBaoCategoryItem extends LinearLayout {

    @ViewById
    TextView textViewName;
    @ViewById
    TextView textViewDesc;
    @ViewById(R.id.mz_item_img)
    ImageView imgView;

    public BaiBaoCategoryItem(Context context) {
        super(context);
    }

    public void bindData(BaiBaoModel res) {
        // the category id selects the icon level of the drawable
        imgView.getDrawable().setLevel(Integer.parseInt(res.getID()));
        textViewName.setText(res.getTitle());
        textViewDesc.setText(res.getDesc());
    }
}
