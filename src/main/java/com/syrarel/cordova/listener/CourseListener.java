package com.syrarel.cordova.listener;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the course, class, lesson and year chosen before the class progress page opens; the page
 * reads them with the "getClassCourseLesson" action.
 */
public class CourseListener extends BaseCordovaListener {

	private static String sCourseId;
	private static int sClassId, sLessonId, sYear;

	public static void setClassCourseLesson(String courseId, int classId, int lessonId, int year) {
		sCourseId = courseId;
		sClassId = classId;
		sLessonId = lessonId;
		sYear = year;
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if (action.equals("back")) {
			goBack();
		} else if (action.equals("getClassCourseLesson")) {
			JSONObject json = new JSONObject();
			json.put("courseID", sCourseId);
			json.put("classID", sClassId);
			json.put("lessonID", sLessonId);
			json.put("year", sYear);
			callbackContext.success(json);
		} else {
			return false;
		}
		return true;
	}
}
