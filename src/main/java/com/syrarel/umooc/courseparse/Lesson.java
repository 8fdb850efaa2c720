/*
 * Holds one downloadable lesson: its identity, download status and sizes, its sections with their
 * pages, planning and study fields, and a map from resources to local paths. The aggregate methods
 * work out progress in one of two ways. They read the resource map, where an entry with a
 * non-empty value counts as downloaded, or they walk every section's pages and count those that
 * have resources. Those methods are synchronized on the lesson, so they do not interleave with one
 * another, but the setters are not synchronized.
 */
package com.syrarel.umooc.courseparse;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Lesson implements Serializable, Cloneable {
	/**
	 * Download status codes stored in status; isDownload compares only against DOWNLOAD_FINISH.
	 */
	public static final int DOWNLOAD_NO = 0;
	public static final int DOWNLOAD_FINISH = 1;
	public static final int DOWNLOAD_PROCESS = 2;
	public static final int DOWNLOAD_PAUSE = 3;
	public static final int DOWNLOAD_WAIT = 4;
	public static final int EXTRACT_PROCESS = 5;
	public static final int STATUS_DELETE = 6;
	public static final int STATUS_REDOWNLOAD = 7;

	public static final int LESSON_ISHIDE = 0;
	public static final int LESSON_UNHIDE = 1;
	public static final int LESSON_PLANNED_NORMAL = 1;
	public static final int LESSON_PLANNED_LOCKED = 2;
	public static final int LESSON_PLANNED = 3;
	public static final int LESSON_PLANNED_STUDYSTATE_BEFORE = 1;
	public static final int LESSON_PLANNED_STUDYSTATE_IN = 2;
	public static final int LESSON_PLANNED_STUDYSTATE_AFTER = 3;
	private String mId;
	private String mTitle;
	private int mIndex;
	private boolean checked;// 编辑页面下的checkBox
	private int progress;
	private float downloadSize; // 页面section的size
	private String path;// 下载路径
	private String updateTime;

	private int status; // 下载状态
	private long length; // 总长度
	private long current; // 当前的下载大小
	private ArrayList<LessonSection> mSections;// 子section

	private String extract;

	/**
	 * An empty or null value means the resource is not downloaded yet; a non-empty value is read
	 * as a local file path.
	 */
	private HashMap<String, String> lessonResourceMap;// 每个section下的资源下载状态

	private int lessonStatus;

	/**
	 * Only grows through addPageSize; there is no setter or reset.
	 */
	private int pageSize;

	private String resourceDownloadLink;
	private Date expireDate;

	private int startTime;

	private int endTime;

	private int planned;

	private int studyState;

	public void setLessonResourceMap(
			HashMap<String, String> lessonResourceMap) {
		this.lessonResourceMap = lessonResourceMap;
	}

	public HashMap<String, String> getLessonResourceMap() {
		// Created lazily, so this getter returns a map even after a null was set; it returns the
		// live field, so callers' changes are seen by the progress methods.
		if (lessonResourceMap == null) {
			lessonResourceMap = new HashMap<String, String>();
		}
		return lessonResourceMap;
	}

	public String getExtract() {
		return extract;
	}

	public void setExtract(String extract) {
		this.extract = extract;
	}

	public int getLessonStatus() {
		return lessonStatus;
	}

	public void setLessonStatus(int lessonStatus) {
		this.lessonStatus = lessonStatus;
	}

	public String getResourceDownloadLink() {
		return resourceDownloadLink;
	}

	public void setResourceDownloadLink(String resourceDownloadLink) {
		this.resourceDownloadLink = resourceDownloadLink;
	}

	public Date getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(Date expireDate) {
		this.expireDate = expireDate;
	}

	public void addPageSize() {
		pageSize++;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public float getSize() {
		return downloadSize;
	}

	public void setSize(float size) {
		this.downloadSize = size;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getId() {
		return mId;
	}

	public void setId(String mId) {
		this.mId = mId;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getPath() {
		return path;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int mIndex) {
		this.mIndex = mIndex;
	}

	public ArrayList<LessonSection> getSections() {
		return mSections;
	}

	public void setSections(ArrayList<LessonSection> mSections) {
		this.mSections = mSections;
	}

	public long getCurrent() {
		return current;
	}

	public void setCurrent(long current) {
		this.current = current;
	}

	/**
	 * 得到当前课件下载进度 根据下载节点资源数和总资源数百分比
	 */
	public synchronized int getDownloadProgress() {
		// Counts entries with a non-empty path and returns that share as a truncated whole
		// percent: 3 of 4 gives 75, 2 of 3 gives 66. An empty map gives 0/0, which is NaN, and the
		// int cast turns that into 0.
		HashMap<String, String> resourcemap = getLessonResourceMap();
		int downloadCount = 0;
		Iterator<String> iter = resourcemap.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			if (!(resourcemap.get(key) == null || resourcemap.get(key).equals(
					""))) {
				downloadCount++;
			}
		}

		return (int) ((float) downloadCount / (float) resourcemap.size() * 100);
	}

	/**
	 * 得到以下载page个数
	 */
	public synchronized int getDownloadedCount() {
		// Counts pages in all sections that are finished and have at least one resource; pages
		// with no resources are left out, as in getNeedDownloadedCount. mSections must be set.
		int count = 0;
		for (LessonSection section : mSections) {
			for (LessonSection page : section.getPages()) {
				if (page.getStatus() == LessonSection.DOWNLOAD_FINISH
						&& page.getResourceMap().size() != 0) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * 得到需要下载的page个数
	 */
	public synchronized int getNeedDownloadedCount() {
		// Counts every page that has at least one resource, giving the total that
		// getDownloadedCount can be compared with.
		int count = 0;
		for (LessonSection section : mSections) {
			for (LessonSection page : section.getPages()) {
				if (page.getResourceMap().size() != 0) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * 得到以下载size
	 */
	public synchronized long getDownloadedSize() {
		// Adds up the on-disk length of each mapped file; blank paths and files that no longer
		// exist add nothing, so the result is in bytes actually present.
		long count = 0;
		Iterator<Map.Entry<String, String>> iter = getLessonResourceMap().entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			if (entry.getValue() == null || entry.getValue().equals("")) {
				continue;
			}

			File file = new File(entry.getValue());
			if (file.exists()) {
				count = count + file.length();
			}
		}

		return count;
	}

	public boolean isDownload() {
		if (status == DOWNLOAD_FINISH) {
			return true;
		}
		return false;
	}

	public LessonSection getSection(int id) {
		// Linear search by section id; returns null when sections are unset or no id matches.
		if (mSections != null) {
			for (LessonSection section : mSections) {
				if (section.getId() == id) {
					return section;
				}
			}
		}
		return null;
	}

	public int getPlanned() {
		return planned;
	}

	public int getStartTime() {
		return startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public int getStudyState() {
		return studyState;
	}

	public void setPlanned(int planned) {
		this.planned = planned;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public void setStudyState(int studyState) {
		this.studyState = studyState;
	}

}
