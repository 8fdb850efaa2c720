/*
 * Seeds a teacher's selected-course list from the server once per user. It skips the request if a
 * per-user flag is set or a selection is already stored, and otherwise fetches the taught courses
 * asynchronously. On a successful reply, the course IDs are joined into a comma-separated string
 * and stored under "selectedCourse" plus the user ID. The flag is then set and message 1 goes to
 * the optional handler. Error replies and failed requests are only logged, which leaves the flag
 * unset so a later call tries again.
 */
package com.syrarel.umooc.service;

import android.content.Context;
import android.os.Handler;

import com.ralberio.okhttp.HttpUtils;
import com.ralberio.okhttp.RequestCall;
import com.ralberio.okhttp.exception.RequestException;
import com.syrarel.umooc.util.LogUtil;
import com.syrarel.umooc.util.SharedPreferencesUtils;
import com.syrarel.umooc.util.StringUtil;
import com.syrarel.umooc.util.WebURLConstans;

import java.io.IOException;
import java.util.List;

public class TeacherService {
	
	/**
	 * 仅首次且本地无已选课程时，获取老师教授的所有课程并保存为已选课程
	 */
	public void getTeachingCourses(final Context context, final int userId, final Handler handler){
		// For user 42 the flag key is "teachingCourses_42".
		String key = String.format("teachingCourses_%d", userId);
		boolean isOnce = SharedPreferencesUtils.getApplicationBooleanValue(context, key);
		if(isOnce) return;
		String selectedCourses = SharedPreferencesUtils.getMsg(context, "selectedCourse" + userId, null);
		// If the user already has a saved selection, return early. Otherwise the save below would
		// overwrite it with the server's full list.
		if(StringUtil.valid(selectedCourses)) return;
		String requestUrl = String.format("%s/courses/getTeachingCourses?userID=%d&classID=-1", WebURLConstans.BACKEND_SERVICE_HOST, userId);
		
		HttpUtils.cancelRequestCall(requestUrl);
		RequestCall requestCall = HttpUtils.getCall(requestUrl);
		
		final String oneceGetTeachingCoursesKey = key;
		requestCall.asyncExecute(new RequestCall.RequestCallback() {
			
			@Override
			public void onSuccessed(RequestCall.ResponseResult responseResult) {
				if (responseResult.isSuccessful()) {
					try {
						List<TeachingCourse> teachingCourses = responseResult.getListObjectData(TeachingCourse.class);
						// IDs are joined in list order: courses 3, 7 and 9 give "3,7,9". A null or
						// empty list stores an empty string and still sets the flag.
						StringBuffer sb = new StringBuffer();
						if(teachingCourses != null && teachingCourses.size() > 0){
							sb.append(teachingCourses.get(0).courseID);
							for(int i = 1; i < teachingCourses.size(); i++){
								sb.append("," + teachingCourses.get(i).courseID);
							}
						}
						
						SharedPreferencesUtils.saveMsg(context, "selectedCourse" + userId, sb.toString());
						// The flag is set only after the selection is saved. If reading the list
						// throws IOException, neither value is written.
						SharedPreferencesUtils.putApplicationBooleanValue(context, oneceGetTeachingCoursesKey, true);
						// Message 1 is sent only on this path; no message reaches the handler for
						// error replies or failed requests.
						if(handler != null) handler.sendEmptyMessage(1);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					try{
						LogUtil.err("teachingCourse===" + responseResult.getData());
					}catch(IOException e){
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailed(RequestException e) {
				LogUtil.err("teachingCourse===");
				e.printStackTrace();
			}
		});
	}
	
	/**
	 * Deserialization target for one course in the reply; only courseID is read here.
	 */
	public static class TeachingCourse{
		private int courseID;
		private int courseType;
		private String name;
		private String logopic;
		public int getCourseID() {
			return courseID;
		}
		public void setCourseID(int courseID) {
			this.courseID = courseID;
		}
		public int getCourseType() {
			return courseType;
		}
		public void setCourseType(int courseType) {
			this.courseType = courseType;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getLogopic() {
			return logopic;
		}
		public void setLogopic(String logopic) {
			this.logopic = logopic;
		}
	}
}
