/*
 * Holds a note text item created with the value 0. getText returns an empty string instead of null
 * when no text was set.
 */
package com.syrarel.umooc.courseparse;

public class LessonNoteTextItem extends LessonSectionItem {
    private String mText;

    public LessonNoteTextItem() {
        super(0);
    }

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText == null ? "" : mText;
    }
}
