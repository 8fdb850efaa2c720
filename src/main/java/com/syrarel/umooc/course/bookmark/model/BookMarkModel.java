/*
 * Row object for xUtils' DbUtils: each field becomes a column of the bookmark table. The lessonId,
 * sectionId and pageId triple locates the bookmarked page inside course courseId.
 */
package com.syrarel.umooc.course.bookmark.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

/**
 * A bookmarked page (xUtils row); sync 0 marks one not yet sent to the server.
 */
@Table(name = "c_bookmark_model_tab")
public class BookMarkModel {

	/**
	 * The table's key column. It has no getter or setter here, so it is filled through the
	 * database library's reflection.
	 */
	@Id(column = "id")
	private int id;
	private int courseId;
	private int lessonId;
	private int sectionId;
	private int pageId;
	private int sync;
	private Date date;

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public int getLessonId() {
		return lessonId;
	}

	public void setLessonId(int lessonId) {
		this.lessonId = lessonId;
	}

	public int getSectionId() {
		return sectionId;
	}

	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}

	public int getPageId() {
		return pageId;
	}

	public void setPageId(int pageId) {
		this.pageId = pageId;
	}

	public void setSync(int sync) {
		this.sync = sync;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
