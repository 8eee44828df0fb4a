/*
 * Lets the user log in through Sina Weibo or QZone with the inherited loginWithThirdType. A third
 * button removes any stored authorization for both platforms.
 */
package com.normerix.pregnant.ui;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.normerix.pregnant.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;

@EActivity(R.layout.mz_auth)
@Fullscreen
public class AuthActivity extends MzActivity {

    @Click(R.id.btn_auth_sina_weibo)
    void onClickAuthSinaWeibo(){
        loginWithThirdType(SinaWeibo.NAME);
    }

    @Click(R.id.btn_auth_qq)
    void onClickAuthQQ(){
        // The QQ button logs in with the QZone platform, not the plain QQ one.
        loginWithThirdType(QZone.NAME);
    }

    @Click(R.id.btn_remove_auth)
    void onClickRemoveAuth(){
        // Only platforms that ShareSDK reports as valid have their account removed, so pressing
        // this with nothing authorized does nothing.
        Platform sina = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        if (sina.isValid()) {
            sina.removeAccount();
        }
        Platform qq = ShareSDK.getPlatform(this, QZone.NAME);
        if (qq.isValid()) {
            qq.removeAccount();
        }
    }
}
