/*
 * Serializable in-memory model of one course: its lessons keyed by integer id, plus notes and
 * bookmarks keyed by strings. The notes and bookmarks maps are created on their first put. Until
 * then, getNotes and getBookMarks return null, while the size and lookup methods treat the missing
 * map as empty.
 */
package com.syrarel.umooc.record.model;

import com.syrarel.umooc.courseparse.StoreCourseBookmark;
import com.syrarel.umooc.courseparse.StoreCourseNote;

import java.io.Serializable;
import java.util.HashMap;

public class Course implements Serializable {

	private static final long serialVersionUID = 1L;
	private int courseID;

	/**
	 * Created lazily by getLessons, so callers that go through the getter always get a non-null
	 * map.
	 */
	private HashMap<Integer, Lesson> lessons;

	private HashMap<String, StoreCourseNote> notes;
	private HashMap<String, StoreCourseBookmark> marks;

	/**
	 * Joins three integers with semicolons, for example 2, 5 and 7 become "2;5;7".
	 */
	public static final String NOTE_BOOKMARK_FOTMART = "%d;%d;%d";

	public int getCourseID() {
		return courseID;
	}

	public void setCourseID(int courseID) {
		this.courseID = courseID;
	}

	public HashMap<Integer, Lesson> getLessons() {
		if (lessons == null) {
			lessons = new HashMap<Integer, Lesson>();
		}
		return lessons;
	}

	public void setLessons(HashMap<Integer, Lesson> lessons) {
		this.lessons = lessons;
	}

	/**
	 * 添加笔记
	 * 
	 * @param lessonSectionPageId
	 * @param note
	 */
	public void putNote(String lessonSectionPageId, StoreCourseNote note) {
		// Creating the map on first use keeps a course with no notes at a null map.
		if (notes == null) {
			notes = new HashMap<String, StoreCourseNote>();
		}
		notes.put(lessonSectionPageId, note);
	}

	/**
	 * 获取笔记Map
	 * 
	 * @return
	 */
	public HashMap<String, StoreCourseNote> getNotes() {
		// Returns null if putNote has never been called, unlike getLessons.
		return notes;
	}

	/**
	 * 获取笔记数目
	 * 
	 * @return
	 */
	public int noteSize() {
		return notes == null ? 0 : notes.size();
	}

	/**
	 * 获取相应笔记
	 * 
	 * @param format
	 * @return
	 */
	public StoreCourseNote getNote(String format) {
		// Returns null both when no note map exists and when the key is absent.
		if (notes != null && notes.containsKey(format)) {
			return notes.get(format);
		}
		return null;
	}

	/**
	 * 移除相应笔记
	 * 
	 * @param format
	 */
	public void removeNote(String format) {
		if (notes != null && notes.containsKey(format)) {
			notes.remove(format);
		}
	}

	/**
	 * 添加书签
	 * 
	 * @param lessonSectionPageId
	 * @param bookMark
	 */
	public void putMark(String lessonSectionPageId, StoreCourseBookmark bookMark) {
		// Same lazy creation as for notes, so a course without bookmarks keeps marks null.
		if (marks == null) {
			marks = new HashMap<String, StoreCourseBookmark>();
		}
		marks.put(lessonSectionPageId, bookMark);
	}

	/**
	 * 获取所有书签
	 * 
	 * @return
	 */
	public HashMap<String, StoreCourseBookmark> getBookMarks() {
		// Returns null until the first putMark.
		return marks;
	}

	/**
	 * 获取书签数目
	 * 
	 * @return
	 */
	public int bookMarkSize() {
		return marks == null ? 0 : marks.size();
	}

	/**
	 * 获取相应书签
	 * 
	 * @param format
	 * @return
	 */
	public StoreCourseBookmark getMark(String format) {
		if (marks != null && marks.containsKey(format)) {
			return marks.get(format);
		}
		return null;
	}

	/**
	 * 移除相应书签
	 * 
	 * @param format
	 */
	public void removeMark(String format) {
		if (marks != null && marks.containsKey(format)) {
			marks.remove(format);
		}
	}
}
