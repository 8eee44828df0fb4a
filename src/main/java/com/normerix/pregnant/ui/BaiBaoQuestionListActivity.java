/*
 * Loads a category's questions through SystemEngine and shows them as an expandable tree in a
 * list. afterViews reads "categoryID" and "categoryName" from the intent extras, then getDataList
 * requests the data and, on result code "1", hands the returned list to the adapter. A tapped row
 * opens BaiBaoQuestionDetailActivity when its model has no children, or otherwise expands or
 * collapses in place.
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
import com.normerix.pregnant.model.BaiBaoModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

/**
 * 百宝箱问题列表
 */
@EActivity(R.layout.mz_baibao_question_list)
public class BaiBaoQuestionListActivity extends MzActivity {
    @Bean
    BaiBaoQuestionListAdapter adapter;

    @ViewById(R.id.mz_list)
    PullToRefreshListView listView;
    @ViewById(R.id.tv_title)
    TextView tvTitle;

    private int pageIndex = 1;
    private String categoryID;
    private String categoryName;
    /**
     * modelArrayListDis holds the rows now shown, parents followed by their expanded children; it
     * stays null until data arrives.
     */
    private ArrayList<BaiBaoModel> modelArrayListCached,
            modelArrayListDis;//被点击列表，动态展开

    @Click(R.id.back)
    void onCLickBack() {
        finish();
    }

    @AfterViews
    void afterViews() {
        Intent intent = getIntent();
        // Without extras, categoryID stays null, so getDataList makes no request and the list
        // stays empty.
        if (intent != null && intent.getExtras() != null) {
            categoryID = intent.getExtras().getString("categoryID");
            categoryName = intent.getExtras().getString("categoryName");
            tvTitle.setText(categoryName);
        }
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setAdapter(adapter);
        getDataList();

    }
    @ItemClick(R.id.mz_list)
    void listItemClicked(int position) {
        // The list position is one ahead of the data index: position 1 maps to element 0.
        final int index = position - 1;
        // Positions at or beyond the visible list's size are logged and ignored.
        if (index >= modelArrayListDis.size()) {
            Log.e("com.normerix.pregnant", "index is error");
            return;
        }
        final BaiBaoModel model = modelArrayListDis.get(index);
        // A leaf opens the detail page with its ID, a fixed title and the question text as
        // newsTitle; a model with children toggles instead.
        if (model.getBaiBaoModels() == null || model.getBaiBaoModels().size() == 0) {
            gotoActivity(BaiBaoQuestionDetailActivity.class, new HashMap<String, String>() {
                {
                    put("id", model.getID());
                    put("title", "百宝箱");
                    put("newsTitle", model.getTitle());
                }
            });
        } else {
            expandItem(index);
        }
    }

    /**
     * Expanding inserts the children right after their parent. Collapsing first folds the open
     * children, then removes every equal element from the visible list. The adapter is reset
     * even when nothing changed.
     */
    public void expandItem(int position) {
        // Example: visible [A, B], where A has children a1 and a2; expanding position 0 gives [A,
        // a1, a2, B], and collapsing A gives [A, B] again.
        BaiBaoModel model = modelArrayListDis.get(position);
        if (model != null && model.getBaiBaoModels().size() > 0) {
            if (model.isExpand()) {
                for (BaiBaoModel child : model.getBaiBaoModels()) {
                    // Expanded children are collapsed first so their own children leave the list
                    // too; indexOf supplies each child's current position, which the recursive
                    // call needs.
                    if (child.isExpand()) expandItem(modelArrayListDis.indexOf(child));
                }
                modelArrayListDis.removeAll(model.getBaiBaoModels());
                model.setExpand(false);
            } else {
                modelArrayListDis.addAll(position + 1, model.getBaiBaoModels());
                model.setExpand(true);
            }
        }
        adapter.setDataList(modelArrayListDis);
        adapter.notifyDataSetChanged();
    }
    private void getDataList() {
        if(categoryID != null) {
            // The result arrives through the listener as a map with the keys "resCode" and "data".
            SystemEngine.getInstance().getBaiBaoQuestionList(this,categoryID,new ISessionResultListener() {
                @Override
                public void onResultData(HashMap<String, Object> mapData) {
                    String resCode = (String) mapData.get("resCode");
                    if ("1".equals(resCode)) {
                        ArrayList<BaiBaoModel> modelArrayList = (ArrayList<BaiBaoModel>) mapData.get("data");
                        modelArrayListCached = modelArrayList;  //加载到列表缓存中
                        // Both fields point to one list, so expand and collapse also change the
                        // cached list.
                        modelArrayListDis = modelArrayListCached;
                        adapter.setDataList(modelArrayListDis);
                        adapter.notifyDataSetChanged();
                    }

                }
            });

        }

    }
}
