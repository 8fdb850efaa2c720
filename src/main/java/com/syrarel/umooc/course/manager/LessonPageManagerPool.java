/*
 * Queues lesson-page downloads so that one page manager downloads at a time. Waiting pages are
 * kept as keys in mLessonManagerKeyList, and mLessonPageManagersMap holds the running manager.
 * When a download ends or is paused, removeLessonPageManager or pauseLoading clears the map, asks
 * CoursesService to update courses, and then calls startLoading. startLoading turns the head key
 * into a new manager for a page of the lesson given to setData, so setData must come first.
 */
package com.syrarel.umooc.course.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.courseparse.Lesson;
import com.syrarel.umooc.courseparse.LessonSection;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.service.CoursesService;
import com.syrarel.umooc.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class LessonPageManagerPool {

	private DownLoadListener listener;

	public interface DownLoadListener {
		public void progressChanged();
	}

	/**
	 * Set true when addLessonPageDownload starts a manager; setData resets it.
	 */
	private boolean isLoading;

	private String loadingId;
	private String pauseManagerKey = null;
	/**
	 * startLoading clears this once the queue is empty.
	 */
	private boolean isLoadAll = false;

	public String getPauseManagerKey() {
		return pauseManagerKey;
	}

	public boolean isLoadAll() {
		return isLoadAll;
	}

	public void setLoadAll(boolean isLoadAll) {
		this.isLoadAll = isLoadAll;
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	private StoreCourse mStoreCourse;
	private Lesson mlesson;
	private Intent service;
	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
	 * the pool. Each message advances the queue and then tells the listener.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			startLoading();
			if (listener != null) {
				listener.progressChanged();
			}
		}
	};

	/**
	 * Managers downloading now, by key; addLessonPageDownload adds only into an empty map.
	 */
	private HashMap<String, LessonPageManager> mLessonPageManagersMap;

	/**
	 * Keys of pages waiting to download, in order; startLoading takes from index 0.
	 */
	private ArrayList<String> mLessonManagerKeyList;
	private ArrayList<String> cloneList = new ArrayList<String>();

	public LessonPageManagerPool(Context context) {
		mLessonPageManagersMap = new HashMap<String, LessonPageManager>();
		mLessonManagerKeyList = new ArrayList<String>();
		service = new Intent(LEIApplication.getInstance(),
				CoursesService.class);
	}

	/**
	 * Accepts the course and lesson only when none is set yet or both the queue and the active map
	 * are empty. A call made while downloads are pending is ignored, so queued keys keep matching
	 * pages of the earlier lesson.
	 */
	public void setData(StoreCourse storeCourse, Lesson _lesson) {
		if ((this.mStoreCourse == null && this.mlesson == null)
				|| ((mLessonManagerKeyList.size() == 0) && mLessonPageManagersMap
						.size() == 0)) {
			this.mStoreCourse = storeCourse;
			this.isLoading = false;
			this.mlesson = _lesson;
			this.loadingId = _lesson.getId();
		}

	}

	public DownLoadListener getDownLoadListener() {
		return listener;
	}

	/**
	 * Also clears the callback of each active manager.
	 */
	public void setDownLoadListener(DownLoadListener listener) {
		this.listener = listener;
		if (mLessonPageManagersMap != null) {
			Iterator<LessonPageManager> iterator = mLessonPageManagersMap
					.values().iterator();
			while (iterator.hasNext()) {
				iterator.next().setmLessonManagerCallback(null);
			}
		}
	}

	public HashMap<String, LessonPageManager> getmLessonPageManagersMap() {
		return mLessonPageManagersMap;
	}

	public ArrayList<String> getmLessonManagerKeyList() {
		return mLessonManagerKeyList;
	}

	public String getLoadingId() {
		if ((loadingId != null) && (!loadingId.equals(""))) {
			return loadingId;
		} else {
			return "";
		}
	}

	public void addLessonPageDownload(String id,
			LessonPageManager lessonPageManager) {

		// With nothing active, a page with a manager starts at once. Otherwise, or without a
		// manager, its key is queued once. The key of the page already downloading is not checked
		// here.
		if (mLessonPageManagersMap.size() == 0 && lessonPageManager != null) {
			mLessonPageManagersMap.put(id, lessonPageManager);
			try {
				// An exception here is only printed; the manager stays in the map.
				lessonPageManager.startDownload();
			} catch (Exception e) {
				e.printStackTrace();
			}
			isLoading = true;
			LogUtil.err("+++++++++添加并下载" + id);
		} else if (!mLessonManagerKeyList.contains(id)) {
			mLessonManagerKeyList.add(id);
			LogUtil.err("+++++++++只添加" + id);
		} else {
			LogUtil.err("已经包含这个manager了");
		}

	}

	/**
	 * For a finished download: the course update service starts now, but the queue advances two
	 * seconds later through the handler.
	 */
	public void removeLessonPageManager() {
		mLessonPageManagersMap.clear();
		handler.sendMessageDelayed(handler.obtainMessage(0), 2000);
		service.setAction("updateCourses");
		LEIApplication.getInstance().startService(service);
	}

	/**
	 * Like removeLessonPageManager, but the queue advances at once.
	 */
	public void pauseLoading() {

		mLessonPageManagersMap.clear();

		startLoading();
		if (listener != null) {
			listener.progressChanged();
		}
		service.setAction("updateCourses");
		LEIApplication.getInstance().startService(service);
	}

	/**
	 * Does nothing while a manager is active. Otherwise the head key is compared with the lesson
	 * id, a dash and the page id of every page in every section; for lesson 12 and page 5 that is
	 * "12-5". A match gets a new manager that is requested and then started through
	 * addLessonPageDownload. The head is removed either way, so a key matching no page is dropped.
	 */
	public void startLoading() {
		if (mLessonManagerKeyList.size() == 0) {
			isLoadAll = false;
		} else if (mLessonPageManagersMap.size() == 0) {
			String key = mLessonManagerKeyList.get(0);

			for (LessonSection section : mlesson.getSections()) {
				for (LessonSection page : section.getPages()) {
					if (key.equals(mlesson.getId() + "-" + page.getId())) {
						LessonPageManager pageManager = new LessonPageManager(
								LEIApplication.getInstance());
						try {
							loadingId = mlesson.getId();
							pageManager.requestLesson(mStoreCourse, mlesson,
									page, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
						addLessonPageDownload(key, pageManager);
					}
				}
			}
			mLessonManagerKeyList.remove(0);
		}

	}

	public boolean hasLessonPageManager(String id) {
		return mLessonPageManagersMap.containsKey(id);
	}

	public LessonPageManager getLessonPageManager(String id) {
		return mLessonPageManagersMap.get(id);
	}

	/**
	 * Returns a copy, so callers can't change the map through it.
	 */
	public ArrayList<LessonPageManager> getPageManagers() {
		return new ArrayList<LessonPageManager>(mLessonPageManagersMap.values());
	}
}
