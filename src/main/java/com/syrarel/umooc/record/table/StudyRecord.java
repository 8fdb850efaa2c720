/*
 * A row of the study record table for one page. It holds course, lesson, section and page IDs, the
 * page's completion, score and study time, and the section's completion, score and study time. It
 * also holds practice time and three text records. Every field except id has a plain getter and
 * setter. Because the section values sit on each page row, every page of a section carries its own
 * copy of them.
 */
package com.syrarel.umooc.record.table;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * One page's study record in table s_studyrecord_tab (xUtils). Unannotated fields map to columns
 * under their field names, which the DAOs' SQL uses.
 */
@Table(name = "s_studyrecord_tab")
public class StudyRecord {

	/**
	 * Primary key column "id"; the class declares no getter or setter for it.
	 */
	@Id(column = "id")
	private int id;
	/**
	 * Renaming any of these fields renames its column, and the DAO SQL that names that column by
	 * hand then no longer matches it.
	 */
	private int courseID, lessonID, sectionID, pageID, complete, score, sectionComplete, sectionScore, sectionStudyTime, studyTime;
	/**
	 * A long, matching Page.practiceUseTime.
	 */
	private long practiceUseTime;
	/**
	 * Text columns, stored under these field names like the int fields.
	 */
	private String record, answerRecord, videoRecord;

	public int getCourseID() {
		return courseID;
	}

	public void setCourseID(int courseID) {
		this.courseID = courseID;
	}

	public int getLessonID() {
		return lessonID;
	}

	public void setLessonID(int lessonID) {
		this.lessonID = lessonID;
	}

	public int getSectionID() {
		return sectionID;
	}

	public void setSectionID(int sectionID) {
		this.sectionID = sectionID;
	}

	public int getPageID() {
		return pageID;
	}

	public void setPageID(int pageID) {
		this.pageID = pageID;
	}

	public int getComplete() {
		return complete;
	}

	public void setComplete(int complete) {
		this.complete = complete;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getSectionComplete() {
		return sectionComplete;
	}

	public void setSectionComplete(int sectionComplete) {
		this.sectionComplete = sectionComplete;
	}

	public int getSectionScore() {
		return sectionScore;
	}

	public void setSectionScore(int sectionScore) {
		this.sectionScore = sectionScore;
	}

	public int getSectionStudyTime() {
		return sectionStudyTime;
	}

	public void setSectionStudyTime(int sectionStudyTime) {
		this.sectionStudyTime = sectionStudyTime;
	}

	public int getStudyTime() {
		return studyTime;
	}

	public void setStudyTime(int studyTime) {
		this.studyTime = studyTime;
	}

	public long getPracticeUseTime() {
		return practiceUseTime;
	}

	public void setPracticeUseTime(long practiceUseTime) {
		this.practiceUseTime = practiceUseTime;
	}

	public String getRecord() {
		return record;
	}

	public void setRecord(String record) {
		this.record = record;
	}

	public String getAnswerRecord() {
		return answerRecord;
	}

	public void setAnswerRecord(String answerRecord) {
		this.answerRecord = answerRecord;
	}

	public String getVideoRecord() {
		return videoRecord;
	}

	public void setVideoRecord(String videoRecord) {
		this.videoRecord = videoRecord;
	}
}
