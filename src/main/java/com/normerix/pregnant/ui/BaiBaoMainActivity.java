/*
 * Shows a fixed list of five categories in a list with pull-to-refresh switched off, and forwards
 * a tapped category to gotoCategoryListVC, inherited from MzActivity. After the views are
 * injected, the title is set, the adapter is attached and getData fills the adapter with models
 * built in memory, so no network call is made here.
 */
package com.normerix.pregnant.ui;

import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normerix.pregnant.R;
import com.normerix.pregnant.model.BaiBaoModel;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

/**
 * 百宝箱分类
 */
@EActivity(R.layout.mz_baibao_main_list)
public class BaiBaoMainActivity extends MzActivity {
    @Bean
    BaiBaoMainAdapter adapter;

    @ViewById(R.id.mz_list)
    PullToRefreshListView listView;
    @ViewById(R.id.tv_title)
    TextView tvTitle;

    private int pageIndex = 1;
    private ArrayList<BaiBaoModel> modelArrayListCached;


    @ItemClick(R.id.mz_list)
    void categoryItemClicked(BaiBaoModel baiBaoModel) {
        // The item-click binding passes the clicked row's model directly; its ID and title are
        // forwarded unchanged.
        gotoCategoryListVC( baiBaoModel.getID(), baiBaoModel.getTitle());
    }

    @AfterViews
    void afterViews() {
        tvTitle.setText(R.string.title_baibaoxiang);
        // DISABLED turns off both pull gestures, as the fixed list has nothing to reload.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setAdapter(adapter);
        // Runs only after injection, when the adapter bean and the list view both exist.
        getData();
    }

    /**
     * imgRid is a drawable resource ID, later shown by the row's ImageView.
     */
    BaiBaoModel createModel(String title, String ID,int imgRid) {
        BaiBaoModel baiBaoModel = new BaiBaoModel();
        baiBaoModel.setID(ID);
        baiBaoModel.setTitle(title);
        baiBaoModel.setImgRid(imgRid);
        return baiBaoModel;
    }

    private void getData() {
        // Each call builds a fresh list in display order; the IDs "601" to "605" become the
        // category IDs passed on when a row is clicked.
        ArrayList<BaiBaoModel> baiBaoModels = new ArrayList<>();
        baiBaoModels.add(createModel("备孕期", "601",R.drawable.mz_baibao_main_1));
        baiBaoModels.add(createModel("妊娠期", "602",R.drawable.mz_baibao_main_2));
        baiBaoModels.add(createModel("分娩期", "603",R.drawable.mz_baibao_main_3));
        baiBaoModels.add(createModel("0-1岁育儿指南", "604",R.drawable.mz_baibao_main_4));
        baiBaoModels.add(createModel("1-3岁育儿指南", "605",R.drawable.mz_baibao_main_5));

        // The adapter's data is replaced and then notified so the list redraws.
        adapter.setDataList(baiBaoModels);
        adapter.notifyDataSetChanged();
    }
}
