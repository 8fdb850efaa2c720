package com.syrarel.umooc.record.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Serializable lesson of the study-record tree: its sections by ID.
 */
public class Lesson implements Serializable {

	private static final long serialVersionUID = 1L;

	private HashMap<Integer, Section> mSections;

	/**
	 * Created on first access, so this never returns null.
	 */
	public HashMap<Integer, Section> getSections() {
		if (mSections == null) {
			mSections = new HashMap<Integer, Section>();
		}
		return mSections;
	}
}
