/*
 * Fetches the current user's class list as soon as it is built and reports it through
 * ClassListCallBack. The account's role picks the path: students go through
 * ClassManager.getClasses, teachers through ClassManagerTea.requestProgress. Only the class-list
 * outcome of each path is passed on; the teacher path also stores the classes in the application
 * object first. The other manager callbacks are left empty.
 */
package com.syrarel.umooc.loader;

import android.app.Activity;

import com.syrarel.table.Classes;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.classes.manager.ClassManager;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooctea.mycourses.manager.ClassManagerTea;

import java.util.ArrayList;
import java.util.HashMap;

public class ClassLoaderCom {

	private ClassListCallBack callBack;
	private Activity activity;

	public ClassLoaderCom(Activity activity, ClassListCallBack callBack) {
		this.callBack = callBack;
		this.activity = activity;

		// The request starts inside the constructor, so the callback must be ready when the object
		// is built; getClasses can be called again to reload.
		getClasses();
	}

	public void getClasses(){
		// Role is read from the shared account manager on every call, not from the activity.
		boolean isStu = ManagerFactory.managerFactory().accountManager()
				.getAccount().isStu();

		if (isStu) {
			getStuClasses();
		} else {
			getTeaClasses();
		}
	}

	private void getStuClasses() {
		ClassManager manager = new ClassManager(activity);
		// onSuccess is ignored; only the class list or the failure reaches callBack.
		manager.getClasses(false, 1, new ClassManager.ManagerCallback() {

			@Override
			public void onSuccess(int... values) {
			}

			@Override
			public void onGetClassList(ArrayList<Classes> classesList) {
				callBack.onGetClassListSuccess(classesList);
			}

			@Override
			public void onFail() {
				callBack.onGetClassListFail();
			}
		});
	}

	private void getTeaClasses() {
		ClassManagerTea classManagerTea = new ClassManagerTea(activity);
		classManagerTea.requestProgress(new ClassManagerTea.ClassManagerCallback() {

			@Override
			public void onPostScoreLineConfigSuccessed() {
			}

			@Override
			public void onPostScoreLineConfigFailed() {
			}

			@Override
			public void onCoursesRequestSucceed(ArrayList<StoreCourse> nowCourses) {
			}

			@Override
			public void onCoursesRequestFail(String error) {
			}

			@Override
			public void onCourseProgressRequestSucceed(
					ArrayList<Classes> originalClasses) {
				// Stored application-wide before the callback runs, so the receiver can already
				// read the map.
				LEIApplication.getInstance().setYearClassesMap(originalClasses);
				callBack.onGetClassListSuccess(originalClasses);
			}

			@Override
			public void onCourseProgressRequestFail(String error) {
				callBack.onGetClassListFail();
			}

			@Override
			public void onRequsetCourseClassConfigSuccessed(
					HashMap<String, HashMap<String, Object>> courceClassConfig) {
			}

			@Override
			public void onRequsetCourseClassConfigFailed() {
			}
		});
	}

	/**
	 * Receives the outcome of either role's request with the same signature.
	 */
	public interface ClassListCallBack {
		public void onGetClassListSuccess(ArrayList<Classes> classesList);

		public void onGetClassListFail();
	}
}
