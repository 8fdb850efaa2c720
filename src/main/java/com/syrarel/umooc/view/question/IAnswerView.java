/*
 * Declares what an answer view for a practice question must accept: a callback, its parent
 * practice view, a question index, the course and question data, and check and show flags. It also
 * requires createViews and commit.
 */
package com.syrarel.umooc.view.question;

import com.syrarel.umooc.courseparse.LessonLEIPracticeQuestion;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.view.CourseLearnPageLEIPracticeItemContentView;

public interface IAnswerView {
	public void setCallback(CourseLearnPageLEIPracticeItemContentView.CourseLearnPageLEIPracticeItemContentViewCallback callback);
	public void setPracticeView(CourseLearnPageLEIPracticeItemContentView view);
	public void setQuestionIndex(int questionIndex);
	public void createViews();
	public void setStoreCourse(StoreCourse storeCourse);
	public void setLessonLEIPracticeQuestion(LessonLEIPracticeQuestion question);
	public void setCheckAnswer(boolean checkAnswer);
	public void setShowAnswer(boolean showAnswer);
	public void commit();
}
