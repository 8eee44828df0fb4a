/*
 * Builds the "我的" screen with three panels that the user switches between: a status panel, a paged
 * list of the user's own posts, and a list of collection entries read from the local database.
 * onResume reloads the user model held by SystemEngine and updates the sign-in button, nickname
 * and avatar. It then works out the pregnancy or baby age, which picks a status image and the
 * articles to request. The post list pages through pageIndex: pulling down resets it to 1 and
 * pulling up advances it, and getDataList's callback merges each page into
 * modelArrayShuoShuoCached. Collection item views call back into removeDataCollection, so they
 * must be hosted by this activity.
 */
package com.normerix.pregnant.ui;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normerix.pregnant.R;
import com.normerix.pregnant.core.ISessionResultListener;
import com.normerix.pregnant.core.SystemEngine;
import com.normerix.pregnant.domain.DetailBean;
import com.normerix.pregnant.model.ArticleModel;
import com.normerix.pregnant.model.UploadDataModel;
import com.normerix.pregnant.model.UserModel;
import com.normerix.pregnant.utils.DBOperate;
import com.normerix.pregnant.utils.DateUtils;
import com.normerix.pregnant.utils.PublicType;
import com.normerix.pregnant.utils.Constants;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import info.hoang8f.android.segmented.SegmentedIIGroup;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.mz_personal_info)
public class PersonalInfoActivity extends MzActivity{
	
	@ViewById(R.id.tv_title)
	TextView tvTitle;
	
	@ViewById(R.id.imgView_status)
	ImageView imgViewStatus;
	
	@ViewById(R.id.layout_status)
	LinearLayout layoutStatus;
	@ViewById(R.id.layout_shuoshuo)
	LinearLayout layoutShuoShuo;
	@ViewById(R.id.layout_collection)
	LinearLayout layoutCollection;
	
	@ViewById(R.id.btn_shuoshuo)
	Button btnShuoShuo;
	
	@ViewById(R.id.mz_shuoshuo_list)
	PullToRefreshListView listViewShuoShuo;
	/**
	 * The page being requested from the post list. It is reset to 1 on a pull-down or a panel
	 * switch, and stepped back by one when a later page fails.
	 */
	private int pageIndex = 1;//默认为1
	
	@ViewById(R.id.mz_collection_list)
	PullToRefreshListView listViewCollection;
	
	@ViewById(R.id.tv_yun_desc)
	TextView tvYunDesc;
	@ViewById(R.id.tv_yun_type)
	TextView tvYunType;
	@ViewById(R.id.tv_yun_name)
	TextView tvYunName;
	@ViewById(R.id.tv_yun_count)
	TextView tvYunCount;
	@ViewById(R.id.tv_baobao_desc)
	TextView tvBaoDesc;
	
	@ViewById(R.id.tv_title1)
	TextView tvStatusTitle1;
	@ViewById(R.id.tv_desc1)
	TextView tvStatusDesc1;
	@ViewById(R.id.tv_title2)
	TextView tvStatusTitle2;
	@ViewById(R.id.tv_desc2)
	TextView tvStatusDesc2;
	
	@ViewById(R.id.btn_signIn)
	Button btnSignIn;
	
	private String categoryID;
	private String categoryName;
	
	@ViewById(R.id.segmented_tag)
	SegmentedIIGroup segmentedIIGroup;
	
	@ViewById(R.id.mz_header_img)
	CircleImageView userHeaderImg;
	@ViewById(R.id.tv_nick_name)
	TextView tvNick;
	
	/**
	 * Both fields are set by getCalData from the image path it computed; an empty path hides the
	 * status image.
	 */
	private boolean hasStatusImg;
	private String statusImgUrl;
	
	private UserModel userModel;
	/**
	 * The same list object is cleared and refilled on each reload, so the adapter is always given
	 * one instance.
	 */
	private ArrayList<DetailBean> modelArrayListCached;
	
	@Bean
	PersonalInfoShuoShuoAdapter shuoShuoAdapter;
	/**
	 * A page-1 response replaces this reference with the returned list, and later pages append to
	 * it.
	 */
	private ArrayList<UploadDataModel> modelArrayShuoShuoCached;
	
	/**
	 * Runs once the views are injected: it labels both pull directions of the post list, wires
	 * them to pageIndex, and attaches both adapters. The argument pair (true, false) selects the
	 * pull-down labels and (false, true) the pull-up labels.
	 */
	@AfterViews
	void afterViews()
	{
		tvTitle.setText("我的");
		
		// BOTH turns on pull-down refresh as well as pull-up load-more.
		listViewShuoShuo.setMode(PullToRefreshBase.Mode.BOTH);
	
		listViewShuoShuo.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		listViewShuoShuo.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新");
		listViewShuoShuo.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载");
		
		listViewShuoShuo.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		listViewShuoShuo.getLoadingLayoutProxy(false, true).setReleaseLabel("放开加载更多");
		listViewShuoShuo.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
		
		listViewShuoShuo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex = 1;
				getDataList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex ++;
				getDataList();
			}
		});
		
		// collectionAdapter is declared further down, but as an injected bean it is already set by
		// the time this runs.
		listViewCollection.setAdapter(collectionAdapter);
		listViewShuoShuo.setAdapter(shuoShuoAdapter);
		
		
	}
	/**
	 * Runs on every return to the screen, so a sign-in or profile change made elsewhere appears
	 * here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		refreshData();
		initShuoFocused();
		
	}
	/**
	 * SystemEngine's isShuoFocused flag is a one-shot request to open the posts panel. It is
	 * cleared first, so later resumes keep whichever panel the user chose, and then page 1 is
	 * reloaded.
	 */
	private void initShuoFocused() {
		boolean isShuoFocused = SystemEngine.getInstance().isShuoFocused();
		if(isShuoFocused == true)
		{
			SystemEngine.getInstance().setShuoFocused(false);
			segmentedIIGroup.check(R.id.btn_shuoshuo);
			layoutStatus.setVisibility(View.GONE);
			layoutShuoShuo.setVisibility(View.VISIBLE);
			layoutCollection.setVisibility(View.GONE);
			
			pageIndex = 1;
			getDataList();
		}
		
	}
	@ItemClick(R.id.mz_shuoshuo_list)
	void shuoShuoListItemClicked(int position)
	{
		// The reported position counts one row ahead of the data, so it is shifted down by one
		// before the cache is indexed.
		position -- ;
		if(position >= modelArrayShuoShuoCached.size())
		{
			Log.e("com.normerix.pregnant", "index is error");
			return;
		}
		
		@SuppressWarnings("unused")
		UploadDataModel model = modelArrayShuoShuoCached.get(position);
	}
	@Click(R.id.btn_status)
	void onClickStatus()
	{
		layoutStatus.setVisibility(View.VISIBLE);
		layoutShuoShuo.setVisibility(View.GONE);
		layoutCollection.setVisibility(View.GONE);
		
		getDataUserStatus();
	}
	@Click(R.id.btn_shuoshuo)
	void onClickShuoShuo()
	{
		// Switching to posts always restarts at page 1 and drops any pages loaded earlier.
		layoutStatus.setVisibility(View.GONE);
		layoutShuoShuo.setVisibility(View.VISIBLE);
		layoutCollection.setVisibility(View.GONE);
		
		pageIndex = 1;
		getDataList();
	}
	@Click(R.id.btn_collection)
	void onClickCollection()
	{
		layoutStatus.setVisibility(View.GONE);
		layoutShuoShuo.setVisibility(View.GONE);
		layoutCollection.setVisibility(View.VISIBLE);
		
		getDataCollection();
	}
	@Click(R.id.btn_xunzhang)
	void onClickXunzhang()
	{
		gotoActivity(this, ScoreInfoActivity_.class);
	}
	/**
	 * signInTime must hold a numeric string, or Long.parseLong throws. If the time falls on today,
	 * only a toast is shown and no request is sent. On success, refreshData reloads the user model
	 * so the button changes to the signed-in label.
	 */
	@Click(R.id.btn_signIn)
	void onClickSignIn()
	{
		if(DateUtils.isTodayWithDateTime(Long.parseLong(userModel.getSignInTime())) == true)
		{
			toast("今日已签到");
		}else
		{
			SystemEngine.getInstance().signIn(this, new ISessionResultListener() {
				
				@Override
				public void onResultData(HashMap<String, Object> mapData) {
					String resCode = (String) mapData.get("resCode");
					
					// Only resCode "1" counts as success; any other code shows resDesc, or a
					// fallback when it is null or empty.
					if("1".equals(resCode))
					{
						toast("已成功签到！");
						refreshData();
					}else
					{
						String resDesc = (String) mapData.get("resDesc");
						toast(resDesc == null || resDesc.length() == 0 ? "未知错误，请稍后重试！" : resDesc);
					}
				}
			});
		}
	}
	private void getDataUserStatus() {
		SystemEngine.getInstance().getUserStatus(this,"846", new ISessionResultListener() {
			
			@Override
			public void onResultData(HashMap<String, Object> mapData) {
				String resCode = (String) mapData.get("resCode");
				
				if("1".equals(resCode))
				{
					@SuppressWarnings("unused")
					ArticleModel model = (ArticleModel) mapData.get("model");
				}
			}
		});
	}
	
	/**
	 * Reads the collection from the local database again on every call, keeping only entries of
	 * type PublicType.type_yunyuxinwen, and passes the full list to the adapter.
	 */
	private void getDataCollection() {
		DBOperate db = new DBOperate(this);
		
		if(modelArrayListCached == null)
		{
			modelArrayListCached = new ArrayList<DetailBean>();
		}else
		{
			modelArrayListCached.clear();
		}
		modelArrayListCached.addAll(db.getDataFromCollect(PublicType.type_yunyuxinwen));
		
		collectionAdapter.setDataList(modelArrayListCached);
		collectionAdapter.notifyDataSetChanged();
	}
	/**
	 * Deletes the row by its local URL, then reloads the whole list from the database instead of
	 * editing the cached list.
	 */
	public void removeDataCollection(DetailBean detailBean)
	{
		DBOperate db = new DBOperate(this);
		db.deleteCollectByLocalUrl(detailBean.getLocal_url());
		
		getDataCollection();
	}
	@Bean
	PersonalInfoCollectionAdapter collectionAdapter;
	/**
	 * The entry is taken off the list only after the server answers resCode 1; any other code
	 * leaves the list as it was and shows nothing. ArrayList.remove matches by equals, so model
	 * must equal the cached entry.
	 */
	public void removeShuoData(final UploadDataModel model)
	{
		SystemEngine.getInstance().delShuoShuo(this, model.getPicID(),new ISessionResultListener() {
			
			@Override
			public void onResultData(HashMap<String, Object> mapData) {
				String resCode = (String) mapData.get("resCode");
				
				if("1".equals(resCode))
				{
					modelArrayShuoShuoCached.remove(model);
					
					shuoShuoAdapter.setDataList(modelArrayShuoShuoCached);
					shuoShuoAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * On success, page 1 replaces the cache and later pages append to it. An empty later page
	 * shows a toast and skips the adapter update. On failure, resDesc is shown, or a fallback when
	 * it is null or empty, and a later page is asked again on the next pull. onRefreshComplete runs
	 * on both paths so the spinner always stops.
	 */
	private void getDataList() {
		
		SystemEngine.getInstance().getShuoShuoList(this, pageIndex, new ISessionResultListener() {
			
			@Override
			public void onResultData(HashMap<String, Object> mapData) {
				
				String resCode = (String) mapData.get("resCode");
				
				if("1".equals(resCode))
				{
					ArrayList<UploadDataModel> modelArrayList = (ArrayList<UploadDataModel>) mapData.get("data");
					// pageIndex is read when the response arrives, not when the request was sent.
					if(pageIndex <= 1)
					{
						modelArrayShuoShuoCached = modelArrayList;
					}else
					{
						modelArrayShuoShuoCached.addAll(modelArrayList);
					}
					// Example: page 3 returns 0 rows, so the cache is unchanged, the toast
					// appears, and pageIndex stays 3, which means the next pull-up asks for page
					// 4.
					if(pageIndex > 1 && modelArrayList.size() == 0)
					{
						toast("已是最后一页！");
					}else
					{
						shuoShuoAdapter.setDataList(modelArrayShuoShuoCached);
						shuoShuoAdapter.notifyDataSetChanged();
					}
				}else
				{
					String resDesc = (String) mapData.get("resDesc");
					if(resDesc == null || resDesc.length() == 0)
					{
						resDesc = "未知错误，请稍后重试！";
					}
					
					toast(resDesc);
					if(pageIndex > 1)
					{
						pageIndex --;
					}
				}
				listViewShuoShuo.onRefreshComplete();
			}
		});
	}
	
	/**
	 * Reads the user model that SystemEngine already holds instead of fetching it. getCalData uses
	 * the userModel set here, so it must run after this assignment.
	 */
	public void refreshData()
	{
		userModel = SystemEngine.getInstance().getUserModel();
		
		
		if(DateUtils.isTodayWithDateTime(Long.parseLong(userModel.getSignInTime())) == true)
		{
			btnSignIn.setText("已签到");
		}else
		{
			btnSignIn.setText("签到");
		}
		
		tvNick.setText(userModel.getNickName());
		ImageLoader.getInstance().displayImage(userModel.getHeaderDisImgUrl(), userHeaderImg);
		
		getCalData();
		
		
		
	}
	/**
	 * Derives statusTag (0 preparing, 1 pregnant, 2 baby) from yunStatus, the baby birthday and
	 * DateUtils' day and month distances. The tag decides which text views show, which status
	 * image loads, and the weeks value sent with the tag to getUserEncyclopedicInfo.
	 */
	public void getCalData()
	{
		int statusTag = -1;
		String statusStr = "备孕中";
		
		int yunCount = 0;
		String yunUnitStr = "";
		tvYunType.setVisibility(View.VISIBLE);
		tvYunCount.setVisibility(View.VISIBLE);
		tvYunName.setVisibility(View.VISIBLE);
		tvYunDesc.setVisibility(View.GONE);
		tvBaoDesc.setVisibility(View.GONE);
		
		// Tags 1 and 2 need yunStatus "0" and a non-empty baby birthday; any other case counts as
		// preparing.
		if("0".equals(userModel.getYunStatus()) == true && userModel.getBirthdayBaby() != null && userModel.getBirthdayBaby().length() > 0)
		{
			if(DateUtils.isBeforeNowDate(userModel.getBirthdayBaby())==true)
			{
				statusTag = 2;
				statusStr = "宝宝";
			}else
			{
				statusTag = 1;
				statusStr = "孕";
			}
		}else
		{
			statusTag = 0;
			statusStr = "备孕中";
		}
		
		long days = DateUtils.getDateDistance(userModel.getBirthdayBaby());
		long months = DateUtils.getDateMonthDistance(userModel.getBirthdayBaby());
		
		// While pregnant, days is the gap to the due date. More than 280 days (40 weeks) is too
		// far off, so tag 1 falls back to 0.
		if(days > 280 && statusTag == 1)
		{
			statusTag = 0;
			statusStr = "备孕中";
		}
		
		long newDays = days;
		
		String imgStatusUrl = "";
		long weeks = 0;
		@SuppressWarnings("unused")
		int monthsEstimate  = 0;
		
		switch (statusTag) {
		case 0:
			
			tvYunType.setVisibility(View.GONE);
			tvYunCount.setVisibility(View.GONE);
			tvYunName.setVisibility(View.GONE);
			tvYunDesc.setVisibility(View.VISIBLE);
			tvBaoDesc.setVisibility(View.GONE);
			
			tvYunDesc.setText(statusStr);
			
			break;
		case 1:
			
			tvYunType.setText(statusStr);
			
			//超过250天按天数显示，否则按周数显示
			if(newDays > 250)
			{
				yunUnitStr = "天";
				// Example: 260 days left gives d = 20, weeks = 20/7 + 1 = 3, and shows "20 天".
				// With 100 days left, the else branch gives weeks = 40 − 14 = 26 and shows "26 周".
				long d = 280 - newDays;
				if(d%7==0)
				{
					weeks = d / 7;
				}else
				{
					weeks = d / 7 + 1;
				}
				yunCount = (int) (d);
			}else
			{
				yunUnitStr = "周";
				weeks = 40 - newDays / 7;
				
				yunCount = (int) (weeks);
			}
			
			// The week number selects the image file; for example, week 26 gives
			// yun1/pregnantScience_26.png.
			imgStatusUrl = "yun1/pregnantScience_"+weeks+".png";
			tvYunCount.setText(String.valueOf(yunCount));
			tvYunName.setText(yunUnitStr);
			break;
		case 2:
			
			tvYunType.setText(statusStr);
			
			//不足30天用天数，不足2个月用周数，12个月内用月数，之后用岁数
			if(days < 30)
			{
				yunUnitStr = "天";
				
				yunCount = (int) (days);
				
				if(yunCount%7==0)
				{
					weeks = yunCount / 7;
				}else
				{
					weeks = yunCount / 7 + 1;
				}
			}else if(months < 2)
			{
				yunUnitStr = "周";

				weeks = days / 7;
				
				yunCount = (int) (weeks);
			}else if(months <= 12)
			{
				yunUnitStr = "月";
				
				long daysCount = days - 30 * months;
				
				yunCount = (int) (months);
				
				if(daysCount%7==0)
				{
					weeks = daysCount / 7;
				}else
				{
					weeks = daysCount / 7;
				}
				
				weeks += months * 4;
			}else
			{
				yunUnitStr = "岁";
				
				long daysCount = days - 30 * months;
				weeks = 0;
				if(daysCount%7==0)
				{
					weeks = daysCount / 7;
				}else
				{
					weeks = daysCount / 7;
				}
				weeks += months * 4;
				
				monthsEstimate = (int) (days / 30);
				
				yunCount = (int) (months/12);
				
				// With months left over, for example 15 months, one text "宝宝1岁3个月" replaces the
				// count views, and this break skips the count and unit update. An exact 24 months
				// shows "2 岁".
				if(months % 12 > 0)
				{
					tvYunType.setVisibility(View.GONE);
					tvYunCount.setVisibility(View.GONE);
					tvYunName.setVisibility(View.GONE);
					tvYunDesc.setVisibility(View.GONE);
					tvBaoDesc.setVisibility(View.VISIBLE);
					
					tvBaoDesc.setText("宝宝"+months/12+"岁"+months%12+"个月");
					break;
				}
			}
			
			tvYunCount.setText(String.valueOf(yunCount));
			tvYunName.setText(yunUnitStr);
			break;

		default:
			break;
		}
		
		
		// Only tag 1 sets an image path, so the status image appears only during pregnancy.
		statusImgUrl = imgStatusUrl;
		if(statusImgUrl != null && statusImgUrl.length()> 0)
		{
			hasStatusImg = true;
		}else
		{
			hasStatusImg = false;
		}
		
		if(hasStatusImg == false)
		{
			imgViewStatus.setVisibility(View.GONE);
		}else
		{
			imgViewStatus.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(Constants.BASE_PIC_URL + "Picture/"+imgStatusUrl, imgViewStatus);
		}
		
		// weeks is sent as a string together with the tag; for tag 0 it is 0.
		SystemEngine.getInstance().getUserEncyclopedicInfo(this,String.valueOf(weeks),statusTag,new ISessionResultListener() {
			
			@Override
			public void onResultData(HashMap<String, Object> mapData) {
				
				String resCode = (String) mapData.get("resCode");
				
				if("1".equals(resCode))
				{
					ArrayList<ArticleModel> modelArrayList = (ArrayList<ArticleModel>) mapData.get("data");
					
					// One or two articles fill one or both slots; any other size leaves the
					// earlier text and visibility in place.
					if(modelArrayList.size() == 1)
					{
						ArticleModel model1 = modelArrayList.get(0);
						
						tvStatusTitle1.setText(model1.getTitle());
						tvStatusDesc1.setText(model1.getContentFilter());
						tvStatusDesc1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						
						tvStatusTitle1.setVisibility(View.VISIBLE);
						tvStatusDesc1.setVisibility(View.VISIBLE);
						
						tvStatusTitle2.setVisibility(View.GONE);
						tvStatusDesc2.setVisibility(View.GONE);
						
					}else if(modelArrayList.size() == 2)
					{
						ArticleModel model1 = modelArrayList.get(0);
						
						tvStatusTitle1.setText(model1.getTitle());
						tvStatusDesc1.setText(model1.getContentFilter());
						tvStatusDesc1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						
						ArticleModel model2 = modelArrayList.get(1);
						
						tvStatusTitle2.setText(model2.getTitle());
						tvStatusDesc2.setText(model2.getContentFilter());
						tvStatusDesc2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						
						tvStatusTitle1.setVisibility(View.VISIBLE);
						tvStatusDesc1.setVisibility(View.VISIBLE);
						
						tvStatusTitle2.setVisibility(View.VISIBLE);
						tvStatusDesc2.setVisibility(View.VISIBLE);
						
					}
				}
				
			}
		});
		
	}
}
