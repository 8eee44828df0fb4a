// Stand-in for the Handmark pull-to-refresh library: what a pull-to-refresh list or grid offers
// its callers. The views are the list/grid themselves (PullToRefreshListView, PullToRefreshGridView).
package com.handmark.pulltorefresh.library;

import android.view.View;

/**
 * The library's PullToRefreshBase is an abstract LinearLayout subclass, not an interface.
 */
public interface PullToRefreshBase<T extends View> {

    /** Which edges may be pulled: none, the bottom one, or both. */
    enum Mode {
        /**
         * Lacks the library's PULL_FROM_START and MANUAL_REFRESH_ONLY modes.
         */
        DISABLED, PULL_FROM_END, BOTH
    }

    /** Told of a pull at either edge. */
    interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Told of a pull down at the top edge or up at the bottom edge. */
    interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The texts shown for one edge while it is pulled, past the release point, and refreshing. */
    interface LoadingLayout {
        void setPullLabel(CharSequence label);

        void setReleaseLabel(CharSequence label);

        void setRefreshingLabel(CharSequence label);
    }

    void setMode(Mode mode);

    void setOnRefreshListener(OnRefreshListener<T> listener);

    void setOnRefreshListener(OnRefreshListener2<T> listener);

    /** Ends the refresh a pull started, so the next pull can start another. */
    void onRefreshComplete();

    T getRefreshableView();

    LoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd);
}
