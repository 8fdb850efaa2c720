/*
 * A section item whose constructor fixes its type to the plain-text constant. It holds a text and
 * a list of strings.
 */
package com.syrarel.umooc.courseparse;

import java.util.ArrayList;

public class LessonPlainTextItem extends LessonSectionItem {

	private String mText;
	private ArrayList<String> mList;

	public LessonPlainTextItem() {
		super(LESSON_SECTION_ITEM_TYPE_PLAIN_TEXT);
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		mText = text;
	}

	public void setList(ArrayList<String> list) {
		mList = list;
	}
}
