/*
 * Holds the text of a reading section item created with the value 23, with only a getter and a
 * setter.
 */
package com.syrarel.umooc.courseparse;

public class LessonLEIReadingItem extends LessonSectionItem {
    private String mText;

    public LessonLEIReadingItem() {
        super(23);
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }
}
