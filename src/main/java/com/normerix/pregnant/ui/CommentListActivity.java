/*
 * Lists one article's comments in a pull-to-refresh list that pages through
 * SystemEngine.getCommentsByArticleID, and opens a CommentDialog for adding a new comment.
 * afterViews reads articleID from the intent, builds the dialog, labels both pull ends and loads
 * page 1. Pulling down resets pageIndex to 1 and pulling up advances it. Each reply replaces or
 * extends modelArrayListDis before the adapter is notified. refreshData lets the dialog reload
 * from page 1 after a successful post.
 */
package com.normerix.pregnant.ui;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normerix.pregnant.R;
import com.normerix.pregnant.core.ISessionResultListener;
import com.normerix.pregnant.core.SystemEngine;
import com.normerix.pregnant.model.CommentModel;
import com.normerix.pregnant.model.InfoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.comment_list)
public class CommentListActivity extends MzActivity{
	
	@ViewById(R.id.mz_list_latest)
	PullToRefreshListView listView;
	@ViewById(R.id.tv_title)
	TextView tvTitle;
	@ViewById(R.id.comment_view)
	TextView tvShowComment;
	@Bean
	CommentAdapter adapter;
	
	private String articleID;

	/**
	 * The 1-based page of the latest request, shared by both pull handlers and read by the reply
	 * callback when the reply arrives.
	 */
	private int pageIndex = 1;
	
	/**
	 * The accumulated rows that are handed to the adapter.
	 */
	private List<CommentModel> modelArrayListDis = new ArrayList<CommentModel>();

	private CommentDialog commentDialog;
	
	@Click(R.id.ll_back)
	void onCLickBack(){
		finish();
	}
	
	@AfterViews
	void afterViews(){
		tvTitle.setText(R.string.title_comment);

		Intent intent = getIntent();
		// With no extras, articleID stays null, and that null goes to the dialog and to every
		// request.
		if (intent != null && intent.getExtras() != null) {
			articleID = intent.getExtras().getString("articleID");
		}
		
		commentDialog = new CommentDialog(this, articleID);
		commentDialog.initNightModeView(false);
		
		// Mode.BOTH enables pull-down at the top and pull-up at the bottom. The labels are set per
		// end: (true, false) is the start and (false, true) is the end.
		listView.setMode(Mode.BOTH);
		listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		listView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新");
		listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载");
		listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开加载更多");
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex = 1;
				getDataList();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex += 1;
				getDataList();
			}
		});
		listView.setAdapter(adapter);
		getDataList();
	}	
	
	private void gotoDetailVC(final InfoModel model){
		gotoActivity(NewsIIDetailActivity.class, new HashMap<String, String>(){{
			put("id", model.getID());
			put("title", "孕育新闻");
			put("newsTitle",model.getTitle() );
		}});
	}
	
	private void getDataList()
	{
		SystemEngine.getInstance().getCommentsByArticleID(articleID,pageIndex, this,new ISessionResultListener()
		{
			@Override
			public void onResultData(HashMap<String, Object> mapData)
			{
				String resCode = (String) mapData.get("resCode");
				if("1".equals(resCode)){
					@SuppressWarnings("unchecked")
					ArrayList<CommentModel> modelArrayList = (ArrayList<CommentModel>) mapData.get("data");
					// Page 1 takes the returned list as the displayed list, and later pages append
					// to it. After pages 1 and 2 of 10 rows each, it holds 20 rows.
					if(pageIndex==1){
						modelArrayListDis = modelArrayList;
					}else{
						modelArrayListDis.addAll(modelArrayList);
					}
					// An empty later page only shows the last-page toast and leaves the adapter
					// untouched; pageIndex keeps the advanced value.
					if(pageIndex>1&&modelArrayList.size()==0){
						toast("已是最后一页！");
					}else{
						adapter.setDataList(modelArrayListDis);
						adapter.notifyDataSetChanged();
					}
				}else {
					String resDesc = (String) mapData.get("resDesc");
					if(resDesc==null||resDesc.length()==0){
						resDesc = "未知错误，请稍后重试！";
					}
					toast(resDesc);
					// A failed pull-up is undone: pageIndex 4 goes back to 3, so the next pull-up
					// asks for page 4 again. Page 1 stays at 1.
					if(pageIndex>1){
						pageIndex -= 1;
					}
				}
				
				// Called on every reply, success or failure, so the list's refreshing header or
				// footer is always closed.
				listView.onRefreshComplete();
			}
		});
	}
	
	public void refreshData(){
		pageIndex = 1;
		getDataList();
	}
	
	/**
	 * Reuses the dialog built in afterViews: it shows the dialog, then focuses its text box and
	 * asks for the keyboard.
	 */
	@Click(R.id.comment_view)
	void gotoCommentDialog(){
		commentDialog.show();
		commentDialog.requestFocus();
	}
}
