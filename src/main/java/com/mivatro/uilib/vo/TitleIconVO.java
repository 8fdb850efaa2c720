package com.mivatro.uilib.vo;

/** Title of an entry bound to apps_item_view (titleIconVO). */
public class TitleIconVO {
    public String title;
}
