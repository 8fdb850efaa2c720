/*
 * Text lesson item that passes type code 4 to LessonSectionItem and holds one text string.
 */
package com.syrarel.umooc.courseparse;

public class LessonDidYouKnowTextItem extends LessonSectionItem {

	private String mText;

	public LessonDidYouKnowTextItem() {
		super(4);
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		this.mText = text;
	}
}
