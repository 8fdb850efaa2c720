package com.syrarel.umooc.view.practice;

/**
 * One option row of a choice question: its HTML text and an optional media link.
 */
public class PracticeBean {

  private String title;
  private String link;

  public PracticeBean(String title, String link) {
    this.title = title;
    this.link = link;
  }

  public String getTitle() {
    return title;
  }

  public String getLink() {
    return link;
  }
}
