/*
 * Fetches plan data for a course, its lessons or a single lesson, and passes the results to an
 * IPlanManagerCallback. Each request makes a new PlanLoader and gives it an adapter that forwards
 * only one pair of loader results, success and failure. The other pair is ignored. The adapter is
 * set before the request is sent, and a null callback simply drops the result. No loader is kept
 * between calls.
 */
package com.syrarel.umooc.course.manager;

import android.content.Context;

import com.syrarel.umooc.course.loader.PlanLoader;
import com.syrarel.umooc.manager.BaseManager;
import com.syrarel.umooc.model.plan.UnitPlan;

import java.util.HashMap;
import java.util.Set;

/**
 * 课程 计划 Manager **/
public class PlanManager extends BaseManager {

	/**
	 * Two result pairs: a set of lesson ids, or a map from id to UnitPlan. Each request method
	 * fills only one of the pairs.
	 */
	public interface IPlanManagerCallback {

		public void onGetSuccessed(Set<Integer> planledLessons);

		public void onGetFailed(String message);

		public void onGetSuccessedLesson(HashMap<Integer,UnitPlan>planls);
		
		public void onGetFailedLesson(String message);

	}

	public PlanManager(Context context) {
		super(context);
	}

	/** 查询当前课程、当前课程课节、或者某一课节下已学习的课程**/
	public void getCourseActivity(int userID, int courseID,int lessoID,int classID, IPlanManagerCallback callback) {
		// This overload forwards only the set-of-lessons results; lesson-plan maps from the loader
		// are ignored.
		PlanLoader loader = new PlanLoader(mContext);
		loader.setIPlanCallback(new PlanLoader.IPlanCallback() {

			@Override
			public void onRequestSuccessed(Set<Integer> planledLessons) {
				if (callback != null) {
					callback.onGetSuccessed(planledLessons);
				}
			}

			@Override
			public void onRequestFailed(String message) {
				if (callback != null) {
					callback.onGetFailed(message);
				}
			}

			@Override
			public void onRequestSuccessedLesson(HashMap<Integer, UnitPlan> plansl) {


			}

			@Override
			public void onRequestFailedLesson(String message) {
				
			} 
		});
		// 请求数据
		loader.requestCourseActivity(userID, courseID,lessoID,classID);
	}
	
	/**
	 * With a semester id added, this overload forwards only the lesson-plan map results and
	 * ignores the set-of-lessons ones.
	 */
	public void getCourseActivity(int userID, int courseID,int lessoID,int semestID,int classID, IPlanManagerCallback callback) {
		PlanLoader loader = new PlanLoader(mContext);
		loader.setIPlanCallback(new PlanLoader.IPlanCallback() {

			@Override
			public void onRequestSuccessed(Set<Integer> planledLessons) {

			}

			@Override
			public void onRequestFailed(String message) {
			}

			@Override
			public void onRequestSuccessedLesson(
					HashMap<Integer, UnitPlan> plansl) {

				if (callback != null) {
					callback.onGetSuccessedLesson(plansl);
				}
			}

			@Override
			public void onRequestFailedLesson(String message) {
				if (callback != null) {
					callback.onGetFailedLesson(message);
				}
			} 
		});
		// 请求数据
		loader.requestCourseActivity(userID, courseID,lessoID,semestID,classID);
	}
	/** 查询当前课程对应课程下所有课节的计划表**/
	public void getCourseLesson(int userID, int courseID,int classID, IPlanManagerCallback callback) {
		// Forwards only the lesson-plan map results.
		PlanLoader loader = new PlanLoader(mContext);
		loader.setIPlanCallback(new PlanLoader.IPlanCallback() {

			@Override
			public void onRequestSuccessed(Set<Integer> planledLessons) {

			}

			@Override
			public void onRequestFailed(String message) {
			}

			@Override
			public void onRequestSuccessedLesson(
					HashMap<Integer, UnitPlan> plansl) {

				if (callback != null) {
					callback.onGetSuccessedLesson(plansl);
				}
			}

			@Override
			public void onRequestFailedLesson(String message) {
				if (callback != null) {
					callback.onGetFailedLesson(message);
				}
			} 
		});
		// 请求数据
		loader.requestCourseLesson(userID, courseID,classID);
	}

	/**
	 * Nothing to release, since no loader is held.
	 */
	@Override
	public void onDestroy() {

	}

}
