package com.normerix.pregnant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.utils.SettingUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The personal centre keeps the identity as it is edited; More shows the shipped page. */
@RunWith(RobolectricTestRunner.class)
public class CenterMoreTest {

	@Before
	public void setUp() {
		SettingUtils.instance = null;
	}

	private static String text(CenterActivity center, int id) {
		return ((TextView) center.findViewById(id)).getText().toString();
	}

	@Test
	public void identityIsSavedAsEditedAndShownAgain() {
		CenterActivity center = Robolectric.buildActivity(CenterActivity.class).setup().get();
		assertTrue(((RadioButton) center.findViewById(R.id.radio_yun)).isChecked());
		assertEquals("点击设置预产期", ((TextView) center.findViewById(R.id.date)).getHint().toString());
		((TextView) center.findViewById(R.id.nickname)).setText("小雨");
		center.findViewById(R.id.radio_baby).performClick();
		assertEquals(View.GONE, center.findViewById(R.id.center_yun).getVisibility());
		assertEquals(View.VISIBLE, center.findViewById(R.id.center_baby).getVisibility());
		((TextView) center.findViewById(R.id.baby_nickname)).setText("豆豆");
		center.findViewById(R.id.girl).performClick();
		center.findViewById(R.id.birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2025, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		center = Robolectric.buildActivity(CenterActivity.class).setup().get();
		assertEquals("小雨", text(center, R.id.nickname));
		assertTrue(((RadioButton) center.findViewById(R.id.radio_baby)).isChecked());
		assertEquals("2025-3-5", text(center, R.id.birthday));
		assertEquals("豆豆", text(center, R.id.baby_nickname));
		assertTrue(((RadioButton) center.findViewById(R.id.girl)).isChecked());
	}

	@Test
	public void clearCacheEmptiesThePictureCache() {
		CenterActivity center = Robolectric.buildActivity(CenterActivity.class).setup().get();
		ImageLoader.getInstance().getMemoryCache().put("pic", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		center.findViewById(R.id.clear_cache).performClick();
		assertNull(ImageLoader.getInstance().getMemoryCache().get("pic"));
		assertEquals("成功清除缓存", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreShowsTheShippedAppsPage() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals("更多", ((TextView) more.findViewById(R.id.title)).getText().toString());
		WebView web = more.findViewById(R.id.more_web);
		assertEquals("file:///android_asset/more/apps.html", shadowOf(web).getLastLoadedUrl());
		try (InputStream page = more.getAssets().open("more/apps.html")) {
			assertTrue(page.read() > 0);
		}
	}
}
