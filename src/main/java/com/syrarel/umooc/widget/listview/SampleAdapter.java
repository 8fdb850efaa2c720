/*
 * Feeds a list of strings to MyBaseAdapter by returning a new SampleHolder on every getHolder
 * call.
 */
package com.syrarel.umooc.widget.listview;

import java.util.ArrayList;

class SampleAdapter extends MyBaseAdapter<String> {
    public SampleAdapter(ArrayList<String> mData) {
        super(mData);
    }

    @Override
    public MyBaseHolder<String> getHolder() {
        MyBaseHolder<String> holder = new SampleHolder();
        return holder;
    }
}
