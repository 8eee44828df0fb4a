package com.normerix.pregnant.ui;

import android.content.Context;

public final class BaiBaoCategoryAdapter_
    extends BaiBaoCategoryAdapter
{

    private Context context_;

    private BaiBaoCategoryAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static BaiBaoCategoryAdapter_ getInstance_(Context context) {
        return new BaiBaoCategoryAdapter_(context);
    }

    private void init_() {
        context = context_;
        initAdapter();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
