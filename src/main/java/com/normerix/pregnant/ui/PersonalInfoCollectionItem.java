/*
 * Shows one saved collection entry, with its title and content, a delete button and a tappable
 * body. Delete asks for confirmation in MyDialog; its left button, 确定, hands the bound DetailBean
 * to the host PersonalInfoActivity's removeDataCollection. Tapping the body opens a detail screen
 * chosen by name_img and passes the local URL as the id.
 */
package com.normerix.pregnant.ui;

import android.content.Context;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.domain.DetailBean;
import com.normerix.pregnant.widget.MyDialog;

import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.mz_personal_collection_item)
public class PersonalInfoCollectionItem extends LinearLayout{

	@ViewById
	TextView textViewContent;
	@ViewById
	TextView textViewDate;
	
	@ViewById(R.id.tv_date_month)
	TextView tvMonth;
	@ViewById(R.id.tv_date_day)
	TextView tvDay;
	
	DetailBean detailBean;

	public PersonalInfoCollectionItem(Context context) {
		super(context);
	}

	public void bindData(DetailBean res)
	{
		detailBean = res;
		
		textViewContent.setText(res.getTitle());
		textViewDate.setText(res.getContent());
	}
	
	@Click(R.id.btn_del)
	void onClickDel()
	{
		final MyDialog dialog = new MyDialog(this.getContext());
		dialog.setTitle("删除说说");
		dialog.setContent("是否删除此条信息？");
		dialog.setOnDialogClickListener(new MyDialog.OnDialogClick() {
			
			@Override
			public void onRightClick(MyDialog dialog) {
				dialog.dismiss();
			}
			
			@Override
			public void onLeftClick(MyDialog dialog) {
				dialog.dismiss();
				
				((PersonalInfoActivity) PersonalInfoCollectionItem.this.getContext()).removeDataCollection(detailBean);
				
			}
		}, "确定", "取消");
		// Shows the dialog as a system alert window, which Android allows only when the app holds
		// the overlay permission.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
	
	@Click(R.id.layout_content)
	void onClickContent()
	{
		String tag = detailBean.getName_img();
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("id", detailBean.getLocal_url());
		map.put("newsTitle", detailBean.getTitle());
		// name_img "1" opens BaiBaoQuestionDetailActivity; any other value, including null, opens
		// the news detail.
		if("1".equals(tag) == true)
		{
			map.put("title", "百宝箱");
			
			((PersonalInfoActivity)getContext()).gotoActivity(BaiBaoQuestionDetailActivity.class, map);
		}else
		{
			map.put("title","孕育新闻");
			
			((PersonalInfoActivity)getContext()).gotoActivity(NewsIIDetailActivity.class, map);
		}
	}
	
}
