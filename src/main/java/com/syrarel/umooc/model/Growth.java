package com.syrarel.umooc.model;

/** Growth points and level title of a user (/growth/getGrowthByUserId). */
public class Growth {
    private int growth;
    private String title;

    public int getGrowth() {
        return growth;
    }

    public String getTitle() {
        return title;
    }
}
