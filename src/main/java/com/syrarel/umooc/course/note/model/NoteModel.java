/*
 * Row object for xUtils with the same columns as the bookmark row plus the note text. The
 * lessonId, sectionId and pageId triple locates the page within course courseId that the note
 * belongs to.
 */
package com.syrarel.umooc.course.note.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

/**
 * A note on a page (xUtils row); sync 0 marks one not yet sent to the server.
 */
@Table(name = "c_note_model_tab")
public class NoteModel {

	@Id(column = "id")
	private int id;
	private int courseId;
	private int lessonId;
	private int sectionId;
	private int pageId;
	private int sync;
	/**
	 * NoteActivity turns this date into a string through DateUtil and shows it on the note's
	 * second row line.
	 */
	private Date date;
	private String note;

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

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
