/*
 * Adapter that shows each item through a MyBaseHolder. Subclasses supply the holders. getView
 * either reuses the holder stored on a recycled row or makes a new one, then refreshes it with the
 * item.
 */
package com.syrarel.umooc.widget.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/** A list adapter over a list of items whose rows are built and filled by MyBaseHolders. */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
    private final ArrayList<T> mData;

    public MyBaseAdapter(ArrayList<T> mData) {
        this.mData = mData;
    }

    public abstract MyBaseHolder<T> getHolder();

    @Override
    public int getCount() {
        // A null list is shown as empty.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row carries its holder as a tag, set in MyBaseHolder's constructor, so no new
        // row is built for it.
        MyBaseHolder<T> holder = convertView == null ? getHolder() : (MyBaseHolder<T>) convertView.getTag();
        holder.refreshView(getItem(position));
        return holder.rootView;
    }
}
