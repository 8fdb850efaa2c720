/*
 * Serializable holder of one page's study data: page ID, study time, score, complete flag,
 * practice time and three text remarks, each read and written through plain accessors. pageID has
 * a setter but no getter here.
 */
package com.syrarel.umooc.record.model;

import java.io.Serializable;

/**
 * Serializable page of the study-record tree. remark holds the recording, remark1 the answers and
 * remark2 the video position.
 */
public class Page implements Serializable {

	/**
	 * Fixed so that serialized pages stay readable while their fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int pageID, pageStudyTime, score, complete;
	/**
	 * A long, unlike the int study time, as StudyRecord.practiceUseTime also is.
	 */
	private long practiceUseTime;
	private String remark, remark1, remark2;

	public void setPageID(int pageID) {
		this.pageID = pageID;
	}

	public int getPageStudyTime() {
		return pageStudyTime;
	}

	public void setPageStudyTime(int pageStudyTime) {
		this.pageStudyTime = pageStudyTime;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getComplete() {
		return complete;
	}

	public void setComplete(int complete) {
		this.complete = complete;
	}

	public long getPracticeUseTime() {
		return practiceUseTime;
	}

	public void setPracticeUseTime(long practiceUseTime) {
		this.practiceUseTime = practiceUseTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemark1() {
		return remark1;
	}

	public void setRemark1(String remark1) {
		this.remark1 = remark1;
	}

	public String getRemark2() {
		return remark2;
	}

	public void setRemark2(String remark2) {
		this.remark2 = remark2;
	}
}
