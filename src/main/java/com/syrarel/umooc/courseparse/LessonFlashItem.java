/*
 * Lesson item with type code 13 that holds a flash URL, stored as given without escaping.
 */
package com.syrarel.umooc.courseparse;

public class LessonFlashItem extends LessonSectionItem {

	private String flashUrl;

	public LessonFlashItem() {
		super(13);
	}

	public String getFlashUrl() {
		return flashUrl;
	}

	public void setFlashUrl(String flashUrl) {
		this.flashUrl = flashUrl;
	}
}
