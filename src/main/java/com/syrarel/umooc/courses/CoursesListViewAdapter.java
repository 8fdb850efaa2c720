/*
 * Feeds the owning CoursesListView's course list straight into the list widget without copying it,
 * so each notifyDataSetChanged shows that field's current contents. A null list counts as empty.
 * Rows are reused when the recycled view is a CoursesListItemView, and each row is rebound to the
 * course at its position.
 */
package com.syrarel.umooc.courses;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syrarel.umooc.courseparse.StoreCourse;

public class CoursesListViewAdapter extends BaseAdapter {

	private CoursesListView mCoursesListView;
	private Context mContext;

	public CoursesListViewAdapter(CoursesListView coursesListView) {
		mCoursesListView = coursesListView;
		mContext = mCoursesListView.mContext;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows are disabled while no course list is loaded.
		if (mCoursesListView.mCourses == null
				|| position > mCoursesListView.mCourses.size()) {
			return false;
		}
		return super.isEnabled(position);
	}

	@Override
	public int getCount() {
		return mCoursesListView.mCourses == null ? 0
				: mCoursesListView.mCourses.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the course object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
        View v = convertView;
        CoursesListItemView view;
        // With no list, the recycled view is returned unchanged, and it may be null.
        if (mCoursesListView.mCourses == null || position > mCoursesListView.mCourses.size()) {
            return v;
        }
        // Reusing the row avoids inflating a layout each time; setStoreCourse then resets all the
        // state it depends on.
        if (v != null && v instanceof CoursesListItemView) {
            view = (CoursesListItemView) v;
        } else {
            view = new CoursesListItemView(mContext);
        }
        StoreCourse course = mCoursesListView.mCourses.get(position);
        view.setStoreCourse(course, position);
        return view;
    }

}
