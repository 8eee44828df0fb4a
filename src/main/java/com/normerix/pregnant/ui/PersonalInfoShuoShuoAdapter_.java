package com.normerix.pregnant.ui;

import android.content.Context;

/**
 * getInstance_ always builds a new instance. rebind swaps the context and reruns initAdapter.
 */
public final class PersonalInfoShuoShuoAdapter_
    extends PersonalInfoShuoShuoAdapter
{

    private Context context_;

    private PersonalInfoShuoShuoAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static PersonalInfoShuoShuoAdapter_ getInstance_(Context context) {
        return new PersonalInfoShuoShuoAdapter_(context);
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
