/*
 * Shows a comment editor for one article and posts the typed text through SystemEngine.addComment.
 * The send button is enabled only while the text box holds text. A send click checks the trimmed
 * text, closes the dialog, clears processFlag and starts the request. The request's callback sets
 * processFlag back and shows a result toast; on resCode "1" it also asks a hosting
 * CommentListActivity_ and any registered RefreshCommentListener to reload. Callers build the
 * dialog with an article ID and call requestFocus or showInputMethod after show to raise the
 * keyboard.
 */
package com.normerix.pregnant.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.normerix.pregnant.R;
import com.normerix.pregnant.core.ISessionResultListener;
import com.normerix.pregnant.core.SystemEngine;

import java.util.HashMap;

public class CommentDialog extends Dialog implements OnClickListener {
	private Activity mContext;
	private ImageButton close;
	private Button send;
	private EditText editContent;
	// 用来判断是否提交；
	private boolean processFlag = true;
	private InputMethodManager mInputMethodManger;
	private String content;
	private String articleID;
	private String Liveid;
	private TextView dialogTitle;
	private RefreshCommentListener commentListener;
	private View commentDiaBorder;

	/**
	 * 评论用的资源id
	 */
	private StringBuffer CommentIdsb;

	/**
	 * The layout is set before initView so that findViewById there finds the views. The input
	 * method manager comes from the activity and is kept for showing and hiding the keyboard
	 * later.
	 */
	public CommentDialog(Activity context, String articleID) {
		super(context, R.style.dialog_normal);
		setCanceledOnTouchOutside(true);
		mContext = context;
		this.articleID = articleID;
		CommentIdsb = new StringBuffer("");
		setContentView(R.layout.layout_comment_add);
		mInputMethodManger = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		initView();
	}

	public void setCommentId(String CommentId) {
		CommentIdsb = new StringBuffer(CommentId);
	}

	private void initView() {
		close = (ImageButton) findViewById(R.id.close_button);
		close.setOnClickListener(this);
		commentDiaBorder = findViewById(R.id.commentDialogBorder);
		dialogTitle=(TextView)findViewById(R.id.dialogtitle);
		editContent = (EditText) findViewById(R.id.comment_content);
		send = (Button) findViewById(R.id.send_button);
		send.setOnClickListener(this);
		// Send starts unclickable because the text box starts empty; the watchers below switch it.
		send.setClickable(false);
		// afterTextChanged sets send grey and unclickable for empty text and blue and clickable
		// otherwise. onTextChanged only ever turns send on, so disabling it after the text is
		// cleared depends on afterTextChanged.
		editContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s)) {
					send.setBackgroundResource(R.drawable.send_grey);
					send.setClickable(false);
				} else {
					send.setBackgroundResource(R.drawable.send_blue);
					send.setClickable(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(editContent.getText())) {
					send.setBackgroundResource(R.drawable.send_blue);
					send.setClickable(true);
				}
			}
		});

		// When focus arrives and text is present, send is enabled. Losing focus disables it even
		// if text remains, until the next edit or focus gain.
		editContent.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				float length = ((EditText) v).getText().toString().length();
				if (hasFocus && (length > 0)) {
					send.setBackgroundResource(R.drawable.send_blue);
					send.setClickable(true);
				} else {
					send.setBackgroundResource(R.drawable.send_grey);
					send.setClickable(false);
				}
			}
		});
	}

	/**
	 * Applies a fixed light look: a grey border, the second edit background, and black text and
	 * title. The same values are applied whatever isSun is.
	 */
	public void initNightModeView(boolean isSun) {
		commentDiaBorder.setBackgroundResource(R.color.color_F5F5F5);
		editContent
				.setBackgroundResource(R.drawable.comment_edit_bg2);
		editContent.setTextColor(Color.BLACK);
		dialogTitle.setTextColor(Color.BLACK);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_button:
			dismiss();
			break;
		case R.id.send_button:
			content = editContent.getText().toString();
			// Whitespace-only input counts as empty: "  " trims to length 0, so the empty-content
			// toast is shown and the dialog stays open.
			if (content == null || content.trim().length() == 0) {
				Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			// processFlag blocks a second request while one is in flight. It is set false here and
			// back to true only in the addComment callback, so a second tap before the reply only
			// hides the keyboard.
			if (processFlag) {
				dismiss();
				processFlag = false;
				addComment(content);
			}
			 // This runs on every send click that has text, including clicks where processFlag
			 // blocked the request.
			 View view = getCurrentFocus(); //找View
			 if (view != null) {
				 mInputMethodManger.hideSoftInputFromWindow( //隐藏软键盘
					 getCurrentFocus().getWindowToken(),
					 InputMethodManager.HIDE_NOT_ALWAYS);
			 }
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts the comment for articleID. The callback reads resCode from the result map; "1" means
	 * success, and any other value, including null, shows the failure toast.
	 */
	private void addComment(String comment){
		SystemEngine.getInstance().addComment(articleID, comment, mContext, new ISessionResultListener()
		{
			@Override
			public void onResultData(HashMap<String, Object> mapData)
			{
				// The flag is reset before the code is checked, so sending is allowed again after
				// a failure as well.
				processFlag = true;
				String resCode = (String) mapData.get("resCode");
				if("1".equals(resCode)){
					Toast.makeText(mContext, "评论成功", Toast.LENGTH_SHORT).show();
					// The comment list screen is told to reload, and so is a registered listener.
					if(mContext instanceof CommentListActivity_){
						CommentListActivity_ commentListActivity = (CommentListActivity_)mContext;
						commentListActivity.refreshData();
					}
					if(commentListener != null){
						commentListener.refresh();
					}
				}else{
					Toast.makeText(mContext, "评论失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Moves focus into the text box and asks for the keyboard with no flags, while showInputMethod
	 * asks with SHOW_FORCED.
	 */
	public void requestFocus() {
		editContent.requestFocus();
		editContent.requestFocusFromTouch();
		mInputMethodManger.showSoftInput(editContent, 0);

	}

	/**
	 * Only one listener is kept: a new call replaces the previous one, and passing null turns the
	 * callback off.
	 */
	public void setCommentListener(RefreshCommentListener listener) {
		commentListener = listener;
	}

	public interface RefreshCommentListener {
		public void refresh();
	}

	public void showInputMethod() {
		mInputMethodManger.showSoftInput(editContent,
				InputMethodManager.SHOW_FORCED);
	}
}
