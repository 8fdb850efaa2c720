/*
 * Binds a lesson's downloaded pages to LessonClearListItemView rows. Each row gets the same Lesson
 * together with its own LessonSection.
 */
package com.syrarel.umooc.course.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syrarel.umooctea.vote.ui.adapter.YBaseAdapter;
import com.syrarel.umooc.course.views.LessonClearListItemView;
import com.syrarel.umooc.courseparse.Lesson;
import com.syrarel.umooc.courseparse.LessonSection;

import java.util.List;

/**
 * 每课的清除adapter
 *
 */
public class LessonsClearAdapter extends YBaseAdapter<LessonSection> {
    private Lesson mLesson;

    public LessonsClearAdapter(Context context, List<LessonSection> list, Lesson lesson) {
        super(context, list);
        this.mLesson = lesson;
    }

    /**
     * Swaps in a new list reference and redraws; LessonsClearActivity passes its own downloaded
     * list each time.
     */
    public void dataSetChanged(List<LessonSection> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LessonClearListItemView holder;
        if (convertView == null) {
            // The row view itself serves as the holder, so a recycled convertView must be a
            // LessonClearListItemView.
            holder = new LessonClearListItemView(mContext);
        } else {
            holder = (LessonClearListItemView) convertView;
        }
        LessonSection section = mList.get(position);
        holder.setLesson(mLesson, section, mContext);
        return holder;
    }
}
