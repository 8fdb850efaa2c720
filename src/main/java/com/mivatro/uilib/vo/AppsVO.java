package com.mivatro.uilib.vo;

/** An app entry of AppsView: icon from a URL or a drawable, and the page it opens. */
public class AppsVO extends TitleIconVO {
    public String icon;
    public int iconResId;
    public String url;
}
