/*
 * Lesson item with type code 12 that holds an HTML page URL, stored as given.
 */
package com.syrarel.umooc.courseparse;

public class LessonHtmlItem extends LessonSectionItem {

	private String htmlUrl;

	public LessonHtmlItem() {
		super(12);
	}

	public String getHtmlUrl() {
		return htmlUrl;
	}

	public void setHtmlUrl(String htmlUrl) {
		this.htmlUrl = htmlUrl;
	}
}
