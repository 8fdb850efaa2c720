/*
 * Keeps the signed-in user's purchased courses in a lazily built CourseLoader and serves them
 * filtered and sorted. It refreshes them from the server only when a timestamp changes and deletes
 * notes and bookmarks. It also fetches progress, wipes a course's downloaded files and stores the
 * last lesson learned per course in shared preferences. Read methods call initCourseLoader first,
 * which creates the loader with the user id and restores saved data. requestMyStoreCourses fetches
 * a timestamp first and requests the full list only when that timestamp differs from the saved one
 * or the cache is empty. Deletes and progress requests use their own short-lived loaders.
 * updateCourses writes the shared loader's data back.
 */
package com.syrarel.umooc.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.syrarel.umooc.courseparse.Course;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.loader.CourseLoader;
import com.syrarel.umooc.record.dao.StudyRecordDao;
import com.syrarel.umooc.record.model.LearnProgress;
import com.syrarel.umooc.util.ApplicationSettings;
import com.syrarel.umooc.util.DateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;

@SuppressLint("SimpleDateFormat")
public class CourseManager {
	private CourseLoader mCourseLoader;
	private Context mContext;
	private CourseManagerCallback mCourseManagerCallback;
	private CourseProgressCallback mCourseProgressManagerCallback;
	private NoteAndBookMarkCallback mNoteAndBookMarkCallback;

	public CourseManager(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Sets only the user id, not the token; requestMyStoreCourses adds the token before any
	 * network request on this loader.
	 */
	private void initCourseLoader() {
		if (mCourseLoader == null) {
			mCourseLoader = new CourseLoader(mContext);
			AccountManager accountManager = ManagerFactory.managerFactory()
					.accountManager();
			mCourseLoader.setUserId(accountManager.getUserId() + "");
			mCourseLoader.restoreData();
		}
	}

	/**
	 * Returns the loader's own list object, which may be null; sorting or editing it changes the
	 * cached data.
	 */
	public ArrayList<StoreCourse> getMyStoreCourses() {
		initCourseLoader();
		return mCourseLoader.mMyStoreCourses;
	}

	/**
	 * Linear search by id over the cached list; returns null when the list is null or no id
	 * matches.
	 */
	public StoreCourse getStoreCourse(String courseID) {
		initCourseLoader();
		StoreCourse course = null;

		if (mCourseLoader.mMyStoreCourses != null) {
			for (StoreCourse temp : mCourseLoader.mMyStoreCourses) {
				if (temp.getId().equals(courseID)) {
					course = temp;
					break;
				}
			}
		}

		return course;
	}

	// stats 已购买、进行中、已过期
	public ArrayList<StoreCourse> getStoreCourses(int stats) {
		ArrayList<StoreCourse> finishedCourses = new ArrayList<StoreCourse>();
		ArrayList<StoreCourse> overdueCourses = new ArrayList<StoreCourse>();
		initCourseLoader();
		if (mCourseLoader.mMyStoreCourses != null) {
			// The sort is done in place on the cached list, so its stored order changes as a side
			// effect.
			ManagerFactory.managerFactory().courseManager()
					.sortCourses(mCourseLoader.mMyStoreCourses);
			for (StoreCourse course : mCourseLoader.mMyStoreCourses) {
				Date limitDate = course.getLimit();
				if (stats == 2 && DateUtil.isExpire(limitDate)) { // 已过期
					finishedCourses.add(course);
				} else if (3 == course.getStatus() && stats == 1
						&& !DateUtil.isExpire(limitDate)) { // 进行中
					// The course id is parsed with Integer.valueOf, so a non-numeric id throws
					// NumberFormatException here.
					HashMap<Integer, LearnProgress> lessonsProgress = StudyRecordDao
							.getInstance(mContext).getLessonsProgress(
									Integer.valueOf(course.getId()));
					if (lessonsProgress != null && lessonsProgress.size() > 0) {
						finishedCourses.add(course);
					}
				} else if (stats == 0) { // 已购买
					if (DateUtil.isExpire(limitDate)) {
						overdueCourses.add(course);
					} else {
						finishedCourses.add(course);
					}
				}
			}
			// overdueCourses is filled only for stats 0, so this append puts expired courses after
			// unexpired ones in that case and adds nothing otherwise.
			finishedCourses.addAll(overdueCourses);
		}
		return finishedCourses;

	}

	// 根据用最后访问的时间进行排序
	public void sortCourses(ArrayList<StoreCourse> courses) {
		if (courses != null) {
			Collections.sort(courses, new Comparator<StoreCourse>() {
				@Override
				public int compare(StoreCourse course1, StoreCourse course2) {
					if (course1.getLastStudyDate() != null
							&& course2.getLastStudyDate() != null)
						return course2.getLastStudyDate().compareTo(
								course1.getLastStudyDate());
					else if (course1.getLastStudyDate() != null
							&& course2.getLastStudyDate() == null)
						return -1;
					else if (course1.getLastStudyDate() == null
							&& course2.getLastStudyDate() != null)
						return 1;
					else
						return 0;
				}
			});
		}
	}

	public HashMap<String, String> getZxingMap(String courseId) {
		initCourseLoader();
		return mCourseLoader.getZxingMap(courseId);
	}

	public interface CourseManagerCallback {
		public void onCoursesRequestSucceed(ArrayList<StoreCourse> courses);

		public void onCoursesRequestFail(String reason);
	}

	public interface CourseProgressCallback {
		public void onCourseProgressRequestSucceed(
				HashMap<Integer, Float> hashMaps);

		public void onCourseProgressRequestFail(String reason);
	}

	public interface NoteAndBookMarkCallback {
		public void onDeleteSuccessed();

		public void onDeleteFailed();
	}

	/**
	 * Uses a fresh loader with no token or user id set. Each delete reports its result to the
	 * callback passed to it.
	 */
	public void deleteNotes(NoteAndBookMarkCallback noteCallBack,
			JSONArray jsonArray) {
		// The result goes to the local copy, not the field, so a second delete started before this
		// one finishes cannot redirect this one's result; the field is only cleared afterwards.
		mNoteAndBookMarkCallback = noteCallBack;
		final NoteAndBookMarkCallback callback = noteCallBack;

		CourseLoader courseLoader = new CourseLoader(mContext);
		// Only the two delete callbacks matter here; this loader makes no list, timestamp or
		// structure request, so the other methods are left empty.
		courseLoader
				.setCourseLoaderCallback(new CourseLoader.CourseLoaderCallback() {
					@Override
					public void onDeleteNoteOrBookMarkSuccessed() {
						if (callback != null) {
							callback.onDeleteSuccessed();
						}
						mNoteAndBookMarkCallback = null;
					}

					@Override
					public void onDeleteNoteOrBookMarkFailed() {
						if (callback != null) {
							callback.onDeleteFailed();
						}
						mNoteAndBookMarkCallback = null;
					}

					@Override
					public void onCoursesListTimestampRequestSucceed(
							String timestamp) {
					}

					@Override
					public void onCoursesListTimestampRequestFail(String reason) {
					}

					@Override
					public void onCoursesListRequestSucceed(
							ArrayList<StoreCourse> storeCourses) {
					}

					@Override
					public void onCoursesListRequestFail(String reason) {
					}

					@Override
					public void onCourseStructRequestSucceed(
							StoreCourse storeCourse) {
					}

					@Override
					public void onCourseStructRequestFail() {
					}
				});
		courseLoader.deleteNotes(jsonArray);
	}

	/**
	 * Same flow as deleteNotes, but the loader is asked to delete bookmarks.
	 */
	public void deleteMarks(NoteAndBookMarkCallback markCallback,
			JSONArray jsonArray) {
		mNoteAndBookMarkCallback = markCallback;
		final NoteAndBookMarkCallback callback = markCallback;

		CourseLoader courseLoader = new CourseLoader(mContext);
		courseLoader
				.setCourseLoaderCallback(new CourseLoader.CourseLoaderCallback() {
					@Override
					public void onDeleteNoteOrBookMarkSuccessed() {
						if (callback != null) {
							callback.onDeleteSuccessed();
						}
						mNoteAndBookMarkCallback = null;
					}

					@Override
					public void onDeleteNoteOrBookMarkFailed() {
						if (callback != null) {
							callback.onDeleteFailed();
						}
						mNoteAndBookMarkCallback = null;
					}

					@Override
					public void onCoursesListTimestampRequestSucceed(
							String timestamp) {
					}

					@Override
					public void onCoursesListTimestampRequestFail(String reason) {
					}

					@Override
					public void onCoursesListRequestSucceed(
							ArrayList<StoreCourse> storeCourses) {
					}

					@Override
					public void onCoursesListRequestFail(String reason) {
					}

					@Override
					public void onCourseStructRequestSucceed(
							StoreCourse storeCourse) {
					}

					@Override
					public void onCourseStructRequestFail() {
					}
				});
		courseLoader.deleteBookMarks(jsonArray);
	}

	public void clearStoreCourse(StoreCourse storeCourse) {
		File downloadPath = new File(storeCourse.getDownload());
		// The download path is removed whether it is a folder (via deleteRecursive) or a single
		// file (via the delete below); the extract path is only removed if it is a folder.
		if (downloadPath.exists()) {
			// The download path is the course folder (see CourseLoader.requestCourseStruct).
			deleteRecursive(downloadPath);
			downloadPath.delete();
		}
		File extractPath = new File(storeCourse.getExtract());
		if (extractPath.exists()) {
			deleteRecursive(extractPath);
		}
		// The status is read before being reset to 1, because the parsed course is dropped only
		// when the old status was 3.
		int temp_status = storeCourse.getStatus();
		storeCourse.setStatus(1);
		storeCourse.setSize(0L);
		storeCourse.setProgress(0);
		if (3 == temp_status) {
			storeCourse.setCourse(null);
		}
	}

	// 查询课程进度
	public void requestCoursesProgress(CourseProgressCallback progressCallback) {
		// The anonymous callback reads this field when the result arrives, so a second call made
		// before the first finishes makes both results go to the second callback.
		mCourseProgressManagerCallback = progressCallback;
		CourseLoader courseLoader = new CourseLoader(mContext);
		AccountManager accountManager = ManagerFactory.managerFactory()
				.accountManager();
		courseLoader.setToken(accountManager.getToken());
		courseLoader.setUserId(accountManager.getUserId() + "");
		courseLoader
				.setCourseProgresCallback(new CourseLoader.CourseProgresCallback() {
					@Override
					public void onCoursesListProgerssSucceed(
							HashMap<Integer, Float> courseProgress) {
						mCourseProgressManagerCallback
								.onCourseProgressRequestSucceed(courseProgress);
					}

					@Override
					public void onCoursesListProgerssFail(String reason) {
						mCourseProgressManagerCallback
								.onCourseProgressRequestFail(reason);
					}
				});
		courseLoader.requestCouresProgress();
	}

	public void requestMyStoreCourses(CourseManagerCallback mycallback) {
		mCourseManagerCallback = mycallback;
		// requested marks that a loader already existed; it is then cancelled and reused, and only
		// a newly created loader reloads saved data below.
		boolean requested = false;

		if (mCourseLoader == null) {
			initCourseLoader();
		} else {
			requested = true;
			mCourseLoader.cancel();
		}

		AccountManager accountManager = ManagerFactory.managerFactory()
				.accountManager();
		// The token and user id are set on every call, so the timestamp and list requests use the
		// account that is current now.
		mCourseLoader.setToken(accountManager.getToken());
		mCourseLoader.setUserId(accountManager.getUserId() + "");

		if (!requested) {
			mCourseLoader.restoreData();
		}
		mCourseLoader
				.setCourseLoaderCallback(new CourseLoader.CourseLoaderCallback() {
					@Override
					public void onCoursesListTimestampRequestSucceed(
							String timestamp) {
						SharedPreferences sharedPreferences = mContext
								.getSharedPreferences(
										ApplicationSettings.SHARED_USER_PREFERNECE_NAME,
										Context.MODE_PRIVATE);
						String myStoreTimestamp = sharedPreferences
								.getString(
										"BankAppSharedPreferenceKeyMyStoreTimestamp",
										"");
						// Refetch when the server timestamp differs from the saved one or nothing
						// is cached. Example: saved "t1", server "t1", five cached courses gives
						// those five to the callback with no list request; server "t2" saves "t2"
						// and calls requestCourses.
						if (!myStoreTimestamp.equals(timestamp)
								|| (mCourseLoader.mMyStoreCourses == null || mCourseLoader.mMyStoreCourses
										.size() == 0)) {
							SharedPreferences.Editor editor = sharedPreferences
									.edit();
							editor.putString(
									"BankAppSharedPreferenceKeyMyStoreTimestamp",
									timestamp);
							// The timestamp is saved before the list request runs. If that request
							// fails, the saved timestamp is removed so the next call fetches again.
							editor.commit();

							if (mCourseLoader != null) {
								mCourseLoader.requestCourses();
							}
						} else {
							if (mCourseManagerCallback != null) {
								mCourseManagerCallback
										.onCoursesRequestSucceed(mCourseLoader.mMyStoreCourses);
							}
						}

					}

					@Override
					public void onCoursesListTimestampRequestFail(String reason) {
						if (mCourseManagerCallback != null) {
							mCourseManagerCallback.onCoursesRequestFail(reason);
						}
					}

					@Override
					public void onCoursesListRequestSucceed(
							ArrayList<StoreCourse> storeCourses) {
						if (mCourseManagerCallback != null) {
							mCourseManagerCallback
									.onCoursesRequestSucceed(storeCourses);
						}
					}

					@Override
					public void onCoursesListRequestFail(String reason) {
						mContext.getSharedPreferences(
								ApplicationSettings.SHARED_USER_PREFERNECE_NAME,
								Context.MODE_PRIVATE).edit()
								.remove("BankAppSharedPreferenceKeyMyStoreTimestamp")
								.commit();
						if (mCourseManagerCallback != null) {
							mCourseManagerCallback.onCoursesRequestFail(reason);
						}
					}

					@Override
					public void onCourseStructRequestSucceed(
							StoreCourse storeCourse) {
					}

					@Override
					public void onCourseStructRequestFail() {

					}

					@Override
					public void onDeleteNoteOrBookMarkSuccessed() {
					}

					@Override
					public void onDeleteNoteOrBookMarkFailed() {
					}
				});
		// The whole refresh starts from this timestamp request; the list request, if any, is
		// started from its success callback.
		mCourseLoader.requestTimestamp();

	}

	/**
	 * Key is the prefix, an underscore and the course id, e.g. course 42 uses
	 * "BankAppSharedPreferenceKeyCourseLearning_42"; -1 means no lesson was ever stored.
	 */
	public int getLastLearningLesson(Course course) {
		SharedPreferences sharedPreferences = mContext
				.getSharedPreferences(
						ApplicationSettings.SHARED_USER_PREFERNECE_NAME,
						Context.MODE_PRIVATE);
		String key = String.format("%s_%s",
				"BankAppSharedPreferenceKeyCourseLearning",
				course.getId());
		return sharedPreferences.getInt(key, -1);
	}

	public void setLastLearningLesson(Course course, int lesson) {
		SharedPreferences sharedPreferences = mContext
				.getSharedPreferences(
						ApplicationSettings.SHARED_USER_PREFERNECE_NAME,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		String key = String.format("%s_%s",
				"BankAppSharedPreferenceKeyCourseLearning",
				course.getId());
		editor.putInt(key, lesson);
		editor.commit();
	}

	/**
	 * Uses the same key as the getter, so the getter returns -1 afterwards.
	 */
	public void clearLastLearningLesson(Course course) {
		SharedPreferences sharedPreferences = mContext
				.getSharedPreferences(
						ApplicationSettings.SHARED_USER_PREFERNECE_NAME,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		String key = String.format("%s_%s",
				"BankAppSharedPreferenceKeyCourseLearning",
				course.getId());
		editor.remove(key);
		editor.commit();
	}

	/**
	 * Removes children depth-first and then the directory itself; a plain-file argument is left
	 * untouched, and the results of the delete calls are ignored.
	 */
	private void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			String[] children = fileOrDirectory.list();
			for (int i = 0; i < children.length; i++) {
				File temp = new File(fileOrDirectory, children[i]);
				if (temp.isDirectory())
					deleteRecursive(temp);
				else
					temp.delete();
			}
			fileOrDirectory.delete();
		}
	}

	/**
	 * Writes the shared loader's current data back to storage; nothing happens if no read or
	 * request has created the loader yet.
	 */
	public void updateCourses() {
		if (mCourseLoader != null) {
			mCourseLoader.storeData();
		}
	}
}
