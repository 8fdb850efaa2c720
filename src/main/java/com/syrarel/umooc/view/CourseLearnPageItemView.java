package com.syrarel.umooc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.syrarel.umooc.courseparse.Lesson;
import com.syrarel.umooc.courseparse.LessonSectionItem;

/**
 * Base of the learning page's item views: holds the lesson and the item shown, and lets the
 * subclass build its views in onSectionItemLayout once both are set.
 */
public abstract class CourseLearnPageItemView extends LinearLayout {

	protected Context mContext;
	protected Lesson mLesson;
	private LessonSectionItem mLessonSectionItem;

	public CourseLearnPageItemView(Context context) {
		super(context);
		mContext = context;
	}

	public CourseLearnPageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public void setLessonSectionItem(Lesson lesson, LessonSectionItem item) {
		mLesson = lesson;
		mLessonSectionItem = item;
		onSectionItemLayout();
	}

	public LessonSectionItem getLessonSectionItem() {
		return mLessonSectionItem;
	}

	protected abstract void onSectionItemLayout();

	/**
	 * Called when the page is left; subclasses release what they hold.
	 */
	public void handleDestroy() {
	}
}
