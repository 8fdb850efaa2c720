/*
 * A note tied to a lesson, section and page, with start and length values, a date and text.
 * xUtils' @Table annotation maps it to the c_note_tab table. Integer wrappers are used, so lesson
 * and section stay null until set, while page, start and length start at 0.
 */
package com.syrarel.umooc.courseparse;

import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.Date;

@Table(name = "c_note_tab")
public class StoreCourseNote implements Serializable {

	private static final long serialVersionUID = 1L;
	private Integer mLesson;
	private Integer mSection;
	private Integer mPage = 0;
	private Integer mStart = 0;
	private Integer mLength = 0;
	/**
	 * No default, so the date is null until setDate is called.
	 */
	private Date mDate ;
	private String mText = "";
	
	/**
	 * Getters return the wrapper, which may be null; unboxing a null lesson or section into an int
	 * throws NullPointerException.
	 */
	public Integer getLesson() {
		return mLesson;
	}
	
	public void setLesson(Integer lesson) {
		mLesson = lesson;
	}
	
	public Integer getPage() {
		return mPage;
	}
	
	public void setPage(Integer page) {
		mPage = page;
	}
	
	public Integer getStart() {
		return mStart;
	}
	
	public void setStart(Integer start) {
		mStart = start;
	}
	
	public Integer getLength() {
		return mLength;
	}
	
	public void setLength(Integer length) {
		mLength = length;
	}

	public String getText() {
		return mText;
	}
	
	public void setText(String text) {
		mText = text;
	}
	public Integer getSection() {
		return mSection;
	}

	public void setSection(Integer section) {
		mSection = section;
	}

	public Date getDate() {
		return mDate;
	}

	public void setDate(Date date) {
		this.mDate = date;
	}

}
