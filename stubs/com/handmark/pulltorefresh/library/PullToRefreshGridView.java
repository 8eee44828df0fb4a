// Stand-in for the Handmark pull-to-refresh library: a GridView that refreshes when pulled past
// its top or bottom edge (PullTracker). A grid has no header row, so it shows no labels.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class PullToRefreshGridView extends GridView implements PullToRefreshBase<GridView> {

    private final PullTracker<GridView> tracker;

    public PullToRefreshGridView(Context context) {
        this(context, null);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tracker = new PullTracker<GridView>(this, this, null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        tracker.onTouch(event);
        return super.dispatchTouchEvent(event);
    }

    public void setMode(Mode mode) {
        tracker.setMode(mode);
    }

    public void setOnRefreshListener(OnRefreshListener<GridView> listener) {
        tracker.setListener(listener);
    }

    public void setOnRefreshListener(OnRefreshListener2<GridView> listener) {
        tracker.setListener(listener);
    }

    public void onRefreshComplete() {
        tracker.complete();
    }

    /**
     * Returns itself; the library returns the GridView inside its layout.
     */
    public GridView getRefreshableView() {
        return this;
    }

    /**
     * Texts set here are never shown; the library shows them in its loading layouts.
     */
    public LoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return tracker.labels(includeStart, includeEnd);
    }
}
