/*
 * A section item typed as think-text by its constructor. It holds a text and an answer, both set
 * only through setters here.
 */
package com.syrarel.umooc.courseparse;

public class LessonThinkTextItem extends LessonSectionItem {

	private String mText;
	private String mAnswer;

	public LessonThinkTextItem() {
		super(LESSON_SECTION_ITEM_TYPE_THINK_TEXT);
	}

	public void setText(String text) {
		mText = text;
	}

	public void setAnswer(String answer) {
		mAnswer = answer;
	}
}
