package com.normerix.pregnant.ui;

import android.content.Context;

@SuppressWarnings("all")
public final class BaiBaoMainAdapter_
    extends BaiBaoMainAdapter
{

    private Context context_;

    private BaiBaoMainAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static BaiBaoMainAdapter_ getInstance_(Context context) {
        return new BaiBaoMainAdapter_(context);
    }

    /**
     * context must be set before initAdapter runs so that initAdapter sees it.
     */
    private void init_() {
        context = context_;
        initAdapter();
    }

    /**
     * Replaces the context and reruns initAdapter with it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
