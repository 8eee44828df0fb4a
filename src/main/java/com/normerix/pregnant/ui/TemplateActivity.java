/*
 * Holds the one list of background uris that the picker screen shows and returns by index.
 */
package com.normerix.pregnant.ui;

import android.app.Activity;

public class TemplateActivity extends Activity {

	/** 拼图的背景模板（随应用带的图片，ImageLoader 的 uri） */
	public static String[] tempPath = new String[] { "assets://template/bg_1.png",
			"assets://template/bg_2.png", "assets://template/bg_3.png",
			"assets://template/bg_4.png" };
}
