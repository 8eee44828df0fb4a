/*
 * Shows the installed app's version name on the about screen, and the back button closes the
 * screen.
 */
package com.normerix.pregnant.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.normerix.pregnant.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.mz_about)
public class AboutActivity extends MzActivity {

    @ViewById(R.id.tv_version)
    TextView tvVersion;


    @AfterViews
    void initViews(){
        // Any failure while reading the package info is ignored, and the text view then keeps
        // whatever text the layout gives it.
        try{
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String version = packInfo.versionName;
            tvVersion.setText("版本："+version);
        }catch (Exception e){

        }
    }

    @Click(R.id.ll_back)
    void onCLickBack() {
        finish();
    }
}
