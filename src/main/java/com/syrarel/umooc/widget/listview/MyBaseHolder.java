package com.syrarel.umooc.widget.listview;

import android.view.View;

/**
 * Holds one row of a MyBaseAdapter: initView builds the row once, refreshView fills it with an
 * item. The row carries its holder as tag so recycled rows find it again.
 */
public abstract class MyBaseHolder<T> {
    final View rootView;

    public MyBaseHolder() {
        rootView = initView();
        rootView.setTag(this);
    }

    public abstract View initView();

    public abstract void refreshView(T data);
}
