/*
 * Builds a two-button message dialog from a fixed layout. The constructor looks up the views and
 * sends both button taps to this class's onClick, which calls the listener set by
 * setOnDialogClickListener. That setter must run before the dialog can be tapped, because onClick
 * calls the listener without checking it.
 */
package com.normerix.pregnant.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.normerix.pregnant.R;

/**
 * Message dialog with a title, a text and two buttons. An empty right text leaves only the left
 * button. The buttons only report to the listener; the listener dismisses the dialog.
 */
public class MyDialog extends Dialog implements View.OnClickListener {

	private TextView title;
	private TextView content;
	private Button leftBtn;
	private Button rightBtn;
	private OnDialogClick listener;

	public MyDialog(Context context) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.dialog);
		title = (TextView) findViewById(R.id.dialog_title);
		content = (TextView) findViewById(R.id.dialog_content);
		leftBtn = (Button) findViewById(R.id.dialog_leftBtn);
		rightBtn = (Button) findViewById(R.id.dialog_rightBtn);
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setContent(String text) {
		content.setText(text);
	}

	public void setOnDialogClickListener(OnDialogClick l, String leftText, String rightText) {
		listener = l;
		leftBtn.setText(leftText);
		rightBtn.setText(rightText);
		// An empty right label hides the right button and the divider line together, so a
		// one-button dialog shows no stray separator. rightText must not be null.
		int visibility = rightText.length() == 0 ? View.GONE : View.VISIBLE;
		rightBtn.setVisibility(visibility);
		findViewById(R.id.dialog_line).setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		// Any view other than the left button counts as the right one, because only these two
		// buttons report to this listener.
		if (v == leftBtn) {
			listener.onLeftClick(this);
		} else {
			listener.onRightClick(this);
		}
	}

	public static interface OnDialogClick {
		void onLeftClick(MyDialog dialog);

		void onRightClick(MyDialog dialog);
	}
}
