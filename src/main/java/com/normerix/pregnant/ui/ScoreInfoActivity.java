/*
 * Shows the user's nickname, level and six badges from the `UserModel` cached in `SystemEngine`.
 * `initViews` draws the cached values first, then `getData` makes a session request. When that
 * returns resCode "1", `refreshData` runs again and re-reads the engine's user model.
 */
package com.normerix.pregnant.ui;

import android.widget.ImageView;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.core.ISessionResultListener;
import com.normerix.pregnant.core.SystemEngine;
import com.normerix.pregnant.model.UserModel;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 评级信息与评级
 * 
 */
@EActivity(R.layout.mz_score_info)
public class ScoreInfoActivity extends MzActivity
{
	@ViewById
	ImageView imgViewXz1, imgViewXz2, imgViewXz3, imgViewXz4, imgViewXz5,
			imgViewXz6;
	@ViewById(R.id.tv_title)
	TextView tvTitle;
	@ViewById(R.id.tv_level_info)
	TextView tvLevelInfo;
	@ViewById(R.id.tv_nick_name)
	TextView tvNick;
	@ViewById(R.id.tv_badge1)
	TextView tvXz1;
	@ViewById(R.id.tv_badge2)
	TextView tvXz2;
	@ViewById(R.id.tv_badge3)
	TextView tvXz3;
	@ViewById(R.id.tv_badge4)
	TextView tvXz4;
	@ViewById(R.id.tv_badge5)
	TextView tvXz5;
	@ViewById(R.id.tv_badge6)
	TextView tvXz6;
	@ViewById(R.id.tv_level_desc)
	TextView tvLevelDesc;
	

	@AfterViews
	void initViews()
	{
		tvTitle.setText("我的勋章");
		refreshData();
		getData();
	}

	/**
	 * Requires a non-null user model whose six badge values are numeric strings; otherwise this
	 * throws. Each badge uses its coloured drawable when the count is above 0 and the "_g" grey
	 * one otherwise. For example, getXz3() = "0" gives badge_3_g and the label "0".
	 */
	private void refreshData()
	{
		UserModel userModel = SystemEngine.getInstance().getUserModel();

		tvNick.setText(userModel.getNickName());
		tvLevelInfo.setText(userModel.getLevelInfo());
		tvLevelDesc.setText(userModel.getLevelDesc());
		
		int xz1 = Integer.parseInt(userModel.getXz1());
		int xz2 = Integer.parseInt(userModel.getXz2());
		int xz3 = Integer.parseInt(userModel.getXz3());
		int xz4 = Integer.parseInt(userModel.getXz4());
		int xz5 = Integer.parseInt(userModel.getXz5());
		int xz6 = Integer.parseInt(userModel.getXz6());
		
		if(xz1 > 0)
			imgViewXz1.setImageResource(R.drawable.badge_1);
		else
			imgViewXz1.setImageResource(R.drawable.badge_1_g);
		

		if(xz2 > 0)
			imgViewXz2.setImageResource(R.drawable.badge_2);
		else
			imgViewXz2.setImageResource(R.drawable.badge_2_g);
		

		if(xz3 > 0)
			imgViewXz3.setImageResource(R.drawable.badge_3);
		else
			imgViewXz3.setImageResource(R.drawable.badge_3_g);
		

		if(xz4 > 0)
			imgViewXz4.setImageResource(R.drawable.badge_4);
		else
			imgViewXz4.setImageResource(R.drawable.badge_4_g);
		

		if(xz5 > 0)
			imgViewXz5.setImageResource(R.drawable.badge_5);
		else
			imgViewXz5.setImageResource(R.drawable.badge_5_g);
		

		if(xz6 > 0)
			imgViewXz6.setImageResource(R.drawable.badge_6);
		else
			imgViewXz6.setImageResource(R.drawable.badge_6_g);
		
		// Labels show the raw strings, so they match the parsed counts above.
		tvXz1.setText(userModel.getXz1());
		tvXz2.setText(userModel.getXz2());
		tvXz3.setText(userModel.getXz3());
		tvXz4.setText(userModel.getXz4());
		tvXz5.setText(userModel.getXz5());
		tvXz6.setText(userModel.getXz6());
	}

	private void getData()
	{
		SystemEngine.getInstance().getUserScoreInfo(this,
				new ISessionResultListener()
				{

					@Override
					public void onResultData(HashMap<String, Object> mapData)
					{
						String resCode = (String) mapData.get("resCode");
						// "1".equals(...) tolerates a missing resCode; any other code leaves the
						// already drawn values in place.
						if ("1".equals(resCode))
						{
							refreshData();
						}
					}
				});
	}

	@Click(R.id.mz_btn_jfsm)
	void onClickScoreRule()
	{
		// ScoreRuleActivity_ is the subclass AndroidAnnotations generates for @EActivity, which is
		// the class to launch.
		gotoActivity(this, ScoreRuleActivity_.class);
	}

	@Click(R.id.top_left)
	void onCLickBack()
	{
		finish();
	}
}
