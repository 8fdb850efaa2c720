/*
 * Holds the text of a remember section item created with the value 5. Unlike LessonNoteTextItem,
 * getText here returns null when no text was set.
 */
package com.syrarel.umooc.courseparse;

public class LessonRememberTextItem extends LessonSectionItem {
    private String mText;

    public LessonRememberTextItem() {
        super(5);
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }
}
