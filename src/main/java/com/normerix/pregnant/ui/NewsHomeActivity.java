/*
 * Shows a news screen with two switchable pull-to-refresh lists, latest and hot, and an
 * auto-scrolling banner built from the first items of the latest feed. afterViews sets up both
 * lists and asks for page 1 of the latest feed. Every pull, button click or reload goes through
 * getDataList or getDataHotList, which request a page from SystemEngine and handle the reply in a
 * callback. The counters pageIndex and pageHotIndex are shared by the pull listeners, the buttons
 * and those callbacks, and a callback steps its counter back when a later page fails. Tapping a
 * list row or a banner image opens NewsIIDetailActivity with the article id and title.
 */
package com.normerix.pregnant.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normerix.pregnant.R;
import com.normerix.pregnant.core.ISessionResultListener;
import com.normerix.pregnant.core.SystemEngine;
import com.normerix.pregnant.model.InfoModel;
import com.normerix.pregnant.utils.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.mz_news_home)
public class NewsHomeActivity extends MzActivity {

    /**
     * Two separate adapter beans let the latest and hot lists each keep their own data.
     */
    @Bean
    NewsIIAdapter adapter;
    @Bean
    NewsIIAdapter adapterHot;
    @ViewById(R.id.tv_title)
    TextView tvTitle;
    @ViewById(R.id.mz_list_latest)
    PullToRefreshListView listView;
    @ViewById(R.id.mz_list_hot)
    PullToRefreshListView listViewHot;
    @ViewById(R.id.view_pager_news)
    AutoScrollViewPager viewPagerNews;
    @Bean
    NewsViewPaperAdapter viewPagerAdapter;
    /**
     * Both values are read from the launching intent's extras in afterViews and stay null when the
     * intent has no extras.
     */
    private String categoryID;
    private String categoryName;
    /**
     * Holds the 1-based page number of the latest feed. Pull-down and the Latest button reset it
     * to 1, pull-up adds one, and the callback takes that one back off if the page request fails.
     */
    private int pageIndex = 1;
    private int pageHotIndex = 1;
    /**
     * Holds the rows shown in the latest list. On page 1 these are the items left after the banner
     * takes its share, and later pages are appended to them.
     */
    private List<InfoModel> modelArrayListDis;
    /**
     * After a page-1 load the display list is this same list object, so appending later pages
     * grows both.
     */
    private ArrayList<InfoModel> modelHotArrayListCached;
    private ArrayList<InfoModel> modelHotArrayListDis;
    @ViewById(R.id.liear)
    LinearLayout mLinearLayout;
    @ViewById(R.id.layout_latest)
    RelativeLayout layoutLatest;
    @ViewById(R.id.layout_hot)
    RelativeLayout layoutHot;
    @ViewById(R.id.layout_view_paper)
    RelativeLayout layoutViewPager;
    /**
     * Holds the first one to four items of page 1 of the latest feed, shown as banner pages.
     */
    private List<InfoModel> modelArrayListViewPager;
    private ArrayList<View> viewArrayList;
    /**
     * Holds one dot per banner page. The four here must match the four dot children that
     * initPoints reads from mLinearLayout and the banner cap of four items.
     */
    private ImageView[] points = new ImageView[4];
    /**
     * Holds the page position whose dot is currently highlighted.
     */
    private int current = 0;

    @AfterViews
    void afterViews() {
        tvTitle.setText(R.string.title_news_ii);
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            categoryID = intent.getExtras().getString("categoryID");
            categoryName = intent.getExtras().getString("categoryName");
        }
        this.setTitle(categoryName);
        // mLinearLayout is already injected at this point, so its dot children can be read.
        initPoints();
        // BOTH turns on pull-down to reload and pull-up to load the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        // getLoadingLayoutProxy(true, false) sets labels on the pull-down header, and (false,
        // true) on the pull-up footer.
        listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新");// 下拉到一定距离时，显示的提示
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载");// 刷新时
        listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开加载更多");
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Going back to page 1 makes the callback replace the list and rebuild the first
                // page.
                pageIndex = 1;
                getDataList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for the next page, which the callback appends. For example, at page 3 a
                // pull-up sets 4, and if that request fails the callback sets it back to 3.
                pageIndex = pageIndex + 1;
                getDataList();
            }
        });
        listView.setAdapter(adapter);

        listViewHot.setMode(PullToRefreshBase.Mode.BOTH);
        listViewHot.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        listViewHot.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新");// 下拉到一定距离时，显示的提示
        listViewHot.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载");// 刷新时
        listViewHot.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        listViewHot.getLoadingLayoutProxy(false, true).setReleaseLabel("放开加载更多");
        listViewHot.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
        listViewHot.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageHotIndex = 1;
                getDataHotList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageHotIndex = pageHotIndex + 1;
                getDataHotList();
            }
        });
        listViewHot.setAdapter(adapterHot);

        // Only the latest feed loads at start. The hot list loads when its button is clicked or it
        // is pulled.
        getDataList();
    }

    @ItemClick(R.id.mz_list_latest)
    void latestListItemClicked(int position) {
        // List positions are one ahead of data indices, so position 1 maps to element 0. Position
        // 0 and positions past the data are logged and ignored.
        int index = position - 1;
        if (index >= modelArrayListDis.size() || index < 0) {
            Log.e("com.normerix.pregnant", "index is error");
        } else {
            InfoModel model = modelArrayListDis.get(index);
            gotoDetailVC(model);
        }
    }

    @ItemClick(R.id.mz_list_hot)
    void hotListItemClicked(int position) {
        int index = position - 1;
        if (index >= modelHotArrayListDis.size() || index < 0) {
            Log.e("com.normerix.pregnant", "index is error");
        } else {
            InfoModel model = modelHotArrayListDis.get(index);
            gotoDetailVC(model);
        }
    }

    /**
     * Sends the article id, a fixed screen title, and the article title as newsTitle, which the
     * detail screen uses for sharing and collecting.
     */
    private void gotoDetailVC(final InfoModel model) {
        gotoActivity(NewsIIDetailActivity.class, new HashMap<String, String>() {{
            put("id", model.getID());
            put("title", "孕育新闻");
            put("newsTitle", model.getTitle());
        }});
    }

    /**
     * Requests page pageIndex of the latest feed. On resCode "1" the first page is split between
     * the banner and the list, and later pages are appended. Any other code shows an error and
     * undoes the page step.
     */
    private void getDataList() {
        SystemEngine.getInstance().getNewsList(this, pageIndex, new ISessionResultListener() {
            @Override
            public void onResultData(HashMap<String, Object> mapData) {
                String resCode = (String) mapData.get("resCode");
                if ("1".equals(resCode)) {
                    ArrayList<InfoModel> modelArrayList = (ArrayList<InfoModel>) mapData.get("data");
                    if (pageIndex == 1) {
                        // the first page fills the banner with up to four items, the rest goes to the list
                        int size = modelArrayList.size();
                        // For example, 10 items gives 4 to the banner and indices 4 to 9 (six
                        // rows) to the list. With 3 items, all 3 go to the banner and the list is
                        // empty.
                        int viewPagerCount = size < 4 ? size : 4;
                        // The banner is built only while viewPagerAdapter.dataList is null, so
                        // later page-1 refreshes leave it unchanged.
                        if (viewPagerAdapter.dataList == null) {
                            // subList returns a view backed by the response list, so the banner
                            // items and the display list share one underlying list.
                            modelArrayListViewPager = modelArrayList.subList(0, viewPagerCount);
                            viewArrayList = new ArrayList<View>();
                            for (InfoModel model : modelArrayListViewPager) {
                                viewArrayList.add(createViewPagerView(model));
                            }
                            viewPagerAdapter.setViews(viewArrayList);
                            viewPagerNews.setAdapter(viewPagerAdapter);
                            // The banner advances every 2000 ms.
                            viewPagerNews.setInterval(2000);
                            viewPagerNews.startAutoScroll();
                            viewPagerNews.setCurrentItem(0);
                            // The listener moves the highlighted dot as banner pages change.
                            viewPagerNews.setOnPageChangeListener(new MyOnPagerChangerListener());
                        }
                        modelArrayListDis = modelArrayList.subList(viewPagerCount, size);
                    } else {
                        // A later page is appended to the current display list in place.
                        modelArrayListDis.addAll(modelArrayList);
                    }

                    // An empty later page means the end of the feed, so a toast appears and the
                    // adapter is not updated.
                    if (pageIndex > 1 && modelArrayList.size() == 0) {
                        toast("已是最后一页！");
                    } else {
                        adapter.setDataList(modelArrayListDis);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Falls back to a default message when the server gives no description.
                    String resDesc = (String) mapData.get("resDesc");
                    if (resDesc == null || resDesc.length() == 0) {
                        resDesc = "未知错误，请稍后重试！";
                    }
                    toast(resDesc);
                    // Undoes the pull-up increment so the same page is asked for again next time.
                    // Page 1 never drops below 1.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                }
                // Stops the refresh indicator in every outcome, including failure.
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Works the same way as getDataList for the hot feed, but has no banner. Page 1 replaces the
     * whole list, and later pages are appended to it.
     */
    private void getDataHotList() {
        SystemEngine.getInstance().getNewsHotList(this, pageHotIndex, new ISessionResultListener() {
            @Override
            public void onResultData(HashMap<String, Object> mapData) {
                String resCode = (String) mapData.get("resCode");
                if ("1".equals(resCode)) {
                    ArrayList<InfoModel> modelArrayList = (ArrayList<InfoModel>) mapData.get("data");
                    // Using <= treats any counter at or below 1 as a first-page load.
                    if (pageHotIndex <= 1) {
                        modelHotArrayListCached = modelArrayList;
                        modelHotArrayListDis = modelHotArrayListCached;
                    } else {
                        modelHotArrayListDis.addAll(modelArrayList);
                    }

                    if (pageHotIndex > 1 && modelArrayList.size() == 0) {
                        toast("已是最后一页！");
                    } else {
                        adapterHot.setDataList(modelHotArrayListDis);
                        adapterHot.notifyDataSetChanged();
                    }
                } else {
                    String resDesc = (String) mapData.get("resDesc");
                    if (resDesc == null || resDesc.length() == 0) {
                        resDesc = "未知错误，请稍后重试！";
                    }
                    toast(resDesc);
                    if (pageHotIndex > 1) {
                        pageHotIndex--;
                    }
                }
                listViewHot.onRefreshComplete();
            }
        });
    }

    /**
     * Builds one banner page. The image URL is Constants.BASEURL, then "/", then the item's image
     * path. A tap on the image opens the detail screen with the same extras as gotoDetailVC.
     */
    View createViewPagerView(final InfoModel infoModel) {
        // The page is inflated with no parent.
        View view = LayoutInflater.from(this).inflate(R.layout.mz_news_view_paper_item, null);

        ImageView imgView = (ImageView) view.findViewById(R.id.mz_item_img);
        // CENTER_CROP fills the image view and crops whatever overflows.
        imgView.setAdjustViewBounds(true);
        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(Constants.BASEURL + "/" + infoModel.getImgUrl(), imgView);

        TextView textViewName = (TextView) view.findViewById(R.id.mz_item_title);
        textViewName.setText(infoModel.getTitle());

        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoActivity(NewsIIDetailActivity.class, new HashMap<String, String>() {{
                    put("id", infoModel.getID());
                    put("title", "孕育新闻");
                    put("newsTitle", infoModel.getTitle());
                }});
            }
        });

        return view;
    }

    /**
     * Takes the first four children of mLinearLayout as dot images, sets them all to the
     * unselected drawable, and then highlights dot 0. The layout must have at least four ImageView
     * children there.
     */
    private void initPoints() {
        for (int i = 0; i < 4; i++) {
            points[i] = (ImageView) mLinearLayout.getChildAt(i);
            points[i].setImageResource(R.drawable.mz_dot_banner_2);
        }
        current = 0;
        points[current].setImageResource(R.drawable.mz_dot_banner_1);
    }

    /**
     * Keeps the dot row in step with the banner. Only onPageSelected does any work.
     */
    class MyOnPagerChangerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The modulo keeps the dot index within the four dots. For example, position 5 lights
            // dot 1.
            points[position % points.length].setImageResource(R.drawable.mz_dot_banner_1);
            points[current % points.length].setImageResource(R.drawable.mz_dot_banner_2);
            current = position;
        }
    }

    @Click(R.id.btn_news_latest)
    void onClickNewsLatest() {
        // Each click reloads the latest list from page 1.
        layoutHot.setVisibility(View.GONE);
        layoutLatest.setVisibility(View.VISIBLE);
        // The banner is shown only together with the latest list.
        layoutViewPager.setVisibility(View.VISIBLE);
        pageIndex = 1;
        getDataList();
    }

    @Click(R.id.btn_news_hot)
    void onClickNewsHot() {
        // Hides the banner and reloads the hot list from page 1.
        layoutHot.setVisibility(View.VISIBLE);
        layoutLatest.setVisibility(View.GONE);
        layoutViewPager.setVisibility(View.GONE);
        pageHotIndex = 1;
        getDataHotList();
    }
}
