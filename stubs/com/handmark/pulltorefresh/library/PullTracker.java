// Stand-in for the Handmark pull-to-refresh library: the pull handling shared by the list and the
// grid. It watches the touches of an AbsListView: a drag that starts at the top (or bottom) edge and
// goes further than the release distance calls the listener, as the mode allows.
package com.handmark.pulltorefresh.library;

import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.TextView;

class PullTracker<T extends AbsListView> {

    private static final int START = 0, END = 1;

    private final PullToRefreshBase<T> owner;
    private final T view;
    private final TextView label;
    private final CharSequence[][] labels = {
            {"Pull to refresh", "Release to refresh", "Loading..."},
            {"Pull to load more", "Release to load more", "Loading..."}};
    /**
     * Starts DISABLED, so nothing refreshes until setMode is called, whereas the library's default
     * mode is PULL_FROM_START.
     */
    private PullToRefreshBase.Mode mode = PullToRefreshBase.Mode.DISABLED;
    private PullToRefreshBase.OnRefreshListener<T> listener;
    private PullToRefreshBase.OnRefreshListener2<T> listener2;
    private boolean refreshing;
    private float downY;
    private boolean topAtDown, bottomAtDown;

    /** label: the row that shows the texts, or null where the view has none. */
    PullTracker(PullToRefreshBase<T> owner, T view, TextView label) {
        this.owner = owner;
        this.view = view;
        this.label = label;
        showLabel(START, 0);
    }

    void setMode(PullToRefreshBase.Mode mode) {
        this.mode = mode;
        showLabel(START, 0);
    }

    void setListener(PullToRefreshBase.OnRefreshListener<T> listener) {
        this.listener = listener;
        this.listener2 = null;
    }

    void setListener(PullToRefreshBase.OnRefreshListener2<T> listener) {
        this.listener2 = listener;
        this.listener = null;
    }

    void complete() {
        refreshing = false;
        showLabel(START, 0);
    }

    PullToRefreshBase.LoadingLayout labels(final boolean start, final boolean end) {
        return new PullToRefreshBase.LoadingLayout() {
            public void setPullLabel(CharSequence text) {
                set(0, text);
            }

            public void setReleaseLabel(CharSequence text) {
                set(1, text);
            }

            public void setRefreshingLabel(CharSequence text) {
                set(2, text);
            }

            private void set(int state, CharSequence text) {
                if (start) {
                    labels[START][state] = text;
                }
                if (end) {
                    labels[END][state] = text;
                }
                if (!refreshing) {
                    showLabel(START, 0);
                }
            }
        };
    }

    /** Called with every touch event the view gets, before the view handles it. */
    void onTouch(MotionEvent event) {
        // Only watches: the view still scrolls as usual and shows no pulled-out header, whereas
        // the library takes over the drag and slides its loading layout into view.
        if (refreshing || mode == PullToRefreshBase.Mode.DISABLED) {
            return;
        }
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                topAtDown = mode == PullToRefreshBase.Mode.BOTH && atTop();
                bottomAtDown = atBottom();
                break;
            case MotionEvent.ACTION_MOVE:
                if (topAtDown && dy > 0) {
                    showLabel(START, dy >= releaseDistance() ? 1 : 0);
                } else if (bottomAtDown && dy < 0) {
                    showLabel(END, -dy >= releaseDistance() ? 1 : 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (topAtDown && dy >= releaseDistance()) {
                    refresh(START);
                } else if (bottomAtDown && -dy >= releaseDistance()) {
                    refresh(END);
                } else {
                    showLabel(START, 0);
                }
                topAtDown = bottomAtDown = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                topAtDown = bottomAtDown = false;
                showLabel(START, 0);
                break;
        }
    }

    private void refresh(int edge) {
        refreshing = true;
        showLabel(edge, 2);
        if (listener != null) {
            listener.onRefresh(owner);
        } else if (listener2 != null) {
            if (edge == START) {
                listener2.onPullDownToRefresh(owner);
            } else {
                listener2.onPullUpToRefresh(owner);
            }
        }
    }

    /**
     * A fixed 48 dp of finger travel, whereas the library compares its pull distance with the size
     * of its loading layout.
     */
    private float releaseDistance() {
        return 48 * view.getResources().getDisplayMetrics().density;
    }

    private boolean atTop() {
        return view.getChildCount() == 0 || (view.getFirstVisiblePosition() == 0
                && view.getChildAt(0).getTop() >= view.getPaddingTop());
    }

    private boolean atBottom() {
        int last = view.getChildCount() - 1;
        return last < 0 || (view.getLastVisiblePosition() == view.getCount() - 1
                && view.getChildAt(last).getBottom() <= view.getHeight() - view.getPaddingBottom());
    }

    /** Shows the text of one edge in one state (0 pull, 1 release, 2 refreshing); hidden when that edge can't be pulled. */
    private void showLabel(int edge, int state) {
        if (label == null) {
            return;
        }
        // Both edges write to the one top row, whereas the library shows the bottom edge's texts
        // in a footer layout.
        boolean pullable = edge == START ? mode == PullToRefreshBase.Mode.BOTH
                : mode != PullToRefreshBase.Mode.DISABLED;
        label.setText(labels[edge][state]);
        label.setVisibility(pullable ? TextView.VISIBLE : TextView.GONE);
    }
}
