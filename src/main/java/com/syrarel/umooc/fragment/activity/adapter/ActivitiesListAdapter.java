package com.syrarel.umooc.fragment.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syrarel.umooc.fragment.activity.widget.ActivitiesListItemView;
import com.syrarel.umooc.fragment.activity.widget.ActivitiesListView;

/**
 * Adapter that reads rows straight from the list view's activitylist field. The list view owns the
 * data and the adapter keeps no copy.
 */
public class ActivitiesListAdapter extends BaseAdapter {

	private Context context;
	private ActivitiesListView listview;
	public ActivitiesListAdapter(ActivitiesListView activitiesListView){
		context = activitiesListView.getContext();
		listview = activitiesListView;
	}
	@Override
	public int getCount() {
		// A null list counts as zero rows, the same as an empty one.
		return (listview.activitylist == null || listview.activitylist.size() == 0)?0:listview.activitylist.size();
	}

	@Override
	public Object getItem(int position) {
		return listview.activitylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActivitiesListItemView activitiesListItemView = null;
		// A recycled row is cast back without a check because this adapter only ever creates
		// ActivitiesListItemView rows.
		if(convertView == null){
			activitiesListItemView = new ActivitiesListItemView(context);
		}else{
			activitiesListItemView = (ActivitiesListItemView) convertView;
		}
		activitiesListItemView.setData(listview.activitylist.get(position));
		return activitiesListItemView;
	}

}
