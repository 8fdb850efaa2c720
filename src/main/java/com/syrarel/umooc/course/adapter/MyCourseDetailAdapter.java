/*
 * Binds a course's lessons to LessonListItemView rows. Each row gets its lesson, the course, and
 * the two public maps for progress and plans.
 */
package com.syrarel.umooc.course.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syrarel.umooctea.vote.ui.adapter.YBaseAdapter;
import com.syrarel.umooc.course.activity.MyCourseDetailActivity;
import com.syrarel.umooc.course.views.LessonListItemView;
import com.syrarel.umooc.courseparse.Lesson;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.model.plan.UnitPlan;
import com.syrarel.umooc.record.model.LearnProgress;

import java.util.HashMap;
import java.util.List;

public class MyCourseDetailAdapter extends YBaseAdapter<Lesson>{
	private StoreCourse mStoreCourse;
	/**
	 * Public and never set in this class; rows receive whatever maps have been assigned, which are
	 * null until then.
	 */
	public HashMap<Integer, UnitPlan> mPlanned;
    public HashMap<Integer, LearnProgress> mLessonProgress;
	public MyCourseDetailAdapter(Context context, List<Lesson> list) {
		super(context, list);
		// The context must be a MyCourseDetailActivity, because the course is taken from it by a
		// cast when the adapter is built.
		mStoreCourse = ((MyCourseDetailActivity) context).storeCourse();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LessonListItemView holder;
		if (convertView == null) {
			// The position is passed only when a row is first created; a recycled row keeps its
			// view instance and is rebound through setLesson.
			holder = new LessonListItemView(mContext, position);
		} else {
			holder = (LessonListItemView) convertView;
		}
		Lesson l = mList.get(position);
		holder.setLesson(l, mLessonProgress, mStoreCourse, mPlanned);
		return holder;
	}
}
