/*
 * Once AndroidAnnotations has bound the logo layout, this screen hands over at once to autoLogin,
 * which it inherits from MzActivity.
 */
package com.normerix.pregnant.ui;

import com.normerix.pregnant.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * 启动页: shows the logo and signs the saved account in again.
 */
@EActivity(R.layout.mz_logo)
public class LogoActivity extends MzActivity {

    @AfterViews
    void afterViews(){
        autoLogin();
    }
}
