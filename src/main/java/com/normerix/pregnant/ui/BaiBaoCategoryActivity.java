/*
 * Shows a category tree as a flat list that grows and shrinks in place. The category ID and title
 * come from the Intent extras, and the children are loaded once through SystemEngine's
 * asynchronous callback. A tap on an item with no children opens its question list. A tap on an
 * item with children toggles them: they are inserted right after it or removed from the list. The
 * adapter is given the same list object after each change, so the visible rows are always the
 * current contents of that list.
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

@EActivity(R.layout.mz_baibao_category_list)
public class BaiBaoCategoryActivity extends MzActivity {

    @Bean
    BaiBaoCategoryAdapter adapter;
    @ViewById(R.id.mz_list)
    PullToRefreshListView listView;
    @ViewById(R.id.tv_title)
    TextView tvTitle;
    private String categoryID;
    private String categoryName;

    private int pageIndex=1;
    private ArrayList<BaiBaoModel> modelArrayListCached;
    /**
     * Set to the same list object as modelArrayListCached, so expanding and collapsing also change
     * the cached list.
     */
    private ArrayList<BaiBaoModel> modelArrayListDis;


    @Click(R.id.ll_back)
    void onCLickBack() {
        finish();
    }

    @AfterViews
    void afterViews(){
        // When there are no extras, categoryID stays null and getDataList requests nothing, so the
        // list stays empty.
        Intent intent = getIntent();
        if(intent!=null && intent.getExtras()!=null){
            categoryID = intent.getExtras().getString("categoryID");
            categoryName = intent.getExtras().getString("categoryName");
            tvTitle.setText(categoryName);
        }

        // Pull-to-refresh is turned off because the data is loaded once, in getDataList.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setAdapter(adapter);
        getDataList();
    }

    @ItemClick(R.id.mz_list)
    void listItemClicked(int position) {
        // the list has a pull-to-refresh header at position 0
        int i = position-1;
        if(i>=modelArrayListDis.size()){
            Log.e("com.normerix.pregnant", "index is error");
        }else{
            BaiBaoModel model = modelArrayListDis.get(i);
            if(model.getBaiBaoModels() == null ||
                    model.getBaiBaoModels().size()==0){
                // Leaf items go to the question list for that category; items that have children
                // expand or collapse instead.
                gotoCategoryQuestionListVC(model.getID(), model.getTitle());
            }else{
                expandItem(i);
            }
        }
    }

    /**
     * Expanding inserts the children right after the item. For example, with [A, B] where A has
     * children [a1, a2], expandItem(0) gives [A, a1, a2, B]. Collapsing first collapses any
     * expanded child, so grandchildren are removed too, and then removes the item's direct
     * children with removeAll. listItemClicked calls it only for items that have children.
     */
    public void expandItem(int position) {
        BaiBaoModel model = modelArrayListDis.get(position);
        if(model!=null && model.getBaiBaoModels().size()>0){
            if(model.isExpand()){
                for (BaiBaoModel child : model.getBaiBaoModels()) {
                    if (child.isExpand()) expandItem(modelArrayListDis.indexOf(child));
                }
                modelArrayListDis.removeAll(model.getBaiBaoModels());
                model.setExpand(false);
            }else{
                modelArrayListDis.addAll(position+1, model.getBaiBaoModels());
                model.setExpand(true);
            }
        }
        adapter.setDataList(modelArrayListDis);
        adapter.notifyDataSetChanged();
    }

    private void getDataList(){
        if(categoryID!=null){
            SystemEngine.getInstance().getCategoryList(this, categoryID, new ISessionResultListener() {
                @Override
                public void onResultData(HashMap<String, Object> mapData) {
                    // Only result code "1" updates the list; any other code leaves the current
                    // rows as they are.
                    String resCode = (String) mapData.get("resCode");
                    if ("1".equals(resCode)) {
                        ArrayList<BaiBaoModel> modelArrayList = (ArrayList<BaiBaoModel>) mapData.get("data");
                        modelArrayListCached = modelArrayList;
                        modelArrayListDis = modelArrayList;
                        adapter.setDataList(modelArrayListDis);
                        adapter.notifyDataSetChanged();

                    }

                }
            });
        }
    }
}
