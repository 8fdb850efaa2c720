/*
 * Loads user records from the backend, or, when the network is down, from a local database named
 * after the login name, and caches server replies in that database. Callers set a callback and the
 * user or class ID, then call a request method. That method stores requestType, which decides how
 * handleResponse parses the reply and which callback pair handleSucceed and handleFail invoke.
 * Offline requests by ID or class query on a worker thread that passes 1 or 0 to postFromWorker.
 * The handler installed for that request maps 0 to handleFail and 1 to handleSucceed.
 */
package com.syrarel.umooc.user.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.syrarel.table.ClassUser;
import com.syrarel.table.UserInfo;
import com.syrarel.umooc.classuser.loader.ClassUserLoader;
import com.syrarel.umooc.loader.BaseLoader;
import com.syrarel.umooc.manager.AccountManager;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoader extends BaseLoader{
	private final int REQUEST_USER_TYPE = 1;
	private final int REQUEST_USERS_TYPE = 2;
	private final int REQUEST_USER_BY_USERNAME_TYPE = 3;
	
	private final String REQUEST_USERS_FORMAT = "%s/class/getClassInfo/%d";
	private final String REQUEST_USER_FORMAT = "%s/user/getUserByUserID/%d";
	private final String REQUEST_USERBYNAME_FORMAT = "%s/user/getUserByUserID/%s";
	private int requestType;
	private UserInfo mUser;
	private UserCallback mCallback;
	private List<UserInfo> mUsers;
	private int mUserId;
	private int mClassId;
	private DbUtils mDbUtils;
	/**
	 * Each login gets its own database file, "<loginName>_db". The user table is created up front
	 * so offline lookups on a fresh database hit an empty table rather than a missing one.
	 */
	public UserLoader(Context context) throws DbException {
		super(context);
		String loginName = ManagerFactory.managerFactory().accountManager().getLoginName();
		mDbUtils = DbUtils.create(context, loginName + "_db");
		mDbUtils.createTableIfNotExist(UserInfo.class);
	}
	
	public void setCallback(UserCallback callback) {
		this.mCallback = callback;
	}
	
	public void setUserId(int userId) {
		this.mUserId = userId;
	}
	
	public void setClassId(int classId) {
		this.mClassId = classId;
	}

	/**
	 * Uses the ID given to setUserId. Offline, a user absent from the cache is still reported
	 * through onRequestUserSuccessed, with null.
	 */
	public void requestUser() {
		requestType = REQUEST_USER_TYPE;
		if(isNetworkAvailable() == false){
			mHttpHandler = new Handler() {
				@Override
				public void dispatchMessage(Message msg) {
					super.dispatchMessage(msg);
					switch (msg.what) {
					case 0:
						handleFail();
						break;
					// Case 1 falls into default, which only breaks, so the effect is the same as a
					// break.
					case 1:
						handleSucceed();
					default:
						break;
					}
				}
			};
			
			mHttpThread = new Thread(){
				public void run() {
					super.run();
					try {
						mUser = mDbUtils.findById(UserInfo.class, mUserId);
						postFromWorker(1);
						
					} catch (DbException e) {
						e.printStackTrace();
						postFromWorker(0);
					}
				};
			};
			mHttpThread.start();
		}else{
			mUrl = String.format(REQUEST_USER_FORMAT, BACKEND_SERVICE_HOST,mUserId);
			setUrl(mUrl);
			executeGet();
		}
	}
	
	/**
	 * Shares REQUEST_USER_TYPE, so its result reaches onRequestUserSuccessed or
	 * onRequestUserFailed. The offline branch runs the query and the callback synchronously on the
	 * calling thread.
	 */
	public void requestUserByUserName(String userName) {
		requestType = REQUEST_USER_TYPE;
		if(isNetworkAvailable() == false){
			try {
				mUser = findUserByUserName(userName);
				handleSucceed();
			} catch (DbException e) {
				e.printStackTrace();
				handleFail();
			}
			
		}else{
			mUrl = String.format(REQUEST_USERBYNAME_FORMAT, BACKEND_SERVICE_HOST,userName);
			setUrl(mUrl);
			executeGet();
		}
	}
	
	/**
	 * Uses the ID given to setClassId and reports through onRequestUsersSuccessed or
	 * onRequestUsersFailed.
	 */
	public void requestUsers(){
		requestType = REQUEST_USERS_TYPE;
		
		if(isNetworkAvailable() == false){
			mHttpHandler = new Handler() {
				@Override
				public void dispatchMessage(Message msg) {
					super.dispatchMessage(msg);
					switch (msg.what) {
					case 0:
						handleFail();
						break;
					case 1:
						handleSucceed();
					default:
						break;
					}
				}
			};
			mHttpThread = new Thread(){
				@Override
				public void run() {
					super.run();
					try{
						// distinct keeps a user with several membership rows for the class from
						// appearing twice.
						List<DbModel> dbModels = mDbUtils.findDbModelAll(new SqlInfo("select distinct user.* from u_user_tab user join c_classuser_tab cu on user.userID = cu.userID where cu.classID=" + mClassId));
						// If the query yields null, nothing is posted, so neither callback runs.
						if(dbModels != null){
							// Each reply replaces the list, here and in handleResponse.
							mUsers = new ArrayList<UserInfo>();
							for(int i = 0; i < dbModels.size(); i++){
								DbModel row = dbModels.get(i);
								UserInfo u = new UserInfo();
								u.setUserID(row.getInt("userID"));
								u.setUserName(row.getString("userName"));
								u.setName(row.getString("name"));
								u.setEmail(row.getString("email"));
								u.setRemark(row.getString("remark"));
								u.setRole(row.getInt("role"));
								u.setSex(row.getInt("sex"));
								u.setStudentID(row.getString("studentID"));
								u.setTelphone(row.getString("telphone"));
								u.setAvatar(row.getString("avatar"));
								mUsers.add(u);
							}
							postFromWorker(1);
						}
					}catch(DbException e){
						e.printStackTrace();
						postFromWorker(0);
					}
				}
			};
			mHttpThread.setPriority(Thread.MAX_PRIORITY);
			mHttpThread.start();
		}else{
		
			mUrl = String.format(REQUEST_USERS_FORMAT, BACKEND_SERVICE_HOST, mClassId);
			setUrl(mUrl);
			executeGet();
		}
	}
	
	/**
	 * Groups the class's cached users by role on a new thread. The callback is always called on
	 * that thread, even after a database error, in which case the map holds only the two empty
	 * lists.
	 */
	public void queryUsers(final int classID, final ClassUserMapCallback callback){
		new Thread(){
			public void run() {
				HashMap<Integer,List<UserInfo>> mapUsers = new HashMap<Integer, List<UserInfo>>();
				// The student and teacher keys always exist, so callers can read them without a
				// null check; any other role found gets its own list.
				mapUsers.put(UserInfo.ROLE_STU, new ArrayList<UserInfo>());
				mapUsers.put(UserInfo.ROLE_TEA, new ArrayList<UserInfo>());
				try{
					// The class ID is passed as a bound parameter. Only the listed columns are
					// copied, so email, telphone and remark stay unset.
					List<DbModel> dbModles = mDbUtils.findDbModelAll(new SqlInfo("select user.userID, user.userName,user.name, user.role, user.sex, user.studentID, user.avatar from u_user_tab user join c_classuser_tab cu on user.userID = cu.userID and cu.classID=?", classID));
					if(dbModles != null){
						for(int i = 0; i < dbModles.size(); i++){
							DbModel row = dbModles.get(i);
							UserInfo user = new UserInfo();
							user.setUserID(row.getInt("userID"));
							user.setUserName(row.getString("userName"));
							user.setName(row.getString("name"));
							user.setRole(row.getInt("role"));
							user.setSex(row.getInt("sex"));
							user.setAvatar(row.getString("avatar"));
							user.setStudentID(row.getString("studentID"));
							if(!mapUsers.containsKey(user.getRole())){
								mapUsers.put(user.getRole(), new ArrayList<UserInfo>());
							}
							mapUsers.get(user.getRole()).add(user);
						}
					}
				}catch(DbException e){
					e.printStackTrace();
				}
				callback.onGetUsersMapSuccessed(mapUsers);
			};
		}.start();
	}
	
	public UserInfo findUserByUserID(int userID) throws DbException {
		return mDbUtils.findById(UserInfo.class, userID);
	}

	public UserInfo findUserByUserName(String userName) throws DbException {
		return mDbUtils.findFirst(Selector.from(UserInfo.class).where("userName", "=", userName));
	}
	
	/**
	 * Inserts or updates by primary key; a database error is only logged.
	 */
	public void saveUser(UserInfo user){
		try {
			mDbUtils.saveOrUpdate(user);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean handleResponse(String repsonse) {
		switch (requestType) {
		// A JSON array of users for mClassId: the class's membership rows are rebuilt from the
		// reply and each user is upserted. Returns true once the array parses, even if single
		// saves fail; a JSON error returns false.
		case REQUEST_USERS_TYPE:
			try {
				JSONArray jsonUsers = new JSONArray(repsonse);
				
				mUsers = new ArrayList<UserInfo>();
				
				ClassUserLoader cuLoader = null;
				
				try {
					cuLoader = new ClassUserLoader(mContext);
				} catch (DbException e1) {
					e1.printStackTrace();
				}
				// Other users' memberships in this class are deleted before re-inserting, so
				// someone dropped on the server disappears locally while the logged-in user's own
				// row stays. This also overwrites mUserId with the logged-in user's ID, which a
				// later requestUser will use.
				try{
					mUserId = ManagerFactory.managerFactory().accountManager().getUserId();
					mDbUtils.execNonQuery("delete from c_classuser_tab where userID != " + mUserId + " and classID = " + mClassId);
				}catch(DbException e){
					e.printStackTrace();
				}
				
				for (int i = 0; i < jsonUsers.length(); i++) {
					JSONObject jsonUser = jsonUsers.getJSONObject(i);
					UserInfo user = parseUser(jsonUser);
					
					try {
						mUsers.add(user);
						
						mDbUtils.saveOrUpdate(user);
						
						// If ClassUserLoader could not be created, users are still saved but no
						// membership rows are written.
						if(cuLoader != null){
							ClassUser cu = new ClassUser();
							cu.setClassID(mClassId);
							cu.setUserID(user.getUserID());
							// The user's role value is stored as the membership type.
							cu.setUserType(user.getRole());
							cuLoader.saveClassUser(cu);
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// A single user object, parsed and upserted. A JSON error here falls through to default
		// and returns false.
		case REQUEST_USER_TYPE:
			try {
				JSONObject jsonUser = new JSONObject(repsonse);
				mUser = parseUser(jsonUser);
				
				try {
					mDbUtils.saveOrUpdate(mUser);
				} catch (DbException e) {
					e.printStackTrace();
				}
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		default:
			break;
		}

		return false;
	}

	private UserInfo parseUser(JSONObject jsonUser) {
		UserInfo user = new UserInfo();
		user.setUserID(JsonUtil.getInt(jsonUser, "userID"));
		user.setUserName(JsonUtil.getString(jsonUser, "userName"));
		user.setName(JsonUtil.getString(jsonUser, "name"));
		user.setStudentID(JsonUtil.getString(jsonUser, "studentID"));
		user.setEmail(JsonUtil.getString(jsonUser, "email"));
		user.setTelphone(JsonUtil.getString(jsonUser, "telphone"));
		user.setSex(JsonUtil.getInt(jsonUser, "sex"));
		user.setRole(JsonUtil.getInt(jsonUser, "role"));
		user.setRemark(JsonUtil.getString(jsonUser, "remark"));
		user.setAvatar(JsonUtil.getString(jsonUser, "avatar"));
		return user;
	}

	@Override
	public void handleSucceed() {
		switch (requestType) {
		case REQUEST_USER_TYPE:
			if (mCallback != null) {
				mCallback.onRequestUserSuccessed(mUser);
			}
			break;
		// After the callback, the class list for the logged-in user is queried; a failure to
		// create the ClassLoader is only logged.
		case REQUEST_USERS_TYPE:
			if(mCallback != null){
				mCallback.onRequestUsersSuccessed(mUsers);
			}
			
			try {
				AccountManager manager = ManagerFactory.managerFactory().accountManager();
				// Fully qualified to avoid a clash with java.lang.ClassLoader.
				com.syrarel.umooc.classes.loader.ClassLoader cl = new com.syrarel.umooc.classes.loader.ClassLoader(mContext);
				cl.queryClassList(0, manager.getUserId());
			} catch (DbException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void handleCancel() {

	}

	@Override
	public void handleFail() {
		switch (requestType) {
		case REQUEST_USER_TYPE:
			if (mCallback != null) {
				mCallback.onRequestUserFailed();
			}
			break;
		case REQUEST_USERS_TYPE:
			if (mCallback != null) {
				mCallback.onRequestUsersFailed();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void handleDestroy() {
		
		
	}
	
	/**
	 * One success/failure pair per request kind; both single-user lookups use the first pair.
	 */
	public static interface UserCallback {
		public void onRequestUserSuccessed(UserInfo user);
		public void onRequestUserFailed();
		public void onRequestUsersSuccessed(List<UserInfo> users);
		public void onRequestUsersFailed();
	}
	
	/**
	 * Keyed by role value, as filled in queryUsers.
	 */
	public static interface ClassUserMapCallback{
		public void onGetUsersMapSuccessed(HashMap<Integer,List<UserInfo>> usersMap);
	}
}
