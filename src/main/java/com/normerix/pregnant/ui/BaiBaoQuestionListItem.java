/*
 * Row view for one question that bindData fills with the model's title; it keeps no reference to
 * the model and registers no click handlers.
 */
package com.normerix.pregnant.ui;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.model.BaiBaoModel;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 百宝箱问题列表项
 */
@EViewGroup(R.layout.mz_baibao_question_list_item)
public class BaiBaoQuestionListItem extends LinearLayout {
    @ViewById(R.id.textViewNameItem)
    TextView textViewName;

    public BaiBaoQuestionListItem(Context context) {
        super(context);
    }

    /**
     * Each call overwrites the text, so a reused row shows only the latest model.
     */
    public void bindData(BaiBaoModel res){
        textViewName.setText(res.getTitle());
    }
}
