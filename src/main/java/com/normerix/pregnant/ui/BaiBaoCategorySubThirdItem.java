/*
 * Row for category levels other than 1 and 2; it shows only the model's title.
 */
package com.normerix.pregnant.ui;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.model.BaiBaoModel;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.mz_baibao_category_item_sub_third)
public class BaiBaoCategorySubThirdItem extends LinearLayout {

    @ViewById
    TextView textViewName;

    public BaiBaoCategorySubThirdItem(Context context) {
        super(context);
    }

    /**
     * Only the title is bound; the model's level and children do not change how this row looks.
     */
    public void bindData(BaiBaoModel res) {
        textViewName.setText(res.getTitle());
    }
}
