/*
 * Shows the score-rule layout, writes the title bar text once the views are bound, and closes when
 * the top-left button is tapped.
 */
package com.normerix.pregnant.ui;

import android.widget.TextView;

import com.normerix.pregnant.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 积分说明
 */
@EActivity(R.layout.mz_score_rule)
public class ScoreRuleActivity extends MzActivity {

    @ViewById(R.id.tv_title)
    TextView tvTitle;

    @AfterViews
    void afterViews(){
        tvTitle.setText("积分说明");
    }

    @Click(R.id.top_left)
    void onCLickBack(){
        // Returns to whichever screen opened this one.
        finish();
    }
}
