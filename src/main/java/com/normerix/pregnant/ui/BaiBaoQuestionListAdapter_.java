package com.normerix.pregnant.ui;

import android.content.Context;

@SuppressWarnings("all")
public final class BaiBaoQuestionListAdapter_
    extends BaiBaoQuestionListAdapter
{

    /**
     * Holds the context that init_ copies into context.
     */
    private Context context_;

    private BaiBaoQuestionListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static BaiBaoQuestionListAdapter_ getInstance_(Context context) {
        return new BaiBaoQuestionListAdapter_(context);
    }

    /**
     * context must be assigned before initAdapter runs so that initAdapter sees it.
     */
    private void init_() {
        context = context_;
        initAdapter();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
