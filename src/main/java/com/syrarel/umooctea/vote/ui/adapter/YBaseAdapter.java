/*
 * Base list adapter that holds the item list, an inflater and the context, so subclasses only need
 * to implement getView. The count and item lookups treat a null list as empty.
 */
package com.syrarel.umooctea.vote.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class YBaseAdapter<T> extends BaseAdapter {
    protected List<T> mList;
    protected LayoutInflater mInflater;
    protected Context mContext;
    protected Activity mActivity;

    public YBaseAdapter(Context context, List<T> list) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mList = list;
        // The cast throws ClassCastException unless the context is an Activity, so the constructor
        // requires one.
        mActivity = (Activity) mContext;
    }

    /**
     * Swaps the list reference and asks the view to redraw. Passing null leaves the view empty.
     */
    public void setmList(List<T> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an item's id changes when the list is reordered.
        return position;
    }

    @Override
    abstract public View getView(int position, View convertView, ViewGroup parent);
}
