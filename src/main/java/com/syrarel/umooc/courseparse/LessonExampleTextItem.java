/*
 * Text lesson item that passes type code 3 to LessonSectionItem and holds one text string.
 */
package com.syrarel.umooc.courseparse;

public class LessonExampleTextItem extends LessonSectionItem {

	private String mText;

	public LessonExampleTextItem() {
		super(3);
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		this.mText = text;
	}
}
