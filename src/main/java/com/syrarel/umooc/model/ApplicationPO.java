package com.syrarel.umooc.model;

/** An entry of /smallApp/accessList. */
public class ApplicationPO {
    private int id;
    private String title;
    private String icon;
    private String url;
}
