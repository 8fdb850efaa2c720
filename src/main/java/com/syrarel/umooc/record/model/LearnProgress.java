/*
 * Holds one learner's study time, progress percentage, score and count of completed pages. calc
 * turns the raw completed-page count and summed score into values capped at 100.
 */
package com.syrarel.umooc.record.model;

public class LearnProgress {

	/**
	 * 学习时间
	 */
	private long studyTime;
	/**
	 * 进度
	 */
	private int progress;
	/**
	 * 考试成绩
	 */
	private int score;

	/**
	 * 已经完成的课程页数
	 */
	private int completePageSize;

	/**
	 * Set by the first calc so that later calls cannot divide the score again.
	 */
	private boolean mIsCalc;

	public long getStudyTime() {
		return studyTime;
	}

	public void setStudyTime(long studyTime) {
		this.studyTime = studyTime;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getCompletePageSize() {
		return completePageSize;
	}

	public void setCompletePageSize(int completePageSize) {
		this.completePageSize = completePageSize;
	}

	public int getProgress() {
		// Caps the reported value at 100, although calc already clamps the stored field.
		return progress <= 100 ? progress : 100;
	}

	/**
	 * 计算
	 * 
	 * @param pageCount
	 */
	public void calc(int pageCount) {
		// Only the first call has any effect. For example, a second call with a different
		// pageCount leaves progress and score unchanged.
		if (mIsCalc) {
			return;
		}
		mIsCalc = true;
		int progress = 0;
		int score = 0;
		// When pageCount is zero or negative, both progress and score end up 0.
		if (pageCount > 0) {
			// The float division avoids integer truncation to zero. With 3 completed pages out of
			// 4, 0.75 * 100 gives 75.
			progress = (int) ((completePageSize / (float) pageCount) * 100);
			// Averages the stored score over all pages: 270 over 3 pages gives 90, and any result
			// above 100 is clamped.
			score = (int) (getScore() / (float) pageCount);
			score = score > 100 ? 100 : score;
		}
		setScore(score);
		progress = progress > 100 ? 100 : progress;
		this.progress = progress;
	}

	public boolean isComplete() {
		// Reads the raw field, which stays 0 until calc runs, so this is false before calc.
		return progress >= 100;
	}

}
