package com.syrarel.umooc.model;

import java.io.Serializable;

/**
 * One option of a Question: its text, 1-based index and an image or audio link.
 */
public class QuestionItem implements Serializable {

    private String itemText;
    private int index;
    private String link;

    public QuestionItem() {
    }

    public QuestionItem(String itemText, int index) {
        this.itemText = itemText;
        this.index = index;
    }

    public String getItemText() {
        return itemText;
    }

    public String getLink() {
        return link;
    }

    public void setItemText(String itemText) {
        this.itemText = itemText;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
