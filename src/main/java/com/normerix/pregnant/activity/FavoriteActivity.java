/*
 * Hosts the favourites screen: a ViewPager of nine category tabs plus an edit button that switches
 * every registered tab between normal and edit mode. Tabs register through setOnEditListener and
 * are told the current mode at once. Each tap on the edit button flips isEdit, relabels the button
 * and notifies all listeners in registration order.
 */
package com.normerix.pregnant.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.fragment.BobyFoodFragment;
import com.normerix.pregnant.fragment.EarlyLearningFragment;
import com.normerix.pregnant.fragment.MamaFoodFragment;
import com.normerix.pregnant.fragment.MengFragment;
import com.normerix.pregnant.fragment.NewsFragment;
import com.normerix.pregnant.fragment.PediaBabyFragment;
import com.normerix.pregnant.fragment.PediaYunFragment;
import com.normerix.pregnant.fragment.PrenatalEducationFragment;
import com.normerix.pregnant.fragment.ProductFragment;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends FragmentActivity implements
		View.OnClickListener {
	private TextView edit;
	private boolean isEdit;
	
	/**
	 * Tab titles, in the same order as the fragments added in onCreate; position i must name
	 * fragment i.
	 */
	private static final String[] CONTENT = new String[] { "孕育百科", "育儿百科", "萌图集锦",
		"妈妈食谱",  "宝宝食谱", "胎教课堂", "早教课堂","产品专区","孕育新闻"};

	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	/**
	 * Listeners are never removed, so each registration lasts for the life of the activity;
	 * registering the same one twice notifies it twice.
	 */
	private List<EditListener> listeners = new ArrayList<EditListener>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite);
		edit = (TextView) findViewById(R.id.favorite_edit);
		edit.setOnClickListener(this);
		// Nine fragments, matching CONTENT's length that getCount reports; adding a tab means
		// adding to both.
		fragmentList.add(new PediaYunFragment());
		fragmentList.add(new PediaBabyFragment());
		fragmentList.add(new MengFragment());
		fragmentList.add(new MamaFoodFragment());
		fragmentList.add(new BobyFoodFragment());
		fragmentList.add(new PrenatalEducationFragment());
		fragmentList.add(new EarlyLearningFragment());
		fragmentList.add(new ProductFragment());
		fragmentList.add(new NewsFragment());
		
		FragmentPagerAdapter adapter = new FavoriteAdapter(
				getSupportFragmentManager());

		ViewPager pager = (ViewPager) findViewById(R.id.favorite_pager);
		pager.setAdapter(adapter);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.favorite_edit:
			if (isEdit) {
				edit.setText("编辑");
			} else {
				edit.setText("完成");
			}
			// The label shows the action the next tap performs: 完成 while editing, 编辑 otherwise.
			isEdit = !isEdit;
			for (EditListener listener : listeners) {
				listener.onEditListener(isEdit);
			}
			break;
		default:
			break;
		}
	}

	class FavoriteAdapter extends FragmentPagerAdapter {
		public FavoriteAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside CONTENT even if a position past its end is asked
			// for.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}

	public void setOnEditListener(EditListener listener) {
		listeners.add(listener);
		listener.onEditListener(isEdit);// a tab made after "编辑" starts in the current mode
	}

	public interface EditListener {
		public void onEditListener(boolean isEdit);
	}
}
