/*
 * Holds the app's shared string keys, server endpoint URLs, the HTML wrapper for article text, the
 * cache directory path and two lists of bundled drawable IDs. Every URL here is built once, when
 * the class loads, by appending a path to BASEURL. Changing the base or the system property after
 * this class has loaded does not change them.
 */
package com.normerix.pregnant.utils;

import android.os.Environment;

import com.normerix.pregnant.R;

/**
 * 常量
 *
 */
public class Constants {
    /**
     * USERID and USER_ID hold the same key text, so either name gives the same key.
     */
    public static final String USERID = "userID";
   public static final String APPID = "appId";
    public static final String DESCRIPTION = "description";
    public static final String PIC = "pic";


    /**
     * Every endpoint below appends a path that starts with "/", so this base must keep no trailing
     * slash. The system property pregnant.baseurl points the app at another server.
     */
    public static final String BASEURL = System.getProperty("pregnant.baseurl", "http://203.0.113.1/yunyu");         // 基本Url地址


    /**
     * These three are complete endpoints used as they stand. PRODUCT and ROOM resolve to the same
     * path.
     */
    public static final String PICS = BASEURL + "/home/article/lists";         // 图片Url地址
    public static final String PRODUCT = BASEURL + "/home/article/androidGetTitleAndContent";     // 大图产品Url
    public static final String ROOM = BASEURL + "/home/article/androidGetTitleAndContent";        // 大图场景Url


    public static final String NEWS = BASEURL + "/home/article/androidGetNews";         // 新闻/资讯
    /**
     * Both detail URLs end in a slash after the did segment, so an item identifier is appended
     * directly. For example, BASE_NEWS_DETAIL_URL + 12 ends in /goToNewsDetailII/did/12.
     */
    public static final String BASE_NEWS_DETAIL_URL = BASEURL + "/home/article/goToNewsDetailII/did/"; // 新闻资讯详情
    public static final String BASE_BAIKE_DETAIL_URL = BASEURL + "/home/article/goToNewsDetailBaiBao/did/";
    /**
     * Ends in a slash, so a relative file name such as a.png is appended without adding a
     * separator.
     */
    public static final String BASE_PIC_URL = BASEURL + "/Uploads/"; // 图片地址

    /**
     * Resolved from external storage when the class loads. The path has no trailing slash, so a
     * file name joined to it needs a leading slash.
     */
    public static final String CACHEDIR = Environment.getExternalStorageDirectory() + "/pregnant"; // 缓存目录


    /**
     * HTMLPRE opens the html, head, body and a styled div, and HTMLLAST closes the div, body and
     * html. Article text therefore goes in as HTMLPRE + text + HTMLLAST. The body background tiles
     * an image from the app's assets folder.
     */
    public static final String HTMLPRE = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head>"
            + "<body style='margin:0;padding:0;background:url(file:///android_asset/detail_bg.png);background-repeat: repeat;background-size:100%;'>" +
            "<div style=\"margin:11px 11px 0 11px;font-size:16px;font-family:\ufffd\ufffd\ufffd\u013a\ufffd\ufffd\ufffd;font-weight:550;letter-spacing: 1px;line-height:24px;margin-bottom:40px;\">";

    public static final String HTMLLAST = "</div></body></html>";

    /**
     * Action endpoints for liking a picture, uploading one and replacing the user's header image.
     * Only UPLOAD_HEADER ends in a slash.
     */
    public static final String LIKE = BASEURL + "/home/jackingPics/saveJackingInfo";  // 图片点赞
    public static final String UPLOAD = BASEURL + "/home/userUploadPics/uploadUserPicII"; // 上传图片
    public static final String UPLOAD_HEADER = BASEURL + "/home/userUploadPics/modifyUserHeader/";   // 更换头像
    public static final String USER_ID = "userID";


    /**
     * Forty drawable IDs in numeric order, so index i holds pregnantscience_(i+1). The array is
     * public and not final, so any code can replace it or change its entries.
     */
    public static int[] mamaTopIds = new int[]{
            R.drawable.pregnantscience_1,
            R.drawable.pregnantscience_2,
            R.drawable.pregnantscience_3,
            R.drawable.pregnantscience_4,
            R.drawable.pregnantscience_5,
            R.drawable.pregnantscience_6,
            R.drawable.pregnantscience_7,
            R.drawable.pregnantscience_8,
            R.drawable.pregnantscience_9,
            R.drawable.pregnantscience_10,
            R.drawable.pregnantscience_11,
            R.drawable.pregnantscience_12,
            R.drawable.pregnantscience_13,
            R.drawable.pregnantscience_14,
            R.drawable.pregnantscience_15,
            R.drawable.pregnantscience_16,
            R.drawable.pregnantscience_17,
            R.drawable.pregnantscience_18,
            R.drawable.pregnantscience_19,
            R.drawable.pregnantscience_20,
            R.drawable.pregnantscience_21,
            R.drawable.pregnantscience_22,
            R.drawable.pregnantscience_23,
            R.drawable.pregnantscience_24,
            R.drawable.pregnantscience_25,
            R.drawable.pregnantscience_26,
            R.drawable.pregnantscience_27,
            R.drawable.pregnantscience_28,
            R.drawable.pregnantscience_29,
            R.drawable.pregnantscience_30,
            R.drawable.pregnantscience_31,
            R.drawable.pregnantscience_32,
            R.drawable.pregnantscience_33,
            R.drawable.pregnantscience_34,
            R.drawable.pregnantscience_35,
            R.drawable.pregnantscience_36,
            R.drawable.pregnantscience_37,
            R.drawable.pregnantscience_38,
            R.drawable.pregnantscience_39,
            R.drawable.pregnantscience_40
    };

    /**
     * Forty-eight drawable IDs under the same index rule, so index i holds parentingscience_(i+1).
     * It is mutable in the same way.
     */
    public static int[] babyTopIds = new int[]{
            R.drawable.parentingscience_1,
            R.drawable.parentingscience_2,
            R.drawable.parentingscience_3,
            R.drawable.parentingscience_4,
            R.drawable.parentingscience_5,
            R.drawable.parentingscience_6,
            R.drawable.parentingscience_7,
            R.drawable.parentingscience_8,
            R.drawable.parentingscience_9,
            R.drawable.parentingscience_10,
            R.drawable.parentingscience_11,
            R.drawable.parentingscience_12,
            R.drawable.parentingscience_13,
            R.drawable.parentingscience_14,
            R.drawable.parentingscience_15,
            R.drawable.parentingscience_16,
            R.drawable.parentingscience_17,
            R.drawable.parentingscience_18,
            R.drawable.parentingscience_19,
            R.drawable.parentingscience_20,
            R.drawable.parentingscience_21,
            R.drawable.parentingscience_22,
            R.drawable.parentingscience_23,
            R.drawable.parentingscience_24,
            R.drawable.parentingscience_25,
            R.drawable.parentingscience_26,
            R.drawable.parentingscience_27,
            R.drawable.parentingscience_28,
            R.drawable.parentingscience_29,
            R.drawable.parentingscience_30,
            R.drawable.parentingscience_31,
            R.drawable.parentingscience_32,
            R.drawable.parentingscience_33,
            R.drawable.parentingscience_34,
            R.drawable.parentingscience_35,
            R.drawable.parentingscience_36,
            R.drawable.parentingscience_37,
            R.drawable.parentingscience_38,
            R.drawable.parentingscience_39,
            R.drawable.parentingscience_40,
            R.drawable.parentingscience_41,
            R.drawable.parentingscience_42,
            R.drawable.parentingscience_43,
            R.drawable.parentingscience_44,
            R.drawable.parentingscience_45,
            R.drawable.parentingscience_46,
            R.drawable.parentingscience_47,
            R.drawable.parentingscience_48
    };


    /**
     * Directory URL ending in a slash, so a product image file name is appended directly.
     */
    public static final String PRODUCT_IMG = BASEURL + "/baike/images/productLibrary/";      //产品图

}
