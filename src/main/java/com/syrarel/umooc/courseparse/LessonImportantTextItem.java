/*
 * Text lesson item that passes type code 6 to LessonSectionItem and holds one text string.
 */
package com.syrarel.umooc.courseparse;

public class LessonImportantTextItem extends LessonSectionItem {

	private String mText;

	public LessonImportantTextItem() {
		super(6);
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		this.mText = text;
	}
}
