/*
 * Keeps the teacher's class list in memory and refreshes it in two stages: requestProgress first
 * reports the classes already stored locally, then starts a UClassLoader chain that fetches from
 * the backend and reports the refreshed list to the same callback. At most one loader is held at a
 * time; a new request or destroy cancels the previous one. Lookups by class or group id search
 * only that in-memory list, which stays null until requestProgress or getClassesYearFromDB has
 * run. A per-course map is kept in ACache and the last opened lesson per course in
 * SharedPreferences.
 */
package com.syrarel.umooctea.mycourses.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.syrarel.table.Classes;
import com.syrarel.umooc.courseparse.Course;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.util.ApplicationSettings;
import com.syrarel.umooctea.mycourses.loader.UClassLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.afinal.simplecache.ACache;

@SuppressLint("SimpleDateFormat")
public class ClassManagerTea {

public final static String YEAR_CLASS_COURSE_FORMAT = "%s;%d";

	private UClassLoader mCourseLoader;
	
	private ArrayList<Classes> mYearClasses;

	private ClassManagerCallback mClassManagerCallback;

	/**
	 * Loaded from and written to ACache under the key "yearclasscourse"; this initial empty map is
	 * replaced on every getYearClassCourseMap call.
	 */
	private HashMap<String, HashMap<String, Integer> > mYearClassCourseMap = new HashMap<String, HashMap<String, Integer>>();
	private Context mContext;
	private HashMap<String, HashMap<String, Object>> mCourseClassesConfig;

	public interface ClassManagerCallback{
		public void onCoursesRequestSucceed(ArrayList<StoreCourse> mStoreCourses);
		public void onCoursesRequestFail(String error);
		public void onCourseProgressRequestSucceed(ArrayList<Classes> mClassProgresses);
		public void onCourseProgressRequestFail(String error);
		public void onRequsetCourseClassConfigSuccessed(HashMap<String, HashMap<String, Object>> courseClassesConfig);
		public void onRequsetCourseClassConfigFailed();
		public void onPostScoreLineConfigSuccessed();
		public void onPostScoreLineConfigFailed();
	}

	public ClassManagerTea(Context context) {
		// The application context is kept instead of the passed one, so the manager holds no
		// reference to a shorter-lived component.
		this.mContext = context.getApplicationContext();
	}

	public HashMap<String, HashMap<String, Integer>> getYearClassCourseMap() {
		// Reloads from the cache on every call, discarding unsaved in-memory changes; a missing
		// entry gives a fresh empty map.
		mYearClassCourseMap = (HashMap<String, HashMap<String, Integer>>) ACache.getCache().getAsObject("yearclasscourse");
		if(mYearClassCourseMap == null){
			mYearClassCourseMap = new HashMap<String, HashMap<String,Integer>>();
		}
		return this.mYearClassCourseMap;
	}

	/**
	 * Writes whatever map the field currently holds, so it reflects the last getYearClassCourseMap
	 * result plus any puts made on it.
	 */
	public void saveYearClassCourseMapToDisk() {
		ACache.getCache().put("yearclasscourse",this.mYearClassCourseMap);
	}

	/**
	 * Writes the whole map to disk on every put. The cached map is loaded first so existing
	 * entries are kept.
	 */
	public void putYearClassCourseValue(String courseId,
			HashMap<String, Integer> value) {
		getYearClassCourseMap().put(courseId, value);
		saveYearClassCourseMapToDisk();
	}

	public ArrayList<Classes> getClasses(){
		return mYearClasses;
	}
	
	/**
	 * Linear search returning the first match; null when the list is not loaded or no class has
	 * that id.
	 */
	public Classes getClassesByClassID(int classID){
		if(mYearClasses != null){
			for (int i = 0; i < mYearClasses.size(); i++) {
				if(mYearClasses.get(i).getClassID() == classID){
					return mYearClasses.get(i);
				}
			}
		}
		return null;
	}
	
	public Classes getClassesByGroupID(String groupID){
		if(mYearClasses != null){
			for (int i = 0; i < mYearClasses.size(); i++) {
				// TextUtils.equals treats two nulls as equal, so a null groupID matches the first
				// class without a group id.
				if(TextUtils.equals(mYearClasses.get(i).getGroupID(), groupID)){
					return mYearClasses.get(i);
				}
			}
		}
		return null;
	}
	
	public void getClassesYearFromDB(final ClassManagerTea.OnClassYearFromDb callback) {
		// Reads synchronously and calls success before returning; onFail is not called here.
		UClassLoader dbLoader = new UClassLoader(mContext);
		mYearClasses = dbLoader.queryClassList();
		callback.success(mYearClasses);
	}

	public interface OnClassYearFromDb {
		public void success(ArrayList<Classes> value);
		public void onFail();
	}

	public void requestProgress(final ClassManagerCallback callback) {
		mClassManagerCallback = callback;
		if(mCourseLoader != null){
			mCourseLoader.cancel();
		}
		mCourseLoader = new UClassLoader(mContext);
		mYearClasses = mCourseLoader.queryClassList();
		// The stored list is reported at once, so a successful fetch makes
		// onCourseProgressRequestSucceed fire twice: first with stored classes, then with
		// refreshed ones.
		mClassManagerCallback
				.onCourseProgressRequestSucceed(mYearClasses);
		UClassLoader.ClassLoaderCallback courseLoaderCallback = new UClassLoader.ClassLoaderCallback() {

			@Override
			public void onPostScoreLineConfigSuccessed() {
			}

			@Override
			public void onPostScoreLineConfigFailed() {
			}

			@Override
			public void onRequsetCourseClassConfigSuccessed(HashMap<String, HashMap<String, Object>> courseClassesConfig) {
			}

			@Override
			public void onRequsetCourseClassConfigFailed() {
			}

			@Override
			public void onCoursesProgressTimestampRequestSucceed(String timestamp) {
				// Both timestamp outcomes continue to the network fetch; the timestamp value
				// itself is not used.
				mCourseLoader.requestProgress();
			}

			@Override
			public void onCoursesProgressTimestampRequestFail(String error) {
				mCourseLoader.requestProgress();
			}

			@Override
			public void onCoursesProgressRequestSucceed(ArrayList<Classes> value) {
					mYearClasses = value;
				// Clearing the loader marks the chain finished, so destroy or the next request has
				// nothing to cancel.
				mCourseLoader = null;
				mClassManagerCallback
				.onCourseProgressRequestSucceed(mYearClasses);
			}

			@Override
			public void onCoursesProgressRequestFail(String error) {
				mCourseLoader = null;
				mClassManagerCallback
						.onCourseProgressRequestFail(error);
			}
		};

		// The callback is attached before requestProgressTimestamp because that call reports
		// success synchronously and would otherwise find no callback.
		mCourseLoader.setClassLoaderCallback(courseLoaderCallback);
		ManagerFactory.managerFactory().accountManager().getAccount().getUser();
		mCourseLoader.setToken(ManagerFactory.managerFactory().accountManager().getAccount().getToken());
		// Starts the chain: the timestamp step succeeds immediately and its callback calls
		// requestProgress for the network fetch.
		mCourseLoader.requestProgressTimestamp();
	}

	public int getLastLearningLesson(Course course) {
		SharedPreferences userPreferences = mContext.getSharedPreferences(
				ApplicationSettings.SHARED_USER_PREFERNECE_NAME,
				Context.MODE_PRIVATE);
		int defaultLesson = -1;
		// Key is the fixed prefix plus course id, e.g. course id 12 reads
		// "BankAppSharedPreferenceKeyCourseLearning_12"; -1 means no lesson recorded.
		return userPreferences.getInt(String.format("%s_%s",
				"BankAppSharedPreferenceKeyCourseLearning",
				course.getId()), defaultLesson);
	}

	public void setLastLearningLesson(Course course, int lesson) {
		SharedPreferences userPreferences = mContext.getSharedPreferences(
				ApplicationSettings.SHARED_USER_PREFERNECE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = userPreferences.edit();
		edit.putInt(String.format("%s_%s",
				"BankAppSharedPreferenceKeyCourseLearning",
				course.getId()), lesson);
		// commit writes synchronously before returning.
		edit.commit();
	}

	public void clearLastLearningLesson(Course course) {
		SharedPreferences userPreferences = mContext.getSharedPreferences(
				ApplicationSettings.SHARED_USER_PREFERNECE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = userPreferences.edit();
		// Removing the key makes getLastLearningLesson return -1 again.
		edit.remove(String.format("%s_%s",
				"BankAppSharedPreferenceKeyCourseLearning",
				course.getId()));
		edit.commit();
	}

	public HashMap<String, HashMap<String, Object>> getClassesConfig() {
		return mCourseClassesConfig;
	}

	/**
	 * Cancels and drops any running loader; the in-memory class list is kept.
	 */
	public void destroy(){
		if(mCourseLoader != null){
			mCourseLoader.cancel();
			mCourseLoader = null;
		}
		
	}
}
