/*
 * Keeps a user's classes and class memberships in a per-login SQLite database through xUtils
 * DbUtils, and syncs them with the backend over HTTP, including quit, cancel-quit and cancel-join
 * requests for one class. Callers set the callback, user id, status and class id through the
 * setters, then call a request method. Each request method records its kind in the shared
 * requestType field, formats a URL and runs an asynchronous call. handleResponse parses the body
 * by that kind and updates the Classes and ClassUser tables, and handleSucceed or handleFail then
 * reports to the Callback. requestType, mClassess and mClassStatus are shared fields, so a second
 * request started before the first answers overwrites them. When isNetworkAvailable() returns
 * false, the class list is read from the database on a worker thread instead.
 */
package com.syrarel.umooc.classes.loader;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ralberio.okhttp.HttpUtils;
import com.ralberio.okhttp.RequestCall;
import com.ralberio.okhttp.exception.RequestException;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.syrarel.table.ClassUser;
import com.syrarel.table.Classes;
import com.syrarel.table.UserInfo;
import com.syrarel.umooc.loader.BaseLoader;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.util.JsonUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassLoader extends BaseLoader {

    /**
     * Message codes that the worker thread in requestClasses passes to postFromWorker and that its
     * handler matches against msg.what.
     */
    private final int SUCCEED = 0x0001;
    private final int FAIL = 0x0000;
    private final int WAIT = -0x0002;

    /**
     * In each template the %s takes BACKEND_SERVICE_HOST and the two %d take the values in the
     * order given to String.format. getUserClasses takes the user id then mStatus, while the other
     * templates take the user id then the class id; for example, host h, user 7 and status 1 give
     * h/class/getUserClasses/7/1.
     */
    private final String REQUEST_CLASSLIST_URL = "%s/class/getUserClasses/%d/%d";
    private final String REQUEST_EXIT_CLASS_URL = "%s/class/quitClass/%d/%d";
    private final String REQUEST_CANCELEXIT_CLASS_URL = "%s/class/cancelQuitClass/%d/%d";
    private final String REQUEST_CANCELJOIN_CLASS_URL = "%s/class/cancelJoinClass/%d/%d";
    private final String REQUEST_CLASSINFO_URL = "%s/class/getUserInfo/%d/%d";

    /**
     * Stored in requestType before each call so that handleResponse knows how to parse the body
     * and handleSucceed knows which callback overload to use.
     */
    private final int REQUEST_CLASS_TYPE = 0x00;
    private final int REQUEST_CLASSLIST_TYPE = 0x01;
    private final int REQUEST_EXIT_CLASS_TYPE = 0x02;
    private final int REQUEST_CANCEL_EXIT_CLASS_TYPE = 0x03;
    private final int REQUEST_CANCEL_JOIN_CLASS_TYPE = 0x04;
    private int requestType;

    /**
     * The list overload answers the class-list and single-class requests; the varargs overload
     * answers quit and cancel requests, with either one status value or none.
     */
    public interface Callback {

        public void onRequestSuccess(ArrayList<Classes> classess);

        public void onRequestSuccess(int... status);

        public void onRequestFail();
    }

    // 数据请求回调
    private Callback mCallback;
    // 用户ID
    private int mUserId;
    // 请求参数
    private int mStatus;
    /**
     * Result of the latest list or single-class request; it is written by the worker thread or by
     * handleResponse and read when the callback runs.
     */
    private ArrayList<Classes> mClassess;
    // 刷新
    private boolean mRefresh;
    // 退出班级参数
    private int mClassId;
    // 退出班级请求状态
    private int mClassStatus;

    /**
     * Opened on a database named after the login name plus "_db", so each login keeps its own
     * class tables.
     */
    private DbUtils dbUtils;

    /**
     * Creates both tables if they are absent; a DbException is only printed, and construction goes
     * on.
     */
    public ClassLoader(Context context) {
        super(context);

        String loginname = ManagerFactory.managerFactory().accountManager().getLoginName();
        dbUtils = DbUtils.create(context, loginname + "_db");
        try {
            dbUtils.createTableIfNotExist(Classes.class);
            dbUtils.createTableIfNotExist(ClassUser.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public void setRefresh(boolean refresh) {
        mRefresh = refresh;
    }

    public void setClassId(int classId) {
        mClassId = classId;
    }

    /**
     * Reads mUserId and mStatus, so setUserId and setStatus must be called first; mStatus both
     * picks the local filter in queryClassList and becomes the last URL segment.
     */
    public void requestClasses() {

        requestType = REQUEST_CLASSLIST_TYPE;
        // With no network, cached rows are queried instead of calling the backend.
        if (!isNetworkAvailable()) {
            // A new handler is installed on each offline call; SUCCEED delivers mClassess, FAIL
            // calls onRequestFail, and any other code is ignored.
            mHttpHandler = new Handler() {
                public void dispatchMessage(Message msg) {
                    super.dispatchMessage(msg);

                    switch (msg.what) {
                    case FAIL:
                        if (mCallback != null) {
                            mCallback.onRequestFail();
                        }
                        break;
                    case SUCCEED:
                        if (mCallback != null) {
                            mCallback.onRequestSuccess(mClassess);
                        }
                        break;
                    default:
                        break;
                    }
                };
            };

            mHttpThread = new Thread() {

                public void run() {
                    super.run();

                    try {
                        // The database query runs on this worker thread, and the result is handed
                        // back only through the posted message code.
                        mClassess = queryClassList(mStatus, mUserId);
                        postFromWorker(SUCCEED);
                    } catch (DbException e) {
                        e.printStackTrace();
                        postFromWorker(FAIL);
                    }
                };
            };

            mHttpThread.start();
        } else {
            mUrl = String.format(REQUEST_CLASSLIST_URL, BACKEND_SERVICE_HOST, mUserId, mStatus);

            HttpUtils.getCall(mUrl).asyncExecute(new RequestCall.RequestCallback() {
                @Override
                public void onFailed(RequestException requestException) {
                    handleFail();
                }

                @Override
                public void onSuccessed(RequestCall.ResponseResult responseResult) {
                    try {
                        // handleResponse returns false when parsing or the database update fails,
                        // and an IOException from getData is also reported as a failure.
                        if (handleResponse(responseResult.getData())) {
                            handleSucceed();
                        } else {
                            handleFail();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handleFail();
                    }
                }
            });
        }
    }

    public void requestExitClass() {

        // 100 marks "no server status to report". handleSucceed passes mClassStatus to the
        // callback only when handleResponse has replaced this value with a status returned by the
        // server.
        mClassStatus = 100;
        requestType = REQUEST_EXIT_CLASS_TYPE;

        mUrl = String.format(REQUEST_EXIT_CLASS_URL, BACKEND_SERVICE_HOST, mUserId, mClassId);

        HttpUtils.getCall(mUrl).asyncExecute(new RequestCall.RequestCallback() {
            @Override
            public void onFailed(RequestException requestException) {
                handleFail();
            }

            @Override
            public void onSuccessed(RequestCall.ResponseResult responseResult) {
                try {
                    if (handleResponse(responseResult.getData())) {
                        handleSucceed();
                    } else {
                        handleFail();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handleFail();
                }
            }
        });
    }

    /**
     * Uses mUserId and mClassId from the setters; success goes through the default branch of
     * handleSucceed, which calls onRequestSuccess() with no arguments.
     */
    public void cancelRequestExitClass() {

        mClassStatus = 100;
        requestType = REQUEST_CANCEL_EXIT_CLASS_TYPE;

        mUrl = String.format(REQUEST_CANCELEXIT_CLASS_URL, BACKEND_SERVICE_HOST, mUserId, mClassId);

        HttpUtils.getCall(mUrl).asyncExecute(new RequestCall.RequestCallback() {
            @Override
            public void onFailed(RequestException requestException) {
                handleFail();
            }

            @Override
            public void onSuccessed(RequestCall.ResponseResult responseResult) {
                try {
                    if (handleResponse(responseResult.getData())) {
                        handleSucceed();
                    } else {
                        handleFail();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handleFail();
                }
            }
        });
    }

    public void cancelRequestJoinClass() {

        // handleResponse does not change mClassStatus on this path, so handleSucceed reports
        // success with no arguments.
        mClassStatus = 100;
        requestType = REQUEST_CANCEL_JOIN_CLASS_TYPE;

        mUrl = String.format(REQUEST_CANCELJOIN_CLASS_URL, BACKEND_SERVICE_HOST, mUserId,
                mClassId);

        HttpUtils.getCall(mUrl).asyncExecute(new RequestCall.RequestCallback() {
            @Override
            public void onFailed(RequestException requestException) {
                handleFail();
            }

            @Override
            public void onSuccessed(RequestCall.ResponseResult responseResult) {
                try {
                    if (handleResponse(responseResult.getData())) {
                        handleSucceed();
                    } else {
                        handleFail();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handleFail();
                }
            }
        });
    }

    /**
     * Takes the ids as arguments rather than from the setters and leaves mUserId and mClassId
     * untouched; success delivers a one-element list.
     */
    public void requestClass(int userId, int classId) {

        requestType = REQUEST_CLASS_TYPE;

        mUrl = String.format(REQUEST_CLASSINFO_URL, BACKEND_SERVICE_HOST, userId, classId);

        HttpUtils.getCall(mUrl).asyncExecute(new RequestCall.RequestCallback() {
            @Override
            public void onFailed(RequestException requestException) {
                handleFail();
            }

            @Override
            public void onSuccessed(RequestCall.ResponseResult responseResult) {
                try {
                    if (handleResponse(responseResult.getData())) {
                        handleSucceed();
                    } else {
                        handleFail();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handleFail();
                }
            }
        });
    }

    @Override
    public boolean handleResponse(String repsonse) {

        switch (requestType) {
        case REQUEST_CLASS_TYPE:
            try {
                // Only name, code and status are read, so the other fields of the single Classes
                // object keep their defaults, and mClassess is replaced by this one-element list.
                JSONObject classJson = new JSONObject(repsonse);

                String className = JsonUtil.getString(classJson, "name");
                String classCode = JsonUtil.getString(classJson, "code");
                int status = JsonUtil.getInt(classJson, "status");

                mClassess = new ArrayList<Classes>();
                Classes classes = new Classes();
                classes.setName(className);
                classes.setCode(classCode);
                classes.setStatus(status);
                mClassess.add(classes);

                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case REQUEST_CLASSLIST_TYPE:
            try {
                // A body that is not a JSON array throws before the delete below, which leaves the
                // cached memberships untouched.
                JSONArray classJa = new JSONArray(repsonse);
                try {
                    // All of this user's membership rows are removed before parsing, so classes
                    // missing from the response drop out of the joined query; the Classes rows
                    // themselves stay.
                    dbUtils.delete(ClassUser.class,
                            WhereBuilder.b("userID", "=", mUserId));
                    parseClasses(classJa);
                    mClassess = queryClassList(mStatus, mUserId);
                    return true;
                } catch (DbException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case REQUEST_EXIT_CLASS_TYPE:
            try {
                JSONObject json = new JSONObject(repsonse);
                int status = JsonUtil.getInt(json, "status");
                // status 1：已退出；0：失败；其他：保存为班级用户状态
                if (status == 1) {
                    // Deletes the local student membership row, removes the "class_" + id entry
                    // from the account's push IDs and broadcasts tags_changed_action.
                    exitClass(mUserId, mClassId);
                    ManagerFactory.managerFactory().accountManager().getAccount().getPushIDs()
                            .remove("class_" + mClassId);
                    mContext.sendBroadcast(new Intent("tags_changed_action"));
                    return true;
                } else if (status == 0) {
                    return false;
                } else {
                    try {
                        // For example, a server status of 2 is written to this user's membership
                        // row, and handleSucceed then calls onRequestSuccess(2).
                        mClassStatus = status;
                        updateClassUserStatus(mClassId, mUserId, mClassStatus);
                        return true;
                    } catch (DbException e) {
                        e.printStackTrace();
                        MobclickAgent.reportError(mContext, e);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        MobclickAgent.reportError(mContext, e);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case REQUEST_CANCEL_EXIT_CLASS_TYPE:
            try {
                JSONObject json = new JSONObject(repsonse);
                String status = JsonUtil.getString(json, "status");
                // A "success" status sets the local membership status back to 1; a DbException
                // there is only printed, and the request still counts as a success.
                if (status.equals("success")) {
                    // 取消退出班级
                    try {
                        cancelExitClass(mClassId, mUserId);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case REQUEST_CANCEL_JOIN_CLASS_TYPE:
            JSONObject json = null;
            try {
                json = new JSONObject(repsonse);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // When "success" is true, the user's rows for the class are deleted; a DbException
            // there is only printed, and the request still counts as a success.
            boolean status = JsonUtil.getBoolean(json, "success");
            if (status) {
                // 取消加入班级
                try {
                    cancelJoinClass(mClassId, mUserId);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                return true;
            }
            break;
        }

        return false;
    }

    @Override
    public void handleSucceed() {

        // Picks the callback overload by requestType. mCallback is called without a null check, so
        // setCallback must be called before any request method.
        switch (requestType) {
        case REQUEST_CLASSLIST_TYPE:
            mCallback.onRequestSuccess(mClassess);
            break;
        case REQUEST_EXIT_CLASS_TYPE:
            if (mClassStatus != 100) {
                mCallback.onRequestSuccess(new int[] { mClassStatus });
            } else {
                mCallback.onRequestSuccess();
            }
            break;
        case REQUEST_CANCEL_JOIN_CLASS_TYPE:
            if (mClassStatus != 100) {
                mCallback.onRequestSuccess(new int[] { mClassStatus });
            } else {
                mCallback.onRequestSuccess();
            }
            break;
        case REQUEST_CLASS_TYPE:
            mCallback.onRequestSuccess(mClassess);
            break;
        default:
            mCallback.onRequestSuccess();
            break;
        }
    }

    @Override
    public void handleCancel() {

    }

    /**
     * Same precondition as handleSucceed: the callback must already be set.
     */
    @Override
    public void handleFail() {
        mCallback.onRequestFail();
    }

    @Override
    public void handleDestroy() {

    }

    /**
     * Each array element becomes a Classes row, saved or updated, plus a student-role ClassUser
     * row for mUserId that carries the element's status.
     */
    private void parseClasses(JSONArray classJa) throws JSONException {

        for (int i = 0; i < classJa.length(); i++) {
            // A JSONException from getJSONObject stops the whole loop and reaches handleResponse,
            // and elements already saved stay in the database.
            JSONObject classJson = classJa.getJSONObject(i);
            Classes clazz = new Classes();
            clazz.setStudents(JsonUtil.getInt(classJson, "students"));
            clazz.setClassID(JsonUtil.getInt(classJson, "classID"));
            clazz.setCode(JsonUtil.getString(classJson, "code"));
            clazz.setName(JsonUtil.getString(classJson, "name"));
            clazz.setLife(JsonUtil.getInt(classJson, "life"));
            clazz.setYear(JsonUtil.getString(classJson, "year"));
            clazz.setGroupID(JsonUtil.getString(classJson, "groupID"));
            clazz.setTeaname(JsonUtil.getString(classJson, "teaname"));
            // Save errors are printed per element, and the loop goes on with the membership row
            // and the next element.
            try {
                saveOrUpdateClassToDB(clazz);
            } catch (DbException e) {
                e.printStackTrace();
            }
            ClassUser cu = new ClassUser();
            cu.setClassID(clazz.getClassID());
            cu.setStatus(JsonUtil.getInt(classJson, "status"));
            cu.setUserType(UserInfo.ROLE_STU);
            cu.setUserID(mUserId);
            // joinDate is set only when the key exists and is not JSON null; the value is read as
            // epoch milliseconds for new Date(long).
            if(classJson.has("joinDate") && !classJson.isNull("joinDate")) {
                cu.setJoinDate(new Date(JsonUtil.getLong(classJson, "joinDate")));
            }
            try {
                saveOrUpdateClassUserToDB(cu);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * status 0 returns every class joined to this user. Status 1 keeps only rows with cu.status !=
     * 0 and c.life = 0, and any other value keeps rows with cu.status != 0 and c.life = 1. Rows
     * are ordered by year descending, then classid descending; for example, status 5 behaves like
     * 2.
     */
    public ArrayList<Classes> queryClassList(int status, int userID) throws DbException {

        ArrayList<Classes> classess = new ArrayList<Classes>();

        List<DbModel> modelList = null;
        if (status == 0) {
            modelList = dbUtils
                    .findDbModelAll(new SqlInfo(
                            "select distinct c.classid, c.year, c.name, c.students, cu.status, c.groupID, c.code, c.teaname from c_class_tab c join c_classuser_tab cu on c.classid = cu.classid where cu.userid = "
                                    + userID + " order by c.year desc,c.classid  desc"));
        } else if (status == 1) {
            modelList = dbUtils
                    .findDbModelAll(new SqlInfo(
                            "select distinct c.classid, c.year,c.name, c.students, cu.status, c.groupID, c.code, c.teaname from c_class_tab c join c_classuser_tab cu on c.classid = cu.classid where cu.status != 0 and c.life = 0 and cu.userid = "
                                    + userID + " order by c.year desc,c.classid  desc"));
        } else {
            modelList = dbUtils
                    .findDbModelAll(new SqlInfo(
                            "select distinct c.classid, c.year,c.name, c.students, cu.status, c.groupID, c.code, c.teaname from c_class_tab c join c_classuser_tab cu on c.classid = cu.classid where cu.status != 0 and c.life = 1 and cu.userid = "
                                    + userID + " order by c.year desc,c.classid  desc"));
        }
        // When DbUtils returns no list, an empty ArrayList is returned.
        if (modelList != null) {
            for (int i = 0; i < modelList.size(); i++) {
                DbModel model = modelList.get(i);
                HashMap<String, String> dataMap = model.getDataMap();
                Classes cModel = new Classes();
                cModel.setClassID(model.getInt("classID"));
                cModel.setClassName(model.getString("name"));
                cModel.setStatus(model.getInt("status"));
                cModel.setGroupID(model.getString("groupID"));
                cModel.setCode(model.getString("code"));
                cModel.setTeaname(model.getString("teaname"));
                cModel.setYear(model.getString("year"));

                // A null students column maps to 0 rather than being read through getInt.
                if (dataMap.get("students") == null) {
                    cModel.setStudents(0);
                } else {
                    cModel.setStudents(model.getInt("students"));
                }
                classess.add(cModel);
            }
        }

        return classess;
    }

    /**
     * Removes only the student-role membership row for this user and class; the Classes row is
     * kept, and a DbException is only printed.
     */
    public void exitClass(int userID, int classID) {

        try {
            Classes clazz = getClassByID(classID);
            String groupID = "";
            if (clazz != null) {
                groupID = clazz.getGroupID();
            }
            dbUtils.delete(ClassUser.class,
                    WhereBuilder.b("userID", "=", userID).and("classID", "=", classID)
                            .and("userType", "=", UserInfo.ROLE_STU));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Primary-key lookup through DbUtils on the Classes entity.
     */
    public Classes getClassByID(int classID) throws DbException {
        return dbUtils.findById(Classes.class, classID);
    }

    public Classes getClassByGroupID(String groupID) throws DbException {
        // Returns the first matching row, or whatever findFirst gives when none matches.
        return dbUtils.findFirst(Selector.from(Classes.class).where("groupID", "=",
                groupID));
    }

    /**
     * The class id is passed as a string and compared in the where clause.
     */
    public Classes getClassByClassID(String classID) throws DbException {
        return dbUtils.findFirst(Selector.from(Classes.class).where("classID", "=",
                classID));
    }

    /**
     * groupID is bound as a ? parameter. The method returns null when no joined row exists or when
     * the query throws, because classes is still null then. Only classID, name, status and groupID
     * are filled.
     */
    public Classes findClasses(String groupID, int userID) {

        Classes classes = null;
        try {
            DbModel model = dbUtils
                    .findDbModelFirst(new SqlInfo(
                            "select distinct c.classid, c.name, cu.status, c.groupID from c_class_tab c join c_classuser_tab cu on c.classid = cu.classid where c.groupID=?"
                                    + " and cu.userid = " + userID, groupID));
            if (model == null) {
                return null;
            }
            classes = new Classes();
            classes.setClassID(model.getInt("classID"));
            classes.setClassName(model.getString("name"));
            classes.setStatus(model.getInt("status"));
            classes.setGroupID(model.getString("groupID"));
        } catch (DbException e) {
            e.printStackTrace();
        }

        return classes;
    }

    /**
     * Saves the class first, then the membership, with no transaction, so a failure on the second
     * write leaves the class row saved.
     */
    public void joinClass(Classes clazz, ClassUser cu) throws DbException {

        saveOrUpdateClassToDB(clazz);
        saveOrUpdateClassUserToDB(cu);
    }

    public void updateStatus(ClassUser cu) throws DbException {

        saveOrUpdateClassUserToDB(cu);
    }

    public void updateClass(Classes clazz) throws DbException {
        saveOrUpdateClassToDB(clazz);
    }

    /**
     * DbUtils decides between insert and update from the entity's id.
     */
    private void saveOrUpdateClassToDB(Classes clazz) throws DbException {
        dbUtils.saveOrUpdate(clazz);
    }

    /**
     * Updates every row for this class and user, whatever userType they have, unlike
     * saveOrUpdateClassUserToDB, which matches student rows only.
     */
    private void updateClassUserStatus(int classID, int userID, int status)
            throws DbException {
        dbUtils.execNonQuery(String
                .format("update c_classuser_tab set status = %d where classID=%d and userID=%d", status,
                        classID, userID));
    }

    /**
     * Sets the membership status back to 1.
     */
    private void cancelExitClass(int classID, int userID) throws DbException {
        updateClassUserStatus(classID, userID, 1);
    }

    /**
     * Deletes every membership row for this class and user, whatever their userType.
     */
    private void cancelJoinClass(int classID, int userID) throws DbException {
        dbUtils.execNonQuery(String
                .format("delete from c_classuser_tab where classID=%d and userID=%d", classID,
                        userID));
    }

    /**
     * Looks up the student-role row for the class and user.
     */
    private void saveOrUpdateClassUserToDB(ClassUser cu) throws DbException {
        ClassUser dbCU = dbUtils.findFirst(Selector.from(ClassUser.class)
                .where("classID", "=", cu.getClassID()).and("userID", "=", cu.getUserID())
                .and("userType", "=", UserInfo.ROLE_STU));
        // An existing row has only its status column updated, so fields such as joinDate keep
        // their stored values; otherwise the whole object is inserted.
        if (dbCU != null) {
            dbUtils.update(
                    cu,
                    WhereBuilder.b("classID", "=", cu.getClassID())
                            .and("userID", "=", cu.getUserID())
                            .and("userType", "=", UserInfo.ROLE_STU), "status");
        } else {
            dbUtils.save(cu);
        }
    }
}
