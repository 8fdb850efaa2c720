/*
 * Binds one lesson row in a course's lesson list: title, study status, score, a progress indicator
 * and, for planned lessons, a lock icon or a plan-date label. The constructor captures the default
 * colours and background of the status and end-date labels. setLesson restores them, through
 * unLock, each time the row is bound to another lesson. Study state comes from the per-lesson
 * progress map and plan state from the per-lesson plan map, both keyed by lesson ID.
 */
package com.syrarel.umooc.course.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrarel.dongcai.R;
import com.syrarel.umooc.courseparse.Lesson;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.model.plan.UnitPlan;
import com.syrarel.umooc.record.model.LearnProgress;
import com.syrarel.umooc.util.DateUtil;
import com.syrarel.umooc.util.TimeUtil;
import com.syrarel.umooc.util.ViewUtil;
import com.syrarel.umooc.widget.AnimationProgressView;

import java.util.HashMap;

public class LessonListItemView extends LinearLayout {

	private TextView lessTitle;
	private ImageView progress;
	private TextView sumStytime;
	private TextView score;
	private TextView lesson_enddate;
	private Lesson lesson;
	private Context mContext;
	private LearnProgress learnProgress;
	private ImageView mLockImage;
	private AnimationProgressView animationProgressView;
	private StoreCourse mStoreCourse;
	private int lessonUnit = 0;
	private ColorStateList mDefaultStatusColors;
	private ColorStateList mDefaultEnddateColors;
	private Drawable mDefaultEnddateBackground;

	public LessonListItemView(Context context, int lessonUnit) {
		super(context);
		mContext = context;
		ViewUtil.inflate(context, this, R.layout.activity_my_course_detail_item);
		lessTitle = (TextView) findViewById(R.id.lesson_title);
		progress = (ImageView) findViewById(R.id.progress_imageview);
		sumStytime = (TextView) findViewById(R.id.sum_stytime);
		score = (TextView) findViewById(R.id.score_textview);
		lesson_enddate = (TextView) findViewById(R.id.lesson_enddate);
		mLockImage = (ImageView) findViewById(R.id.lock_image);
		animationProgressView = (AnimationProgressView) findViewById(R.id.progressbar_view_progress);
		this.lessonUnit = lessonUnit;
		// Default styling is read from the inflated layout before any binding changes it;
		// setLesson and unLock restore from these values.
		mDefaultStatusColors = sumStytime.getTextColors();
		mDefaultEnddateColors = lesson_enddate.getTextColors();
		mDefaultEnddateBackground = lesson_enddate.getBackground();
	}

	public void setLesson(Lesson lesson,
			HashMap<Integer, LearnProgress> mLessonProgress,
			StoreCourse storeCourse,
			HashMap<Integer, UnitPlan> mPlanned) {
		mStoreCourse = storeCourse;
		// Clears the lock icon, date text and end-date styling left over from a previous lesson
		// before this one is applied.
		unLock();
		sumStytime.setTextColor(mDefaultStatusColors);

		this.lesson = lesson;
		lessTitle.setText(this.lesson.getTitle());
		// A missing map and a missing entry both mean no progress, which leads to the not-started
		// branch.
		if (mLessonProgress != null
				&& mLessonProgress.containsKey(Integer.valueOf(lesson.getId()))) {
			learnProgress = mLessonProgress.get(Integer.valueOf(lesson.getId()));
		} else {
			learnProgress = null;
		}
		// A progress entry with zero study time also counts as not started.
		if (learnProgress != null && learnProgress.getStudyTime() > 0) {
			score.setVisibility(View.VISIBLE);
			String studyTime = TimeUtil.secondToString(learnProgress.getStudyTime());
			String.format("%d%%", learnProgress.getProgress());

			// The score is capped at 100 before formatting, so a stored 120 is shown as 100.
			score.setText(String.format(getResources().getString(R.string.minute_format), learnProgress.getScore() > 100 ? 100:learnProgress.getScore()));
			sumStytime.setText(getResources().getString(R.string.time)+ studyTime);
			// At 100 or above, the animated bar is replaced by the static progress image and a
			// finished label in a fixed colour. Below 100, the bar shows the value and the label
			// reads ongoing.
			if (learnProgress.getProgress() >= 100) {
				animationProgressView.setVisibility(View.GONE);
				sumStytime.setVisibility(View.VISIBLE);
				sumStytime.setText(R.string.course_learn_status_finished);
				sumStytime.setTextColor(Color.parseColor("#90cd85"));
				progress.setVisibility(View.VISIBLE);
				progress.setBackgroundResource(R.drawable.selected);
			} else {
				animationProgressView.setVisibility(View.VISIBLE);
				animationProgressView.setProgress(learnProgress.getProgress());
				progress.setVisibility(View.GONE);
				sumStytime.setVisibility(View.VISIBLE);
				sumStytime.setText(R.string.course_learn_status_ongoing);
			}
		} else {
			score.setVisibility(View.GONE);
			animationProgressView.setVisibility(View.VISIBLE);
			animationProgressView.setProgress(0);
			progress.setVisibility(View.GONE);
			sumStytime.setVisibility(View.VISIBLE);
			sumStytime.setText(R.string.course_learn_status_unstart);
		}

		// Plan labels apply only when the plan is not normal. A locked plan shows only the lock
		// icon. For a planned lesson, the label shows the start date, the end date or an expired
		// notice, depending on whether newPlanDate reports isBefore, isIn or isAfter.
		if (mPlanned != null && mPlanned.containsKey(Integer.valueOf(lesson.getId()))) {
			UnitPlan lessonPlan = mPlanned.get(Integer.valueOf(lesson.getId()));
			if (!lessonPlan.isNormal()) {
				if (lessonPlan.isLocked()) {
					lock();
				} else if (lessonPlan.isPlanned()) {
					if (lessonPlan.newPlanDate().isBefore()) {
						lesson_enddate.setText(DateUtil
								.formatDate(lessonPlan.newPlanDate().startDate)
								+ getResources().getString(
										R.string.start));
					} else if (lessonPlan.newPlanDate().isIn()) {
						lesson_enddate.setText(DateUtil
								.formatDate(lessonPlan.newPlanDate().endDate)
								+ getResources().getString(
										R.string.finish));
					} else if (lessonPlan.newPlanDate().isAfter()) {
						lesson_enddate
								.setText(R.string.course_learn_status_expired);
						// These colours are reset by unLock() when this view is bound again.
						lesson_enddate.setTextColor(Color.WHITE);
						lesson_enddate.setBackgroundColor(Color.BLACK);
					}
				}
			}
		}

	}

	/**
	 * Only shows the lock icon; unLock also resets the date label.
	 */
	public void lock() {
		mLockImage.setVisibility(View.VISIBLE);
	}

	public void unLock() {
		mLockImage.setVisibility(View.GONE);
		lesson_enddate.setText("");
		lesson_enddate.setTextColor(mDefaultEnddateColors);
		lesson_enddate.setBackgroundDrawable(mDefaultEnddateBackground);
	}

}
