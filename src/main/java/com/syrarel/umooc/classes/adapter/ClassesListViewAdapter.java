/*
 * Adapter whose data is read from the owning ClassesListView's mClassess field each time getCount
 * runs. The type field picks one of two row kinds. CLASS_TYPE rows are ClassListItemView. Any
 * other type gives ClassSelectPopItemView rows that also show a checked state and a last-row flag.
 * getCount also flags the first class of each year to show its year, as the select adapter does.
 */
package com.syrarel.umooc.classes.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.syrarel.table.Classes;
import com.syrarel.umooc.classes.view.ClassListItemView;
import com.syrarel.umooc.classes.view.ClassSelectPopItemView;
import com.syrarel.umooc.classes.view.ClassesListView;

import java.util.ArrayList;

public class ClassesListViewAdapter extends BaseAdapter {

	private ClassesListView mClassesListView;
	private ArrayList<Classes> classList = new ArrayList<Classes>();
	/**
	 * Decides which row view getView builds and which class a recycled view is cast to.
	 */
	public void setType(int type) {
		this.type = type;
	}

	private int type;

	private int currentClassId;

	/**
	 * The class whose row is drawn as checked in the non-CLASS_TYPE rows; it starts at 0 until
	 * set.
	 */
	public void setCurrentClass(int classId) {
		currentClassId = classId;
	}

	public ClassesListViewAdapter(ClassesListView classesListView) {
		mClassesListView = classesListView;
	}

	@Override
	public int getCount() {
		// When the list view's collection is null, the previous list, which is empty at first, is
		// kept, so the count becomes 0 or stays as before.
		if (mClassesListView.mClassess != null) {
			classList = mClassesListView.mClassess;
			ArrayList<String> years = new ArrayList<String>();
			for (Classes v : classList) {
				if (!years.contains(v.getYear())) {
					v.setShowYear(true);
					years.add(v.getYear());
				}

			}
		}

		return classList.size();

	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the Classes record.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View returnView;
		if (type == ClassesListView.CLASS_TYPE) {
			ClassListItemView item;

			if (convertView == null) {
				item = new ClassListItemView(mClassesListView.mContext);
				convertView = item;

			} else {
				item = (ClassListItemView) convertView;
				convertView = item;

			}
			Classes classes = classList.get(position);

			item.setClasses(classes);
			returnView = convertView;

		} else {
			ClassSelectPopItemView item;

			if (convertView == null) {
				item = new ClassSelectPopItemView(mClassesListView.mContext);
				convertView = item;

			} else {
				item = (ClassSelectPopItemView) convertView;
				convertView = item;

			}
			Classes classes = classList.get(position);

			item.setClasses(classes);

			// The row is checked only when its class ID equals currentClassId.
			item.checked(classes.getClassID() == currentClassId);

			// Flags the final row; with 5 classes, only position 4 gets true.
			item.isLast(position == classList.size() - 1);
			convertView = item;
			returnView = convertView;
		}

		return returnView;
	}
}
