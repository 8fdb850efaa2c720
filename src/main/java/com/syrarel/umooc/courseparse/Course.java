package com.syrarel.umooc.courseparse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Parsed course of a StoreCourse: its lessons and glossary. clone() is shallow, so a clone keeps
 * the old lesson list after setLessons replaces it.
 */
public class Course implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	private String mId;
	private String mTitle;
	private ArrayList<Lesson> mLessons;
	private ArrayList<Glossary> mGlossaries;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getTitle() {
		return mTitle;
	}

	public ArrayList<Lesson> getLessons() {
		return mLessons;
	}

	public void setLessons(ArrayList<Lesson> lessons) {
		mLessons = lessons;
	}

	/**
	 * Linear search by lesson id, like Lesson.getSection. Returns null when there is no match.
	 */
	public Lesson getLesson(int id) {
		if (mLessons != null) {
			for (Lesson lesson : mLessons) {
				if (String.valueOf(id).equals(lesson.getId())) {
					return lesson;
				}
			}
		}
		return null;
	}

	public ArrayList<Glossary> getGlossaries() {
		return mGlossaries;
	}

	public void setGlossaries(ArrayList<Glossary> glossaries) {
		mGlossaries = glossaries;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
