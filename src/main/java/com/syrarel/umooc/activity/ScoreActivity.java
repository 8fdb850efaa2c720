/*
 * Shows a course's cover, title and score line. The course is found by comparing the passed cover
 * URL with the cover of each of the user's stored courses, and the first equal one wins. With no
 * match or no URL, the title keeps its layout text, an empty LearnProgress is used with 0
 * sections, and the pass mark shown is 60.
 */
package com.syrarel.umooc.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.record.dao.StudyRecordDao;
import com.syrarel.umooc.record.model.LearnProgress;
import com.syrarel.umooc.util.TimeUtil;
import com.syrarel.umooc.view.GenericHeaderView;

/**
 * Score of a course. Only the cover URL ("img_url") is passed, so the course is the one of my
 * courses with that cover: its average section score, pass mark and study time are shown.
 */
public class ScoreActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score);
		GenericHeaderView headerView = (GenericHeaderView) findViewById(R.id.generic_header_view);
		headerView.setTitle(R.string.course_menu_score_title);
		headerView.showBackButton();
		String imgUrl = getIntent().getStringExtra("img_url");
		Glide.with(this).load(imgUrl).placeholder(R.drawable.default_cover).into((ImageView) findViewById(R.id.course_cover_imageview));

		StoreCourse course = null;
		if (ManagerFactory.managerFactory().courseManager().getMyStoreCourses() != null) {
			for (StoreCourse c : ManagerFactory.managerFactory().courseManager().getMyStoreCourses()) {
				if (imgUrl != null && imgUrl.equals(c.getCover())) {
					course = c;
					break;
				}
			}
		}
		LearnProgress progress = null;
		if (course != null) {
			((TextView) findViewById(R.id.course_title_textview)).setText(course.getTitle());
			progress = StudyRecordDao.getInstance(this).getUCoursesProgress().get(Integer.valueOf(course.getId()));
		}
		// With no course, or a course that has no stored progress, a fresh LearnProgress is still
		// made, so calc and the getters below always have an object.
		if (progress == null) {
			progress = new LearnProgress();
		}
		// calc gets the section count before getScore and getStudyTime are read.
		progress.calc(course == null ? 0 : course.getSectionSize());
		((TextView) findViewById(R.id.score_textview)).setText(getString(R.string.score_format,
				progress.getScore(), course == null ? 60 : course.getScoreLine(), TimeUtil.secondToString(progress.getStudyTime())));
	}
}
