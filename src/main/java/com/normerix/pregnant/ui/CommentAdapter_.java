package com.normerix.pregnant.ui;

import android.content.Context;

public final class CommentAdapter_
    extends CommentAdapter
{


    private Context context_;

    private CommentAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static CommentAdapter_ getInstance_(Context context) {
        return new CommentAdapter_(context);
    }

    /**
     * Sets the inherited context before initAdapter runs; rebind repeats both steps with a new
     * context.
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
