/*
 * Serves a ViewPager from views built by the caller. instantiateItem adds the page's view to the
 * pager and returns it as the page key, and destroyItem removes that same view. A view must
 * therefore belong to no other parent when its page is created.
 */
package com.normerix.pregnant.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.androidannotations.annotations.EBean;

/**
 * Banner pages of NewsHomeActivity: one prepared view per page.
 */
@EBean
public class NewsViewPaperAdapter extends PagerAdapter {

    ArrayList<View> dataList;

    public void setViews(ArrayList<View> views) {
        this.dataList = views;
    }

    @Override
    public int getCount() {
        return dataList==null?0:dataList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key is the view itself, so an identity check is the whole match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = dataList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
