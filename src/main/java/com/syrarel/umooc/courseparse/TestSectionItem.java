/*
 * Abstract section item that leaves the item type to each subclass's constructor.
 */
package com.syrarel.umooc.courseparse;

public abstract class TestSectionItem extends LessonSectionItem {

	public TestSectionItem(int type) {
		super(type);
	}
}
