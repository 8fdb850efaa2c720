/*
 * Lesson item with type code 7 that holds one image URL, escaped on set and reported as its only
 * resource.
 */
package com.syrarel.umooc.courseparse;

import java.util.ArrayList;

public class LessonImageItem extends LessonSectionItem {

	private String mImage;

	public LessonImageItem() {
		super(7);
	}

	public String getImage() {
		return mImage;
	}

	public void setImage(String image) {
		// Each space becomes %20 so the value can be requested as a URL; null stays null.
		if (image != null && image.indexOf(" ") != -1) {
			this.mImage = image.replace(" ", "%20");
		} else {
			this.mImage = image;
		}
	}
	
	@Override
	public ArrayList<String> getResources() {
		ArrayList<String> resources = new ArrayList<String>();
		resources.add(mImage);
		return resources;
	}
}
