/*
 * Serializable model of one course section: its id, study time, score, completion status and
 * practice flag, plus its pages keyed by integer id.
 */
package com.syrarel.umooc.record.model;

import java.io.Serializable;
import java.util.HashMap;

public class Section implements Serializable {

	private static final long serialVersionUID = 1L;

	private int sectionID, studyTime, sectionScore, completionstatus;

	private HashMap<Integer, Page> mPages;

	private boolean containPractice;

	public Section() {

	}

	/**
	 * Leaves completionstatus at 0, containPractice false and the page map null until getPages is
	 * called.
	 */
	public Section(int sectionID, int studyTime, int sectionScore) {
		this.sectionID = sectionID;
		this.studyTime = studyTime;
		this.sectionScore = sectionScore;
	}

	public boolean isContainPractice() {
		return containPractice;
	}

	public void setContainPractice(boolean containPractice) {
		this.containPractice = containPractice;
	}

	public int getCompletionstatus() {
		return completionstatus;
	}

	public void setCompletionstatus(int completionstatus) {
		this.completionstatus = completionstatus;
	}

	public int getSectionID() {
		return sectionID;
	}

	public void setSectionID(int sectionID) {
		this.sectionID = sectionID;
	}

	public int getStudyTime() {
		return studyTime;
	}

	public void setStudyTime(int studyTime) {
		this.studyTime = studyTime;
	}

	public int getSectionScore() {
		return sectionScore;
	}

	public void setSectionScore(int sectionScore) {
		this.sectionScore = sectionScore;
	}

	/**
	 * Creates the map on first access, so callers always receive a non-null map. Pages added to it
	 * stay on this section.
	 */
	public HashMap<Integer, Page> getPages() {
		if (mPages == null) {
			mPages = new HashMap<Integer, Page>();
		}
		return mPages;
	}

	public void setPages(HashMap<Integer, Page> pages) {
		this.mPages = pages;
	}
}
