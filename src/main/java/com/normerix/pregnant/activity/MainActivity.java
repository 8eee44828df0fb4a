/*
 * Tab container that hosts five activities, each behind an icon-only indicator. onCreate first
 * builds one spec per icon and then attaches a content intent to each in a fixed order, so the
 * icon at index i always labels tab i. gotoShuoShuoList lets other code switch to tab 3 after
 * setting a flag on SystemEngine.
 */
package com.normerix.pregnant.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TabHost;

import com.normerix.pregnant.R;
import com.normerix.pregnant.core.SystemEngine;
import com.normerix.pregnant.ui.BaiBaoMainActivity_;
import com.normerix.pregnant.ui.NewsHomeActivity_;
import com.normerix.pregnant.ui.PersonalInfoActivity_;
import com.normerix.pregnant.ui.PostMsgActivity_;
import com.normerix.pregnant.ui.SettingActivity_;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {

	TabHost tabHost;

	/**
	 * Icons are listed in tab order, and index i becomes the tab tagged "tab"+i.
	 */
	int[] imaResid = { R.drawable.mz_news_selector,
			R.drawable.mz_baibao_selector, R.drawable.mz_add_selector,
			R.drawable.mz_personal_selector, R.drawable.mz_more_selector };
	ArrayList<TabHost.TabSpec> arrayList = new ArrayList<TabHost.TabSpec>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab);
		tabHost = getTabHost();
		// The bound of 5 matches the five icons and the five addTab calls below.
		for (int i = 0; i < 5; i++) {

			ImageView iv_icon = new ImageView(this);
			iv_icon.setImageResource(imaResid[i]);
			TabHost.TabSpec spec = tabHost.newTabSpec("tab" + i).setIndicator(iv_icon);
			arrayList.add(spec);
		}

		tabHost.addTab(arrayList.get(0).setContent(
				new Intent(this, NewsHomeActivity_.class)));
		tabHost.addTab(arrayList.get(1).setContent(
				new Intent(this, BaiBaoMainActivity_.class)));
		tabHost.addTab(arrayList.get(2).setContent(
				new Intent(this, PostMsgActivity_.class)));
		tabHost.addTab(arrayList.get(3).setContent(
				new Intent(this, PersonalInfoActivity_.class)));
		tabHost.addTab(arrayList.get(4).setContent(
				new Intent(this, SettingActivity_.class)));
		// Only a launch whose flags equal exactly 1 opens tab 2 (PostMsgActivity_); every other
		// value leaves tab 0 selected.
		if (getIntent().getFlags() == 1) {
			tabHost.setCurrentTab(2);
		}
	}

	public void gotoShuoShuoList() {
		// tabHost is null until onCreate runs, so an earlier call does nothing.
		if (tabHost != null) {
			// The flag is set before the switch, so it is already set when tab 3 is shown.
			SystemEngine.getInstance().setShuoFocused(true);
			tabHost.setCurrentTab(3);
		}
	}
}
