package com.normerix.pregnant.ui;

import android.content.Context;

/**
 * Builds a NewsIIAdapter bound to a context and runs initAdapter once at construction.
 */
public final class NewsIIAdapter_ extends NewsIIAdapter {

    private Context context_;

    private NewsIIAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static NewsIIAdapter_ getInstance_(Context context) {
        return new NewsIIAdapter_(context);
    }

    private void init_() {
        context = context_;
        initAdapter();
    }

    /**
     * Swaps the context and runs initAdapter again.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
