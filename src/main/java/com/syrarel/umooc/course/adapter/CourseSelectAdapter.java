/*
 * Adapter for a checklist of store courses. setData supplies the courses and the ids currently
 * chosen. Each row shows a course title, a checked or unchecked icon depending on whether its
 * trimmed id is among the chosen ids, and a divider under every row but the last.
 */
package com.syrarel.umooc.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrarel.dongcai.R;
import com.syrarel.umooc.courseparse.StoreCourse;

import java.util.ArrayList;

public class CourseSelectAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<StoreCourse> mMyStoreCourses;

	/**
	 * Starts empty so that the adapter can exist before setData. After setData it is whatever list
	 * the caller passed, and it must not be null.
	 */
	private ArrayList<String> mCurrCourses;
	
	public CourseSelectAdapter(Context context) {
		mCurrCourses  = new ArrayList<String>();
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<StoreCourse> list, ArrayList<String> currCourses) {
		this.mMyStoreCourses = list;
		this.mCurrCourses = currCourses;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// There are no rows until setData has supplied a course list.
		return null == this.mMyStoreCourses ? 0 : this.mMyStoreCourses.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mMyStoreCourses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			// Rows are inflated once and then reused; the ViewHolder kept in the tag saves
			// repeated findViewById calls.
			convertView = mInflater.inflate(R.layout.class_courselist_item, null);
			viewHolder = new ViewHolder();
			viewHolder.courseName = (TextView) convertView.findViewById(R.id.class_course_name);
			viewHolder.checkView = (ImageView) convertView.findViewById(R.id.check_view);
			viewHolder.line = convertView.findViewById(R.id.line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			
		}

		viewHolder.courseName.setText(mMyStoreCourses.get(position).getTitle());
		
		// The id is trimmed before the lookup, so a course id " c1 " shows as checked when the
		// list holds "c1".
		if (mCurrCourses.contains(mMyStoreCourses.get(position).getId().trim())) {
			viewHolder.checkView.setImageResource(R.drawable.multiple_click);
		}else{
			viewHolder.checkView.setImageResource(R.drawable.multiple_normal);
		}
		// With three courses, position 2 is last and its divider is hidden, while positions 0 and
		// 1 keep theirs.
		boolean isLast = position == mMyStoreCourses.size() - 1;
		viewHolder.line.setVisibility(isLast ? View.GONE : View.VISIBLE);
		
		return convertView;
	}

	class ViewHolder {
		TextView courseName;
		ImageView checkView;
		View line;
	}

}
