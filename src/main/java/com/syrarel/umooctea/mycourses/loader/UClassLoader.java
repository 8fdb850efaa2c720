/*
 * Fetches the current user's class list from the backend, replaces the locally stored Classes rows
 * with it, and reports results through a ClassLoaderCallback. A per-login xUtils database holds
 * Classes rows and ClassUser rows that link each class to the logged-in user. The request type
 * field, set by requestProgressTimestamp or requestProgress, decides how handleResponse parses and
 * which callback handleSucceed and handleFail invoke, so one instance should run only one request
 * kind at a time. The timestamp step makes no network call and reports success at once. The
 * courses result handed to callers is re-read from the database rather than taken from the parsed
 * response.
 */
package com.syrarel.umooctea.mycourses.loader;

import android.content.Context;

import com.ralberio.okhttp.HttpUtils;
import com.ralberio.okhttp.RequestCall;
import com.ralberio.okhttp.exception.RequestException;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.syrarel.table.ClassUser;
import com.syrarel.table.Classes;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.loader.BaseLoader;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.util.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UClassLoader extends BaseLoader{


	/**
	 * Tags stored in mCourseLoaderRequestType so the shared handle methods can tell the two
	 * request kinds apart.
	 */
	private static final int COURSE_LOADER_REQUEST_PROGRESS_TYPE_TIMESTAMP_REQUEST = 3;
	private static final int COURSE_LOADER_REQUEST_PROGRESS_TYPE_COURSES_REQUEST = 4;
	/**
	 * Filled with the backend host and the user id; classID is fixed to 0.
	 */
	private static final String COURSE_TIMESTAMP_REQUEST_FORMAT = "%s/courses/getTimeStamp?userID=%s&classID=0";


	public ArrayList<StoreCourse> mMyStoreCourses;
	private String mTimestamp;
	private StoreCourse mStoreCourse;
	public String mUserId;
	public interface ClassLoaderCallback{
		public void onCoursesProgressTimestampRequestSucceed(String timestamp);
		public void onCoursesProgressTimestampRequestFail(String error);
		public void onCoursesProgressRequestSucceed(ArrayList<Classes> value);
		public void onCoursesProgressRequestFail(String error);
		public void onRequsetCourseClassConfigSuccessed(HashMap<String, HashMap<String, Object>> courseClassesConfig);
		public void onRequsetCourseClassConfigFailed();
		public void onPostScoreLineConfigSuccessed();
		public void onPostScoreLineConfigFailed();
	}
	private int mCourseLoaderRequestType;
	private ClassLoaderCallback mCourseLoaderCallback;
	private HashMap<String, HashMap<String, Object>> mCourseClassesConfig;


	public UClassLoader(Context context) {
		super(context);
		
		String loginName = ManagerFactory.managerFactory().accountManager().getLoginName();
		// Each login name gets its own database file, e.g. login "t01" opens "t01_db", so classes
		// of different accounts are kept apart.
		dbUtils = DbUtils.create(context,loginName + "_db");
		// Tables are created up front so later saves and queries find them; a failure here is only
		// printed.
		try {
			dbUtils.createTableIfNotExist(Classes.class);
			dbUtils.createTableIfNotExist(ClassUser.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		
	}
	
	public void setClassLoaderCallback(ClassLoaderCallback callback ) {
		mCourseLoaderCallback = callback;
	}

	public void requestProgress(){
		mCourseLoaderRequestType = COURSE_LOADER_REQUEST_PROGRESS_TYPE_COURSES_REQUEST;
		String userID = ""+ManagerFactory.managerFactory().accountManager().getUserId();
		String url = BACKEND_SERVICE_HOST+"/class/classDetailList?userID="+userID;
		// Any earlier call still pending for the same user's URL is abandoned before the new one
		// starts.
		HttpUtils.cancelRequestCall(url);
		HttpUtils.getCall(url).asyncExecute(new RequestCall.RequestCallback() {
			@Override
			public void onSuccessed(RequestCall.ResponseResult responseResult) {
				// An IOException while reading the body is routed to handleFail, as is a false
				// result from handleResponse.
				try {
					if (handleResponse(responseResult.getData()))
						handleSucceed();
					else
						handleFail();
				} catch (IOException e) {
					e.printStackTrace();
					handleFail();
				}
				
			}
			@Override
			public void onFailed(RequestException requestException) {
				handleFail();
			}

		});
	}

	/**
	 * 设置时间戳地址并直接回调成功
	 */
	public void requestProgressTimestamp(){
		// Cleared first so the callback never sees a value from an earlier request; because no
		// response is parsed here, onCoursesProgressTimestampRequestSucceed receives null.
		mTimestamp = null;
		mCourseLoaderRequestType = COURSE_LOADER_REQUEST_PROGRESS_TYPE_TIMESTAMP_REQUEST;
		setUrl(String.format(COURSE_TIMESTAMP_REQUEST_FORMAT, BACKEND_SERVICE_HOST,getUserID()));
		// Success is reported synchronously, inside this call, so the callback must be set
		// beforehand.
		handleSucceed();
	}


	/**
	 * Returns true when parsing and storing finish and false on any exception, which
	 * requestProgress turns into handleFail.
	 */
	@Override
	public boolean handleResponse(String repsonse) {
		try {
			if (mCourseLoaderRequestType == COURSE_LOADER_REQUEST_PROGRESS_TYPE_TIMESTAMP_REQUEST){
				// JSONObject.get throws when the key is absent, which lands in the catch and
				// yields false.
				Object timestampObject = new JSONObject(repsonse).get("timestamp");
				if (timestampObject != null)
					mTimestamp = timestampObject.toString();
			}else if (mCourseLoaderRequestType == COURSE_LOADER_REQUEST_PROGRESS_TYPE_COURSES_REQUEST){
				JSONArray ja = new JSONArray(repsonse);
				// All stored classes are deleted before any new one is written, so the table ends
				// up holding only classes from this response.
				dbUtils.deleteAll(Classes.class);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					// Entries with no classes array, or a null one, are skipped instead of failing
					// the whole response.
					if (!jo.has("classes") || jo.isNull("classes")) {
						continue;
					}
					JSONArray classesJa = jo.getJSONArray("classes");
					ArrayList<Classes> list = new ArrayList<Classes>();
					for (int j = 0; j < classesJa.length(); j++) {
						Classes clazz = new Classes();
						JSONObject clazzJo = classesJa.getJSONObject(j);
						clazz.setClassID(JsonUtil.getInt(clazzJo, "classID"));
						clazz.setClassName(JsonUtil.getString(clazzJo, "classname"));
						clazz.setCode(JsonUtil.getString(clazzJo, "code"));
						clazz.setLife(JsonUtil.getInt(clazzJo, "life"));
						clazz.setYear(JsonUtil.getString(clazzJo, "year"));
						clazz.setCreateDate(JsonUtil.getLong(clazzJo,"createDate"));
						clazz.setGroupID(JsonUtil.getString(clazzJo, "groupID"));
						clazz.setRePractice(JsonUtil.getString(clazzJo, "rePractice"));
						clazz.setShowAnswer(JsonUtil.getString(clazzJo, "showAnswer"));
						clazz.setStudents(JsonUtil.getInt(clazzJo, "students"));
						clazz.setApplycount(JsonUtil.getInt(clazzJo, "applycount"));
						clazz.setJoinClassApproval(JsonUtil.getInt(clazzJo, "joinClassApproval")+"");
						clazz.setExitClassApproval(JsonUtil.getInt(clazzJo, "exitClassApproval"));
						clazz.setUserID(JsonUtil.getInt(clazzJo, "userID"));
						clazz.setActivityid(JsonUtil.getInt(clazzJo, "activityid"));
						clazz.setCoursesID(JsonUtil.getString(clazzJo,"coursesID"));
						clazz.setTitle(JsonUtil.getString(clazzJo,"title"));
						// The teacher name is not read from the response; every class gets the
						// logged-in user's name.
						clazz.setTeaname(ManagerFactory.managerFactory().accountManager().getAccount().getUser().getName());
						list.add(clazz);
						
						 // Each class is written as soon as it is built, together with its
						 // ClassUser link.
						 saveClass(clazz);
					}
					Collections.sort(list, new Comparator<Classes>() {
						@Override
						public int compare(Classes lhs, Classes rhs) {
							return lhs.getClassID()-rhs.getClassID();
						}
					});
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		
	}
	private DbUtils dbUtils;
	/**
	 * 保存班级到本地数据库
	 * @param clazz
	 */
	private void saveClass(Classes clazz) {
		// The two writes fail independently: an error saving the class is printed and the
		// ClassUser link is still attempted.
		try {
			saveOrUpdateClassToDB(clazz);
		} catch (DbException e) {
			e.printStackTrace();
		}
		ClassUser cu = new ClassUser();
		cu.setClassID(clazz.getClassID());
		// The link row records the logged-in user's role as userType and their id as userID.
		cu.setUserType(ManagerFactory.managerFactory().accountManager().getAccount().getUser().getRole());
		cu.setUserID(ManagerFactory.managerFactory().accountManager().getAccount().getUserID());
		try {
			saveOrUpdateClassUserToDB(cu);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	private void saveOrUpdateClassToDB(Classes clazz) throws DbException {
		dbUtils.saveOrUpdate(clazz);
	}
	/**
	 * Reads every stored class sorted descending by year; on a database error the list comes back
	 * empty.
	 */
	public ArrayList<Classes> queryClassList(){
		ArrayList<Classes> classess = new ArrayList<Classes>();
		try {
			List<Classes> all = dbUtils.findAll(Selector.from(Classes.class).orderBy("year",true));
			classess.addAll(all);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return classess;
	}
	/**
	 * Looks up a link with the same classID, userID and userType; when one exists only its status
	 * column is rewritten, otherwise a new row is inserted, so repeated saves do not duplicate
	 * links.
	 */
	private void saveOrUpdateClassUserToDB(ClassUser cu) throws DbException {
		ClassUser dbCU = dbUtils.findFirst(Selector.from(ClassUser.class)
				.where("classID", "=", cu.getClassID())
				.and("userID", "=", cu.getUserID())
				.and("userType", "=", cu.getUserType())
				);
		if(dbCU != null){
			dbUtils.update(dbCU,WhereBuilder.b("classID", "=", cu.getClassID()).and("userID", "=", cu.getUserID()).and("userType", "=", cu.getUserType()), "status");
		}else{
			dbUtils.save(cu);
		}
	}
	
	@Override
	public void handleSucceed() {
		if (mCourseLoaderCallback != null) {
			if (mCourseLoaderRequestType == COURSE_LOADER_REQUEST_PROGRESS_TYPE_TIMESTAMP_REQUEST)
				mCourseLoaderCallback.onCoursesProgressTimestampRequestSucceed(mTimestamp);
			else if (mCourseLoaderRequestType == COURSE_LOADER_REQUEST_PROGRESS_TYPE_COURSES_REQUEST) {
				// The list passed on is re-read from the database and sorted by year, not the
				// in-memory list built while parsing.
				mCourseLoaderCallback.onCoursesProgressRequestSucceed(queryClassList());
			}
		}

	}

	@Override
	public void handleCancel() {

	}

	@Override
	public void handleFail() {
		// Both failure callbacks receive null as the error text.
		if (mCourseLoaderCallback != null) { 
			if (mCourseLoaderRequestType == COURSE_LOADER_REQUEST_PROGRESS_TYPE_TIMESTAMP_REQUEST)
				mCourseLoaderCallback.onCoursesProgressTimestampRequestFail(null);
			else if (mCourseLoaderRequestType == COURSE_LOADER_REQUEST_PROGRESS_TYPE_COURSES_REQUEST) 
				mCourseLoaderCallback.onCoursesProgressRequestFail(null);
		}
	}
	@Override
	public void handleDestroy() {
		// Only the timestamp is reset; stored classes stay in the database.
		mTimestamp = null;
	}
}
