/*
 * Holds one text string for a section item created with the value 16, with only a getter and a
 * setter.
 */
package com.syrarel.umooc.courseparse;

public class LessonLEIPlainTextItem extends LessonSectionItem {
    private String mText;

    public LessonLEIPlainTextItem() {
        super(16);
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }
}
