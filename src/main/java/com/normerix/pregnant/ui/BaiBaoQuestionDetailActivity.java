/*
 * Shows one article in a WebView at a base URL joined with the intent's ID, and lets the user
 * bookmark it in the local database. onCreate reads the "title", "newsTitle" and "id" extras,
 * hides two views, sets up the WebView and wires the back, bookmark and share buttons.
 * refreshTitleBar picks the bookmark icon by whether the database already holds the ID, and it
 * runs again after each bookmark press.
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
import com.normerix.pregnant.utils.DBOperate;
import com.normerix.pregnant.utils.DataUtils;
import com.normerix.pregnant.utils.DateUtils;
import com.normerix.pregnant.utils.PublicType;
import com.normerix.pregnant.utils.Constants;

/**
 * 百宝箱详情页
 */
public class BaiBaoQuestionDetailActivity extends MzActivity implements View.OnClickListener{
    private ImageButton imgBtnCollection, imgBtnShare;
    private DBOperate db;
    private ImageView collect;
    private String pageUrl;
    private String title;
    private String newsTitle;
    private String urlID;
    private String shareContent;
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fav_news_detail);
        // These views are separate from btn_collect and btn_share, which are wired below.
        findViewById(R.id.collect).setVisibility(View.GONE);
        findViewById(R.id.share).setVisibility(View.GONE);
        db = new DBOperate(this);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        newsTitle = intent.getStringExtra("newsTitle");
        urlID = intent.getStringExtra("id");
        // If the "id" extra is absent, urlID is null and string concatenation appends "null" to
        // the base URL.
        pageUrl = Constants.BASE_BAIKE_DETAIL_URL
                + urlID;
        // Both take the article title; shareContent supplies the share text.
        content = newsTitle;
        shareContent = newsTitle;
        TextView titleView = (TextView) findViewById(R.id.title);
        findViewById(R.id.back).setOnClickListener(this);

        WebView web = (WebView) this.findViewById(R.id.web);
        DataUtils.getScreenWidth(this);
        titleView.setText(title);
        // Keeps the WebView from taking focus, in touch mode or otherwise.
        web.setFocusableInTouchMode(false);
        web.setFocusable(false);
        WebSettings webSettings = web.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptEnabled(true);
        // Returning true after loadUrl keeps every link the page follows inside this WebView
        // instead of handing it to another app.
        web.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;

            }
        });
        web.loadUrl(pageUrl);
        imgBtnCollection = (ImageButton) findViewById(R.id.btn_collect);
        imgBtnShare = (ImageButton) findViewById(R.id.btn_share);
        imgBtnCollection.setOnClickListener(this);
        imgBtnShare.setOnClickListener(this);
        refreshTitleBar();
    }
    /**
     * The bookmarked icon shows when the database has a record for urlID, the plain icon
     * otherwise.
     */
    private void refreshTitleBar() {
        //收藏状态图标
        if (db.collectifexitsUrlID(urlID)) {
            imgBtnCollection
                    .setImageResource(R.drawable.mz_icon_mark_s);
        } else {
            imgBtnCollection.setImageResource(R.drawable.mz_icon_mark);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_collect:
                // A second press never stores a duplicate; it only shows a toast. A new record
                // holds the type constant, the article title, 0, the ID, the current time string,
                // the page URL and "1".
                if (db.collectifexitsUrlID(urlID)) {
                    toast("已收藏");
                } else {
                    db.addCollect(PublicType.type_yunyuxinwen, newsTitle,
                            0, urlID, DateUtils.getDateTimeStrWithNow(), pageUrl,
                            "1");
                    toast("收藏成功");
                }
                // Updates the icon so it shows the bookmarked state right after a save.
                refreshTitleBar();
                break;
            case R.id.btn_share:
                // The share text is the title, two spaces, then the page URL; the URL and title
                // are also passed separately.
                DataUtils.shareWithUI(this, shareContent + "  " + pageUrl, pageUrl,
                        shareContent);
                break;

            default:
                break;
        }
    }
}
