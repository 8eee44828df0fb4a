// Stand-in for the Handmark pull-to-refresh library: a ListView whose first row (header,
// position 0) shows the pull label; pulling past its top or bottom edge refreshes (PullTracker).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView implements PullToRefreshBase<ListView> {

    private final PullTracker<ListView> tracker;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        label.setPadding(pad, pad, pad, pad);
        // The row stays while the label hides, so positions keep their offset of one.
        FrameLayout row = new FrameLayout(context);
        row.addView(label, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addHeaderView(row, null, false);
        tracker = new PullTracker<ListView>(this, this, label);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        tracker.onTouch(event);
        return super.dispatchTouchEvent(event);
    }

    public void setMode(Mode mode) {
        tracker.setMode(mode);
    }

    public void setOnRefreshListener(OnRefreshListener<ListView> listener) {
        tracker.setListener(listener);
    }

    public void setOnRefreshListener(OnRefreshListener2<ListView> listener) {
        tracker.setListener(listener);
    }

    public void onRefreshComplete() {
        tracker.complete();
    }

    /**
     * Returns itself; the library returns the ListView inside its pull-to-refresh layout.
     */
    public ListView getRefreshableView() {
        return this;
    }

    public LoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return tracker.labels(includeStart, includeEnd);
    }
}
