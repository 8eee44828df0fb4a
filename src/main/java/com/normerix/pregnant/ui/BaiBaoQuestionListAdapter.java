/*
 * Lists the question nodes of a category. Each row is a new BaiBaoQuestionListItem built from the
 * injected context and bound to the BaiBaoModel at its position. The list given to setDataList is
 * held as is, so the caller must call notifyDataSetChanged after changing it.
 */
package com.normerix.pregnant.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.normerix.pregnant.model.BaiBaoModel;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class BaiBaoQuestionListAdapter extends BaseAdapter {

    @RootContext
    Context context;

    List<BaiBaoModel> dataList;

    @AfterInject
    void initAdapter(){

    }

    public void setDataList(List<BaiBaoModel> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A list that was never set counts as zero rows, so the view asks for no items.
        return dataList==null?0:dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        BaiBaoQuestionListItem item = BaiBaoQuestionListItem_.build(context);
        item.bindData(dataList.get(i));
        return item;
    }
}
