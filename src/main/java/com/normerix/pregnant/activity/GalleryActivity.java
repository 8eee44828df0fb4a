/*
 * Pages through week-by-week encyclopedia entries, one preinflated view per week, and lets the
 * user save, share or leave the entry on screen. onCreate reads the title, starting week, type,
 * page count and share address, then jumps the pager to that week. Each page selection goes
 * through fillItem, which sets currentWeek and collectTitle, refreshes the collect icon from the
 * database and renders that week's entry. onClick relies on the currentWeek and collectTitle that
 * fillItem left behind, and picks the record category from the stored user type.
 */
package com.normerix.pregnant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.domain.Pedia;
import com.normerix.pregnant.utils.DBOperate;
import com.normerix.pregnant.utils.DataUtils;
import com.normerix.pregnant.utils.PublicType;
import com.normerix.pregnant.utils.SettingUtils;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends Activity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	/**
	 * One view per week, created up front in onCreate; the adapter adds and removes these same
	 * instances instead of inflating new ones.
	 */
	private List<View> views = new ArrayList<View>();
	private ImageView collect_img;
	private int screenWidth;
	/**
	 * 1-based week of the page on screen; once fillItem has run it is always the page index plus
	 * one.
	 */
	private int currentWeek = 10;
	private String title;
	private int typeId;
	/**
	 * Database key for the current page, e.g. title plus 第3周 for week 3; fillItem rebuilds it on
	 * every page change.
	 */
	private String collectTitle;
	private DBOperate db;
	private String shareAddress; // 分享地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);
		db = new DBOperate(this);
		screenWidth = DataUtils.getScreenWidth(this);
		ViewPager viewPager = (ViewPager) findViewById(R.id.gallery_viewpager);
		ImageView back = (ImageView) findViewById(R.id.back);
		TextView titleView = (TextView) findViewById(R.id.title);
		back.setOnClickListener(this);
		View collectView = findViewById(R.id.collect);
		collectView.setOnClickListener(this);
		View shareView = findViewById(R.id.share);
		shareView.setOnClickListener(this);
		collect_img = (ImageView) findViewById(R.id.collect_img);

		viewPager.setOnPageChangeListener(this);

		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		currentWeek = intent.getIntExtra("currentweek", 1);
		typeId = intent.getIntExtra("type", 0);
		int count = intent.getIntExtra("count", 0);
		shareAddress = intent.getStringExtra("shareAddress");
		titleView.setText(title);

		for (int i = 0; i < count; i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.gallery_item,
					null);
			views.add(view);
		}
		viewPager.setAdapter(new ViewPagerAdapter());
		// Pager pages are 0-based, so week n is page n-1. Selecting page 0 while the pager already
		// sits on page 0 fires no onPageSelected, so week 1 is filled directly below; other weeks
		// are filled by that callback.
		viewPager.setCurrentItem(currentWeek - 1);
		if (currentWeek == 1) {
			fillItem(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collect:
			Pedia pedia = DataUtils.getInstance().getPedia(
					GalleryActivity.this, currentWeek,
					typeId);
			if (pedia == null) {// a week with no entry has nothing to collect
				break;
			}
			// Only the mama and baby user types are handled here: mama maps to type_yunyubaike,
			// baby to type_yuerbaike, and any other type leaves the tap with no effect, while
			// fillItem treats every non-mama type as baby.
			if(SettingUtils.getInstance(this).getUserType().equals("mama")){
				// An existing record for this category and title is removed; otherwise the entry's
				// content and image URL are saved along with a per-week share link.
				if (db.baikeExits(PublicType.type_yunyubaike, collectTitle)) {
					db.deleteCollect(collectTitle);
					collect_img.setImageResource(R.drawable.collect_normal);
				} else {
					// The share link is the address plus the week number, e.g. week 5 gives
					// shareAddress followed by 5.html?share.
					String shareContent = shareAddress + currentWeek + ".html?share";
					db.addCollect(PublicType.type_yunyubaike, collectTitle, 0, shareContent,
							pedia.getContent(), pedia.getImgUrl(),"");
					collect_img.setImageResource(R.drawable.collect_pressed);
				}
			}else if(SettingUtils.getInstance(this).getUserType().equals("baby")){
				if (db.baikeExits(PublicType.type_yuerbaike, collectTitle)) {
					db.deleteCollect(collectTitle);
					collect_img.setImageResource(R.drawable.collect_normal);
				} else {
					String shareContent = shareAddress + currentWeek + ".html?share";
					db.addCollect(PublicType.type_yuerbaike, collectTitle, 0, shareContent,
							pedia.getContent(), pedia.getImgUrl(),"");
					collect_img.setImageResource(R.drawable.collect_pressed);
				}
			}
			break;
		case R.id.share:
			// Builds the same per-week link that the collect path stores, without needing an entry
			// for the week.
			String shareContent = shareAddress + currentWeek + ".html?share";
			DataUtils.share(GalleryActivity.this, shareContent);
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int currentItem) {
		// Fires on every page change, including swipes, and keeps currentWeek and the collect icon
		// in step with the page shown.
		fillItem(currentItem);
	}

	private void fillItem(int currentItem) {
		// Page index 0 is week 1, so page 9 gives currentWeek 10 and collectTitle title + 第10周.
		currentWeek = currentItem + 1;
		collectTitle = title + "第" + currentWeek + "周";
		if(SettingUtils.getInstance(this).getUserType().equals("mama")){
			if (db.baikeExits(PublicType.type_yunyubaike, collectTitle)) {
				collect_img.setImageResource(R.drawable.collect_pressed);
			} else {
				collect_img.setImageResource(R.drawable.collect_normal);
			}
		}else {
			if (db.baikeExits(PublicType.type_yuerbaike, collectTitle)) {
				collect_img.setImageResource(R.drawable.collect_pressed);
			} else {
				collect_img.setImageResource(R.drawable.collect_normal);
			}
		}
		// currentItem must be inside views; the adapter only offers positions below views.size().
		View view = views.get(currentItem);
		TextView week = (TextView) view.findViewById(R.id.week);
		ImageView picView = (ImageView) view.findViewById(R.id.gallery_item_pic);
		WebView web = (WebView)view.findViewById(R.id.gallery_item_text);
		
		String weekTitle = "第" + DataUtils.getHanZi(currentWeek) + "周";
		week.setText(weekTitle);
		// A null entry leaves the page's WebView as it was, though the week label and icon have
		// already been updated.
		Pedia pedia = DataUtils.getInstance().getPedia(this, currentItem+1, typeId);
		if(pedia != null){
			String showContent = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head><body style='margin:0;padding:0;background:url(file:///android_asset/detail_bg.png);background-repeat: repeat;background-size:100%;'>"+ "<div style=\"margin:11px 11px 0 11px;font-size:16px;font-family:\ufffd\ufffd\ufffd\u013a\ufffd\ufffd\ufffd;font-weight:550;letter-spacing: 1px;line-height:24px;margin-bottom:40px;\">" + pedia.getContent() + "</div></body></html>";
			System.out.println(showContent);
			web.setFocusableInTouchMode(false);  
	        web.setFocusable(false);  
	        WebSettings webSettings = web.getSettings();  
	        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  
	        // Each fill sets a fresh client and reloads the HTML, so returning to a page renders
	        // it again.
	        web.setWebViewClient(new WebViewClient() {  
	            
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	                view.loadUrl(url);  
	                return true;  
	            }  
	        });  
	        web.loadDataWithBaseURL(null, showContent, "text/html", "UTF-8",  
	                null);  
		}
	}

	private class ViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key object, so an identity
			// comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ViewPager pViewPager = ((ViewPager) container);
			// Removes the view from the pager but keeps it in views, so it can be added again when
			// the page comes back.
			pViewPager.removeView(views.get(position));
		}
	}

}
