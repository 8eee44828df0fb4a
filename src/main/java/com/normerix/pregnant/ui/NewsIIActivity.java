/*
 * Shows one non-pullable list with the first page of the news feed, and opens NewsIIDetailActivity
 * for a tapped row. afterViews reads the category extras, attaches the adapter and makes a single
 * request through SystemEngine. The callback replaces the adapter's list only when resCode is "1"
 * and ignores any other reply.
 */
package com.normerix.pregnant.ui;

import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normerix.pregnant.R;
import com.normerix.pregnant.core.ISessionResultListener;
import com.normerix.pregnant.core.SystemEngine;
import com.normerix.pregnant.model.InfoModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.mz_news_ii_list)
public class NewsIIActivity extends MzActivity {

    @Bean
    NewsIIAdapter adapter;
    @ViewById(R.id.tv_title)
    TextView tvTitle;
    @ViewById(R.id.mz_list)
    PullToRefreshListView listView;
    private String categoryID;
    private String categoryName;
    private int pageIndex = 1;
    private ArrayList<InfoModel> modelArrayListDis;
    private ArrayList<InfoModel> modelArrayListCached;

    @AfterViews
    void afterViews() {
        tvTitle.setText(R.string.title_news_ii);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            categoryID = intent.getExtras().getString("categoryID");
            categoryName = intent.getExtras().getString("categoryName");
        }

        this.setTitle(categoryName);
        // DISABLED turns off the pull gestures, so the list is loaded only once per activity
        // creation.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setAdapter(adapter);
        getDataList();

    }

    @ItemClick(R.id.mz_list)
    void listItemClicked(int position) {
        // The list position is one ahead of the data index, and positions past the end of the data
        // are logged and ignored.
        if ((position - 1) >= modelArrayListDis.size()) {
            Log.e("com.normerix.pregnant", "index is error");
        } else {
            final InfoModel model = modelArrayListDis.get(position - 1);
            // Sends the article title as "title" and as "newsTitle", which NewsIIDetailActivity uses
            // for sharing and collecting.
            gotoActivity(NewsIIDetailActivity.class, new HashMap<String, String>() {{
                put("id", model.getID());
                put("title", model.getTitle());
                put("newsTitle", model.getTitle());
            }});
        }
    }

    private void getDataList() {
        // Always asks for page 1, since this screen does not page.
        SystemEngine.getInstance().getNewsList(this, 1, new ISessionResultListener() {
            @Override
            public void onResultData(HashMap<String, Object> mapData) {
                String resCode = (String) mapData.get("resCode");
                if ("1".equals(resCode)) {
                    ArrayList<InfoModel> modelArrayList = (ArrayList<InfoModel>) mapData.get("data");
                    // The cached list and the display list refer to the same response list.
                    modelArrayListCached = modelArrayList;
                    modelArrayListDis = modelArrayListCached;
                    adapter.setDataList(modelArrayListDis);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
