/*
 * Renders one comment row from a CommentModel. The @ViewById fields are bound from the
 * comment_item layout, so bindData must run after that binding. bindData loads the avatar with
 * Universal Image Loader and fills in the nickname, the formatted time and the content.
 */
package com.normerix.pregnant.ui;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.model.CommentModel;
import com.normerix.pregnant.utils.Constants;
import com.normerix.pregnant.utils.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.comment_item)
public class CommentItem extends LinearLayout
{
	@ViewById(R.id.comment_user_head_icon)
	ImageView imgView;
	
	@ViewById(R.id.comment_user_name)
	TextView textViewName;
	
	@ViewById(R.id.comment_time)
	TextView textViewDesc;

	@ViewById(R.id.comment_content)
	TextView textViewContent;
	
	public CommentItem(Context context)
	{
		super(context);
	}
	

	public void bindData(CommentModel res)
	{
		// The header path is appended to Constants.BASE_PIC_URL unchanged, so it must be relative
		// to that base.
		String imgUrl = Constants.BASE_PIC_URL + res.getHeaderImgPath();
		// 使用UniversalImageLoader加载图片
		// 指定一个ImageView时使用异步任务来加载图片
		ImageLoader.getInstance().displayImage(imgUrl, imgView);
		
		textViewName.setText(res.getNickName());
		// getTime must hold a decimal long timestamp as text; Long.parseLong throws
		// NumberFormatException for null or non-numeric strings.
		textViewDesc.setText(DateUtils.getDateTimeWithTimeLong(Long.parseLong(res.getTime())));
		textViewContent.setText(res.getContent());
	}
}
