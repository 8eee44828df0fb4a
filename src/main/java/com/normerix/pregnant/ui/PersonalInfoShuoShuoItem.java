/*
 * Renders one posted entry (an UploadDataModel) as a list row with a split month/day date, a full
 * timestamp, an optional picture and optional text, plus a delete button. `bindData` must run
 * before any click, because both click handlers read the model it stores. Neither handler acts on
 * its own: each casts the host context to `PersonalInfoActivity`, either to open `ImageShower`
 * with an "imgurl" extra or to call `removeShuoData` once the user confirms.
 */
package com.normerix.pregnant.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.activity.ImageShower;
import com.normerix.pregnant.model.UploadDataModel;
import com.normerix.pregnant.utils.DateUtils;
import com.normerix.pregnant.widget.MyDialog;
import com.normerix.pregnant.utils.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 *       说说页面列表项
 */
@EViewGroup(R.layout.mz_personal_shuoshuo_item)
public class PersonalInfoShuoShuoItem extends LinearLayout
{

	@ViewById
	TextView textViewDate, textViewContent;

	@ViewById(R.id.mz_item_img)
	ImageView imgView;
	@ViewById(R.id.layout_content)
	LinearLayout layoutContent;
	@ViewById(R.id.tv_date_month)
	TextView tvMonth;
	@ViewById(R.id.tv_date_day)
	TextView tvDay;
	
	@ViewById(R.id.ec_resource_teacher_item_fl)
	FrameLayout layoutImgView;
	
	/**
	 * Set by the latest bindData; the image and delete handlers read it.
	 */
	UploadDataModel uploadDataModel;

	public PersonalInfoShuoShuoItem(Context context)
	{
		super(context);
	}

	/**
	 * getTime() is parsed as a long three times, so a null or non-numeric time throws
	 * NumberFormatException before anything after the failing call is set.
	 */
	public void bindData(UploadDataModel res)
	{
		uploadDataModel = res;
		
		tvDay.setText(DateUtils.getMonthDayDisplayWithDate(Long
				.parseLong(res.getTime())));
		tvMonth.setText(DateUtils.getMonthDisplayWithDate(Long.parseLong(res
				.getTime())));
		
		// An empty URL hides the image frame and vertically centres the text in place of the
		// picture.
		if(TextUtils.isEmpty(res.getUrl()))
		{
			layoutImgView.setVisibility(View.GONE);
			textViewContent.setGravity(Gravity.CENTER_VERTICAL);
		}
		else
		{
			// The stored URL is relative; BASE_PIC_URL is prefixed both here and when the image is
			// opened full size.
			ImageLoader.getInstance().displayImage(
					Constants.BASE_PIC_URL + res.getUrl(), imgView);
		}
		
		if(TextUtils.isEmpty(res.getDesc()))
		{
			layoutContent.setVisibility(View.GONE);
		}
		else
		{
			textViewContent.setText(res.getDesc());
		}
		
		textViewDate.setText(DateUtils.getDateTimeWithTimeLong(Long
				.parseLong(res.getTime())));
	}

	@Click(R.id.mz_item_img)
	void onClickImage()
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("imgurl", Constants.BASE_PIC_URL + uploadDataModel.getUrl());
		((PersonalInfoActivity)getContext()).gotoActivity(ImageShower.class,map);
	}
	
	
	@Click(R.id.mz_btn_del)
	void onClickDel()
	{
		// The left button ("确定") confirms and the right ("取消") only closes.
		MyDialog dialog = new MyDialog(getContext());
		dialog.setTitle("删除收藏");
		dialog.setContent("是否删除此条收藏？");
		dialog.setOnDialogClickListener(new MyDialog.OnDialogClick()
		{

			@Override
			public void onLeftClick(MyDialog dialog)
			{
				// The dialog is dismissed before the host removes the entry.
				dialog.dismiss();
				((PersonalInfoActivity)getContext()).removeShuoData(uploadDataModel);
			}

			@Override
			public void onRightClick(MyDialog dialog)
			{
				dialog.dismiss();
			}
		}, "确定", "取消");

		// The window type is set before show() so it takes effect when the dialog is displayed.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

}
