package com.normerix.pregnant.ui;

import android.content.Context;

/**
 * getInstance_ always builds a new instance. rebind swaps the context and reruns initAdapter.
 */
public final class PersonalInfoCollectionAdapter_
    extends PersonalInfoCollectionAdapter
{

    private Context context_;

    private PersonalInfoCollectionAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static PersonalInfoCollectionAdapter_ getInstance_(Context context) {
        return new PersonalInfoCollectionAdapter_(context);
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
