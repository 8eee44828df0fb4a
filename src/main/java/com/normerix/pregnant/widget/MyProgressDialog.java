/*
 * Wraps a Dialog in the loading layout, using the caller's theme or, when 0 is passed, the
 * image-loading style.
 */
package com.normerix.pregnant.widget;

import android.app.Dialog;
import android.content.Context;

import com.normerix.pregnant.R;

/**
 * Spinner shown while a request runs. The int is a theme; 0 takes the loading style.
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context, int theme) {
		super(context, theme == 0 ? R.style.ImageloadingDialogStyle : theme);
		setContentView(R.layout.dialog_imageloading);
	}
}
