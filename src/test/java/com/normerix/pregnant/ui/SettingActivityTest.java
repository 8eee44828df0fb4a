/*
 * Tests the settings screen and the About screen, each test with its own freshly signed-in
 * account. The @Before step signs a new SinaWeibo outid in through SystemEngine and builds
 * SettingActivity_, which the tests then drive by clicking views. Results are checked in three
 * places: the screen's own text, SystemEngine's user model, and the dialogs, toasts and started
 * intents that Robolectric records. Changes to the server's answers are made per test; the version
 * change is undone in a finally block so that later tests see the default.
 */
package com.normerix.pregnant.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.normerix.pregnant.R;
import com.normerix.pregnant.ServerTest;
import com.normerix.pregnant.core.SystemEngine;
import com.normerix.pregnant.server.ReplacementServerMBean;
import com.normerix.pregnant.utils.Constants;
import com.normerix.pregnant.widget.MyDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (tab 4) and About, with a user of their own on the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends ServerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SystemEngine engine = SystemEngine.getInstance();
    /**
     * Kept after sign-in for two uses: a test can sign the same account in again to reload its
     * data, and the quit test hands it to the ShareSDK stub.
     */
    private String outid;
    private SettingActivity_ setting;

    /** Waits for the condition and fails if it never holds. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // The assertTrue after the wait is what fails the test when the condition never held.
        await(done);
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void signInAndOpen() throws Exception {
        // @Before runs before every test, so each test gets a fresh outid, and nick, switch and
        // header changes cannot leak between tests.
        outid = "setting-" + System.nanoTime();
        answer(l -> engine.submitThirdAccountData(app, "SinaWeibo", outid, "小红", "", l));
        setting = Robolectric.buildActivity(SettingActivity_.class, new Intent(app, SettingActivity_.class)).setup().get();
    }

    private String text(int id) {
        return ((TextView) setting.findViewById(id)).getText().toString();
    }

    /** Clicks a view and waits for a dialog other than the one shown before. */
    private Dialog clickForDialog(int id) throws Exception {
        // A dialog from an earlier step may still be the latest one, so it is remembered first.
        // Only a different dialog that is showing counts as the answer to this click.
        Dialog before = ShadowDialog.getLatestDialog();
        setting.findViewById(id).performClick();
        until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String content(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString();
    }

    private static DatePicker picker(View view) {
        // Searches the view tree depth first. It returns the view itself if it is a DatePicker,
        // otherwise the first DatePicker found among its children in order, or null if there is
        // none. The loop stops as soon as found is set.
        DatePicker found = view instanceof DatePicker ? (DatePicker) view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = picker(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    /** Picks the day offsetDays from today in the date picker; returns it as the app writes it. */
    private String pick(int offsetDays) throws Exception {
        // Calendar.add rolls over months and years, so an offset of -400 lands more than a year
        // back on a valid date.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offsetDays);
        // Formatted as yyyy-MM-dd, the same form the wait below compares with the birthday stored
        // in the user model.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        setting.findViewById(R.id.layout_baby_birthday).performClick();
        // The picker is shown as a DialogFragment. Waiting for its tag makes sure the fragment has
        // been added before its dialog is read.
        until(() -> setting.getFragmentManager().findFragmentByTag(SettingActivity.DATEPICKER_TAG) != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) setting.getFragmentManager()
                .findFragmentByTag(SettingActivity.DATEPICKER_TAG)).getDialog();
        // Calendar.MONTH is 0-based, as DatePicker.updateDate expects, so the value passes through
        // unchanged; March gives 2 to both.
        picker(dialog.getWindow().getDecorView()).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The birthday is saved asynchronously, so the date is returned only once the user model
        // holds it.
        until(() -> date.equals(engine.getUserModel().getBirthdayBaby()));
        return date;
    }

    @Test
    public void showsTheUserAndSavesNickAndSwitch() throws Exception {
        assertEquals("小红", text(R.id.tv_nick_name));
        // The birthday row stays hidden until the switch is turned.
        assertEquals(View.GONE, setting.findViewById(R.id.baby_birthday).getVisibility());

        AlertDialog nick = (AlertDialog) clickForDialog(R.id.layout_change_nick);
        ((EditText) nick.findViewById(R.id.field_post_text)).setText("豆豆妈");
        // In this dialog, the neutral button is the one that saves the nick.
        nick.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        until(() -> "豆豆妈".equals(text(R.id.tv_nick_name)));
        // The nick is checked both on screen and in the user model, which shows the save reached
        // the engine and not only the label.
        assertEquals("豆豆妈", engine.getUserModel().getNickName());

        setting.findViewById(R.id.btn_yun_switch).performClick();
        // The switch sets yun status to "0". Only then does the birthday row appear, still without
        // a date.
        until(() -> "0".equals(engine.getUserModel().getYunStatus()));
        assertEquals(View.VISIBLE, setting.findViewById(R.id.baby_birthday).getVisibility());
        assertEquals("预产期：", text(R.id.baby_birthday));
    }

    @Test
    public void pickedDayUpToTodayIsTheBirthdayLaterTheDueDate() throws Exception {
        setting.findViewById(R.id.btn_yun_switch).performClick();
        // The switch is turned first, because the birthday row shows only after it.
        until(() -> "0".equals(engine.getUserModel().getYunStatus()));
        // Offsets -400 and 0 (today) expect the birthday label, and 1 (tomorrow) expects the
        // due-date label, so today still counts as past.
        int[] offsets = {-400, 0, 1};
        String[] labels = {"宝宝生日：", "宝宝生日：", "预产期："};
        for (int i = 0; i < offsets.length; i++) {
            // pick returns the date it set, so each expected text is the label followed by that
            // date.
            assertEquals(labels[i] + pick(offsets[i]), text(R.id.baby_birthday));
        }
    }

    /** Camera, then gallery: each photo is uploaded and kept as the user's header; a server error is told. */
    @Test
    public void newHeaderFromCameraOrGalleryIsKeptByTheServer() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // Writes a real 8×8 JPEG at the path the gallery cursor below returns, so the upload has a
        // decodable file.
        File photo = new File(Constants.CACHEDIR, "photo.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri picked = Uri.parse("content://gallery/images/1");
        // The fake cursor answers every column with the photo's path. Whatever column the screen
        // asks for, the picked URI resolves to that file.
        shadowOf(setting.getContentResolver()).setCursor(picked, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return 0; }
            public String getString(int column) { return photo.getPath(); }
            public void close() { }
        });
        // a gallery whose provider is gone gives no cursor: no photo, no upload
        shadowOf((AlertDialog) clickForDialog(R.id.layout_change_header)).clickOnItem(2);
        shadowOf(setting).receiveResult(shadowOf(setting).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://photos.gone/7")));
        // header starts empty, so the first upload must already produce a non-empty header URL.
        String header = "";
        // Entry 1 is the camera and entry 2 the gallery; both are answered with the same picked
        // URI.
        for (int item = 1; item <= 2; item++) {
            shadowOf((AlertDialog) clickForDialog(R.id.layout_change_header)).clickOnItem(item);
            Intent asked = shadowOf(setting).getNextStartedActivityForResult().intent;
            shadowOf(setting).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(picked));
            until(() -> ShadowDialog.getLatestDialog() instanceof MyDialog && ShadowDialog.getLatestDialog().isShowing());
            assertEquals("图片上传成功", content(ShadowDialog.getLatestDialog()));
            // Dismissed so that the next clickForDialog waits for a new dialog that is showing,
            // rather than finding this one.
            ShadowDialog.getLatestDialog().dismiss();
            // Signing the same account in again reloads the user model, so the header read next is
            // the one the server now holds.
            answer(l -> engine.submitThirdAccountData(app, "SinaWeibo", outid, "小红", "", l));
            // Each upload must change the header, so the second round proves the gallery upload
            // was kept as well.
            assertFalse(header.equals(engine.getUserModel().getHeaderImgUrl()));
            header = engine.getUserModel().getHeaderImgUrl();
            // The header is passed as the failure message, so a wrong prefix shows the actual
            // value.
            assertTrue(header, header.startsWith("Picture/header/"));
        }
        // The next answer for the header-change path is a 500, so the third, gallery upload fails.
        server().setNextAnswer("/home/userUploadPics/modifyUserHeader/", 500, "");
        shadowOf((AlertDialog) clickForDialog(R.id.layout_change_header)).clickOnItem(2);
        Intent asked = shadowOf(setting).getNextStartedActivityForResult().intent;
        shadowOf(setting).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(picked));
        // Captured at once, as in the post test, so the wait watches this progress dialog close.
        Dialog progress = ShadowDialog.getLatestDialog();
        until(() -> !progress.isShowing());
        assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareHandsTheDownloadLinkToTheShareScreen() {
        setting.findViewById(R.id.btn_setting_sharefri).performClick();
        // The share button starts Android's chooser, and the ACTION_SEND it wraps sits in the
        // chooser's EXTRA_INTENT.
        Intent send = shadowOf(setting).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The expected text is exactly the app's own text. OnekeyShare.show appends the link on a
        // new line only when the text does not already contain it.
        assertEquals("很有趣的app，快来下载吧  " + BASE + "/Uploads/Uploads/YunYuApp1.0.apk",
                send.getStringExtra(Intent.EXTRA_TEXT));
        // The subject is the title set on OnekeyShare.
        assertEquals("拇指妈咪--分享给好友", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void versionLikeTheAppsIsLatestOtherwiseUpdateOpensTheUrl() throws Exception {
        ReplacementServerMBean server = server();
        // While the server reports 1.0, the app counts itself as up to date.
        assertEquals("已是最新版本", content(clickForDialog(R.id.btn_setting_checkversion)));
        // A higher version on the server makes the app offer an update.
        server.setVersion("1.1");
        try {
            Dialog update = clickForDialog(R.id.btn_setting_checkversion);
            assertEquals("有新版本更新", content(update));
            // The right button accepts the update.
            update.findViewById(R.id.dialog_rightBtn).performClick();
        } finally {
            // Restored in finally, so a failed assertion cannot leave later tests facing a newer
            // version.
            server.setVersion("1.0");
        }
        Intent view = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The update opens as a plain ACTION_VIEW of the download link.
        assertEquals(Uri.parse(BASE + "/Uploads/Uploads/YunYuApp1.0.apk"), view.getData());
    }

    @Test
    public void quitRemovesTheAccountAndOpensSignIn() throws Exception {
        // The ShareSDK stub reads this property during showUser, before it posts its answer, so
        // the property can be cleared right after. The call stores outid as the signed-in
        // SinaWeibo account.
        System.setProperty("sharesdk.account.id", outid);
        ShareSDK.getPlatform(app, SinaWeibo.NAME).showUser(null);
        System.clearProperty("sharesdk.account.id");
        // Records SinaWeibo as the signed-in platform, which quitting must then remove.
        app.getSharedPreferences("app_config", 0).edit().putString("account", SinaWeibo.NAME).commit();

        Dialog quit = clickForDialog(R.id.btn_setting_quit);
        assertEquals("确定退出吗", content(quit));
        // The left button confirms the quit.
        quit.findViewById(R.id.dialog_leftBtn).performClick();
        assertEquals(AuthActivity_.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        // isValid turns false only once the stub's stored account id is gone, so quitting cleared
        // it.
        assertFalse(ShareSDK.getPlatform(app, SinaWeibo.NAME).isValid());
        assertFalse(app.getSharedPreferences("app_config", 0).contains("account"));
    }

    @Test
    public void aboutShowsTheVersionAndGoesBack() {
        setting.findViewById(R.id.btn_setting_about).performClick();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        AboutActivity_ about = Robolectric.buildActivity(AboutActivity_.class, intent).setup().get();
        // About shows the app's version, the same 1.0 the version test treats as the latest.
        assertEquals("版本：1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.ll_back).performClick();
        // ll_back finishes the About screen instead of starting another.
        assertTrue(about.isFinishing());
    }
}
