/*
 * Shows a news article in a WebView by loading a URL built from the "id" extra, and lets the user
 * collect or share it. onCreate reads the extras and wires up the WebView and buttons.
 * refreshTitleBar then sets the collect icon from whether the local database already has a record
 * for the id. A collect tap posts to the server through SystemEngine, and the local record is
 * written and the icon refreshed only when the reply's resCode is "1". A share tap reports the
 * share to the server and opens the share UI without waiting for that reply.
 */
package com.normerix.pregnant.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.core.ISessionResultListener;
import com.normerix.pregnant.core.SystemEngine;
import com.normerix.pregnant.utils.DBOperate;
import com.normerix.pregnant.utils.DataUtils;
import com.normerix.pregnant.utils.DateUtils;
import com.normerix.pregnant.utils.PublicType;
import com.normerix.pregnant.utils.Constants;

import java.util.HashMap;

public class NewsIIDetailActivity extends MzActivity implements View.OnClickListener {
    /**
     * Local database access, used to check for and add collection records keyed by urlID.
     */
    private DBOperate db;
    private ImageButton imgBtnCollection;
    private String title, urlID, content, pageUrl, newsTitle, shareContent;
    private ImageButton imgBtnShare;
    private ImageView collect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fav_news_detail);
        // These layout views are hidden. The working collect and share controls are the separate
        // btn_collect and btn_share buttons.
        findViewById(R.id.collect).setVisibility(View.GONE);
        findViewById(R.id.share).setVisibility(View.GONE);
        db = new DBOperate(this);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        newsTitle = intent.getStringExtra("newsTitle");
        urlID = intent.getStringExtra("id");
        // The article page URL. It is loaded into the WebView, used as the share link and stored
        // with the collection record. A missing "id" extra makes the URL end in "null".
        pageUrl = Constants.BASE_NEWS_DETAIL_URL + urlID;
        content = intent.getStringExtra("content");


        // The article title is what gets shared.
        shareContent = newsTitle;
        TextView titleView = (TextView) findViewById(R.id.title);
        findViewById(R.id.back).setOnClickListener(this);
        WebView web = (WebView) findViewById(R.id.web);
        DataUtils.getScreenWidth(this);
        titleView.setText(title);
        web.setFocusableInTouchMode(false);
        web.setFocusable(false);
        WebSettings webSettings = web.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //支持内容重新布局
        webSettings.setJavaScriptEnabled(true); //支持js
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        web.loadUrl(pageUrl);
        imgBtnCollection = (ImageButton) this.findViewById(R.id.btn_collect);
        imgBtnShare = (ImageButton) findViewById(R.id.btn_share);
        imgBtnCollection.setOnClickListener(this);
        imgBtnShare.setOnClickListener(this);

        refreshTitleBar();
    }

    /**
     * Shows the selected collect icon when a record for urlID exists locally, and the plain icon
     * otherwise.
     */
    private void refreshTitleBar() {
        if (db.collectifexitsUrlID(urlID)) {
            imgBtnCollection.setImageResource(R.drawable.mz_icon_mark_s);
        } else {
            imgBtnCollection.setImageResource(R.drawable.mz_icon_mark);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_collect:
                // An article already collected only gets a toast, so no second request or
                // duplicate record is made.
                if (db.collectifexitsUrlID(urlID)) {
                    toast("已收藏");
                } else {
                    postCollect(urlID);
                }
                break;
            case R.id.btn_share:
                // The server's reply to the share report is ignored, and the share UI opens right
                // away.
                SystemEngine.getInstance().shareArticle(this, urlID, new ISessionResultListener() {
                    @Override
                    public void onResultData(HashMap<String, Object> mapData) {
                    }
                });

                // The share text is the title, two spaces and the URL. The URL and the title are
                // also passed on separately.
                DataUtils.shareWithUI(this, shareContent + "  " + pageUrl, pageUrl, shareContent);
                break;
            default:
                break;
        }
    }

    /**
     * Posts the collect request. Only when the server accepts it is a local record stored with
     * type, title, id, current time string and page URL.
     */
    private void postCollect(String articleID) {
        SystemEngine.getInstance().collectionArticle(this, articleID, new ISessionResultListener() {
            @Override
            public void onResultData(HashMap<String, Object> mapData) {
                String resCode = (String) mapData.get("resCode");
                if ("1".equals(resCode)) {
                    db.addCollect(PublicType.type_yunyuxinwen, newsTitle, 0, urlID,
                            DateUtils.getDateTimeStrWithNow(), pageUrl, "0");
                    toast("收藏成功");
                    // Refreshes the icon so it shows the collected state right away.
                    refreshTitleBar();
                }
            }
        });
    }

}
