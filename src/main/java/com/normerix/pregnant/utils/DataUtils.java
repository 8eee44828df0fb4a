/*
 * Groups static helpers for unit conversion, date checks, Chinese numerals and sharing, plus one
 * instance method that reads a weekly entry from the pregnant table. getPedia goes through the
 * PediaDBHelper singleton and builds its image URL from Constants.BASEURL. The share helpers pass
 * content either to the system chooser or to the ShareSDK share panel.
 */
package com.normerix.pregnant.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.normerix.pregnant.R;
import com.normerix.pregnant.domain.Pedia;

import java.io.File;
import java.util.Calendar;

public class DataUtils {
    /**
     * Created eagerly when the class loads, and getInstance always returns this same object.
     */
    private static DataUtils instance = new DataUtils();

    private DataUtils() {

    }

    public static DataUtils getInstance() {
        return instance;
    }

    /**
     * 获取当前怀孕每周内容
     *
     * @param context
     * @param currentWeek
     * @return
     */
    public Pedia getPedia(Context context, int currentWeek, int type) {
        PediaDBHelper dbHelper = PediaDBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "";
        Cursor cursor=null;
        // Week 1 with type 53 skips the filter and takes the first row the table yields. Every
        // other pair must match both week and type, bound as text.
        if (currentWeek == 1&&type==53) {
            sql = "select * from pregnant limit 1";
            cursor = db.rawQuery(sql, null);
        }else {
            sql = "select * from pregnant where week=? and type=?";
            cursor = db.rawQuery(sql, new String[]{currentWeek + "",type+""});
        }

        // Returns null when no row matches, so callers must handle a missing week.
        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();
            return null;
        }

        cursor.moveToFirst();
        String dbType = cursor.getString(cursor.getColumnIndex("type"));
        String imgUrl = cursor.getString(cursor.getColumnIndex("img"));
        String content = cursor.getString(cursor.getColumnIndex("content"));

        Pedia pedia = new Pedia();
        pedia.setContent(content);
        // The stored img value is appended directly to BASEURL, which has no trailing slash. So a
        // value such as /a.png gives BASEURL followed by /a.png.
        pedia.setImgUrl(Constants.BASEURL + imgUrl);
        // The requested week is stored even on the week 1 shortcut, whatever week the fetched row
        // has.
        pedia.setWeek(currentWeek);

        cursor.close();
        db.close();
        return pedia;
    }

    // 根据手机的分辨率从 dp 的单位 转成为 px
    public static int dip2px(Context context, float dipValue) {
        // Adding 0.5 before the int cast rounds positive results to the nearest integer. At
        // density 1.5, 11dp gives 16.5, plus 0.5 is 17.0, so the result is 17px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    // 根据手机的分辨率从 px(像素) 的单位 转成为 dp
    public static int px2dip(Context context, float pxValue) {
        // The inverse of dip2px with the same rounding. 17px at density 1.5 gives 11.33, plus 0.5
        // truncates to 11dp.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 判断预产期是否有效
     *
     * @return
     */
    public static boolean isValidDate(String userType, int y, int m, int d) {
        // m is a zero-based Calendar month, so 0 is January. Both dates are set to midnight,
        // though milliseconds are not cleared. mDay is today minus the given date in whole days,
        // truncated toward zero.
        Calendar from = Calendar.getInstance();
        from.set(y, m, d, 0, 0, 0);
        Calendar to = Calendar.getInstance();
        to.set(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        long dateMills = to.getTime().getTime() - from.getTime().getTime();
        int mDay = (int) (dateMills / (1000 * 60 * 60 * 24));

        System.out.println("差值:" + dateMills + "毫秒");
        System.out.println("差值:" + mDay + "天");

        // For USER_MAMA the date must be today or less than 280 days ahead. A date 10 days ahead
        // gives mDay -10 and passes; one 280 days ahead gives -280 and fails.
        if (userType.equals(SettingUtils.USER_MAMA)) {
            if (mDay > 0 || mDay <= -280) {
                return false;
            } else {
                return true;
            }

        }

        // Any other user type needs a date from today back to 336 days ago, so a date 400 days ago
        // fails.
        if (mDay < 0 || mDay > 336) {
            return false;
        }

        return true;
    }

    public static int getScreenWidth(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        return width;
    }

    public static int getScreenHeight(Context context) {
        int height = context.getResources().getDisplayMetrics().heightPixels;
        return height;
    }

    /**
     * Handles 1 to 99, and returns an empty string for 0 or anything above 99. A tens digit of 1
     * writes only 十, and a zero ones digit adds nothing. So 15 gives 十五, 23 gives 二十三, 20 gives 二十
     * and 7 gives 七.
     */
    public static String getHanZi(int round) {
        String str = "";
        if (round > 99 || round == 0) return str;

        int ge = round % 10;
        int shi = (round - ge) / 10;
        String unit = "";
        if (shi == 0) {
            unit = "";
        } else if (shi == 1) {
            unit = "十";
        } else {
            unit = getHanZi2(shi) + "十";
        }
        str = unit + getHanZi2(ge);
        return str;
    }

    private static String getHanZi2(int round) {
        // Index 0 maps to the empty string so zero digits disappear, and the argument must be 0 to
        // 9.
        String[] value = new String[]{"", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
        return value[round];
    }

    /**
     * 分享文本
     *
     * @param context
     * @param text
     */
    public static void share(Context context, String text) {
        // Sends plain text to whichever app the user picks from the system chooser titled 请选择.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(shareIntent, "请选择"));
    }

    /**
     * 分享图片
     *
     * @param context
     * @param photoUri
     */
    public static void SharePhoto(Context context, String photoUri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // Wraps the path as a file URI and sends it with the image/jpeg type, whatever format the
        // file really has.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(photoUri)));
        shareIntent.setType("image/jpeg");
        context.startActivity(Intent.createChooser(shareIntent, "请选择"));

    }

    public static void shareWithUI(Context context, String text, String url, String title) {
        // ShareSDK is initialized before the panel is built. The same url fills the title link,
        // content link and site link, and text is used for both the body and the comment.
        ShareSDK.initSDK(context);

        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setNotification(R.drawable.ic_launcher, context.getString(R.string.app_name));
// title标题
        oks.setTitle(title);

// titleUrl是标题的网络链接
        oks.setTitleUrl(url);
        // text是分享文本
        oks.setText(text);

        //网络图片的url
        oks.setImageUrl(Constants.BASE_PIC_URL + "Uploads/mz_logo.png");

        oks.setUrl(url);
// comment是对这条分享的评论
        oks.setComment(text);
// site是分享此内容的网站名称
        oks.setSite(context.getString(R.string.app_name));

// siteUrl是分享此内容的网站地址
        oks.setSiteUrl(url);

// 启动分享GUI
        oks.show(context);

    }

    /**
     * 获取第三方帐号的信息
     *
     * @param listener
     */
    public static void authWithThirdAccount(Platform sinaPlat, PlatformActionListener listener) {
        // Enables SSO, attaches the listener and requests the user's info. Results arrive through
        // the listener callbacks, not as a return value.
        sinaPlat.SSOSetting(true);
        sinaPlat.setPlatformActionListener(listener);
        sinaPlat.showUser(null);
    }
}
