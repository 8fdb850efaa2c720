/*
 * Sends class-management requests to the server and reports each outcome to a listener the caller
 * supplies; it also reads class rows from a per-user local database. The requests cover delete,
 * archive, unarchive, name, code, date, year, info, course selection and student applications.
 * Each public request method records its kind in the inherited request_type field, builds the URL,
 * and hands off to startGetRequest (ids in the path) or startPostRequest (ids in a JSON body).
 * When the reply arrives, handleResponse judges it by its "status" field, and handleSucceed or
 * handleFail then use request_type to pick the listener. Because request_type is read only when
 * the reply arrives, a second call on the same instance before the first answers sends the first
 * reply to the second request's listener.
 */
package com.syrarel.umooctea.myclass;

import android.content.Context;
import android.util.Log;

import com.ralberio.okhttp.HttpUtils;
import com.ralberio.okhttp.JsonRequestParams;
import com.ralberio.okhttp.RequestCall;
import com.ralberio.okhttp.exception.RequestException;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.syrarel.table.Classes;
import com.syrarel.umooc.loader.BaseLoader;
import com.syrarel.umooc.manager.ManagerFactory;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyClassLoader extends BaseLoader {
    /**
     * Request kinds stored in request_type. The values only need to differ from one another;
     * handleSucceed and handleFail map each one to exactly one listener method, and any other
     * value reaches no listener.
     */
    private static final int DEL_CLASS_REQUEST_TYPE = 1;
    private static final int UPDATE_CLASS_REQUEST_TYPE = 2;
    private static final int UPDATE_CLASS_NAME_REQUEST_TYPE = 3;
    private static final int UPDATE_CLASS_CODE_REQUEST_TYPE = 4;
    private static final int UPDATE_CLASS_CREATETIME_REQUEST_TYPE = 5;
    private static final int UPDATE_CLASS__YEAR_REQUEST_TYPE = 6;
    private static final int UPDATE_CLASS__ARCHIVE_REQUEST_TYPE = 7;
    private static final int UPDATE_CLASS__UNARCHIVE_REQUEST_TYPE = 8;
    private static final int UPDATE_CLASS__CHECKCOURSE_REQUEST_TYPE = 9;
    private static final int ALL_APPLY_REQUEST_TYPE = 10;
    private static final int ONE_APPLY_REQUEST_TYPE = 11;

    private Context mContext;

    /**
     * Per-user local database opened in the constructor; only getClassByGroupID and
     * getClassByClassID read it.
     */
    private DbUtils dbUtils;
    /**
     * handleSucceed and handleFail call these listeners without a null check. The setter for a
     * request's listener must therefore run before that request is sent, or the reply throws
     * NullPointerException.
     */
    private MyClassLoaderCallback classLoaderCallback;
    private MyClassLoaderNameCodeCallback classLoaderNameCodeCallback;
    private MyClassLoaderDateYearCallback classLoaderDateYearCallback;
    private MyClassLoaderArchiveCallback classLoaderArchiveCallback;
    private MyClassLoaderCoursesCallBack classLoaderCoursesCallBack;
    private ClassLoaderApply applyCallback;


    /**
     * The first %s is always SERVICE_HOST. The delete, archive and unarchive templates have two
     * more %s for user id and class id in the path and are sent by GET; all the others take a JSON
     * body sent by POST.
     */
    private final String DELETE_CLASS_URL = "%s/class/delClass/%s/%s";
    private final String UPDATE_CLASS_INFO = "%s/class/updateClassInfo";
    private final String UPDATE_CLASS_NAME = "%s/class/updateClassName";
    private final String UPDATE_CLASS_CODE = "%s/class/updateClassCode";
    private final String UPDATE_CLASS_CREATETIME = "%s/class/updateClassCreateDate";
    private final String UPDATE_CLASS_YEAR = "%s/class/updateClassYear";
    private final String UPDATE_CLASS_CHECKEDCOURSE = "%s/class/updateClassCourse";
    private final String UPDATE_CLASS_ARCHIVE = "%s/class/placeOnFileClass/%s/%s";
    private final String UPDATE_CLASS_UNARCHIVE = "%s/class/canclePlaceOnFileClass/%s/%s";
    private final String ALL_APPLY = "%s/class/updateClassUsersStatus";
    private final String ONE_APPLY = "%s/class/updateClassUserStatus";
    /**
     * This is set only when the server answers with a status other than "success" and includes a
     * "msg" field. handleFail resets it after reporting, so a transport failure, an unparseable
     * body or a missing "msg" reports null.
     */
    private String mResultMsg;


    public MyClassLoader(Context context) {
        super(context);
        mContext = context;
        // The database name is fixed at construction from the current login name, so login "t01"
        // opens "t01_db". An instance kept across an account change keeps using that first
        // database.
        String loginname = ManagerFactory.managerFactory().accountManager()
                .getLoginName();
        dbUtils = DbUtils.create(context, loginname + "_db");
    }

    public void setMyClassLoaderCallback(MyClassLoaderCallback classLoaderCallback) {
        this.classLoaderCallback = classLoaderCallback;
    }

    public void setMyClassLoaderNameCodeCallback(MyClassLoaderNameCodeCallback classLoaderNameCodeCallback) {
        this.classLoaderNameCodeCallback = classLoaderNameCodeCallback;
    }

    public void setMyClassLoaderDateYearCallback(MyClassLoaderDateYearCallback classLoaderDateYearCallback) {
        this.classLoaderDateYearCallback = classLoaderDateYearCallback;
    }

    public void setMyClassLoaderArchiveCallback(MyClassLoaderArchiveCallback classLoaderArchiveCallback) {
        this.classLoaderArchiveCallback = classLoaderArchiveCallback;
    }

    public void setMyClassCheckedCourseCallback(MyClassLoaderCoursesCallBack classCheckedCourseCallback) {
        this.classLoaderCoursesCallBack = classCheckedCourseCallback;
    }

    public void setApplyCallback(ClassLoaderApply applyCallback) {
        this.applyCallback = applyCallback;
    }

    /*
        UPDATE_CLASS_NAME
     */
    public void updateClassName(String userId, String classId, String newClassName) {
        // Posts a body with keys userID, classID and className; for example ("u1", "c9", "Math")
        // sends userID u1, classID c9, className Math. The outcome goes to
        // classLoaderNameCodeCallback.
        request_type = UPDATE_CLASS_NAME_REQUEST_TYPE;
        mUrl = String.format(UPDATE_CLASS_NAME, SERVICE_HOST);
        setUrl(mUrl);
        pMap = new HashMap<>();
        pMap.put("userID", userId);
        pMap.put("classID", classId);
        pMap.put("className", newClassName);
        JSONObject jsonObject = new JSONObject(pMap);
        pMap.clear();
        startPostRequest(jsonObject, getUrl());
    }

    /*
        UPDATE_CLASS_CODE
     */
    public void updateClassCode(String userId, String classId, String newClassCode) {
        // Same pattern as updateClassName with the key classCode, and also reported through
        // classLoaderNameCodeCallback.
        request_type = UPDATE_CLASS_CODE_REQUEST_TYPE;
        mUrl = String.format(UPDATE_CLASS_CODE, SERVICE_HOST);
        setUrl(mUrl);
        pMap = new HashMap<>();
        pMap.put("userID", userId);
        pMap.put("classID", classId);
        pMap.put("classCode", newClassCode);
        JSONObject jsonObject = new JSONObject(pMap);
        pMap.clear();
        startPostRequest(jsonObject, getUrl());
    }

    /*
    DELETE_CLASS_URL
    */
    public void deleteClass(String userId, String classId) {
        request_type = DEL_CLASS_REQUEST_TYPE;
        // User u1 and class c9 give SERVICE_HOST/class/delClass/u1/c9. The ids are inserted as
        // given, with no URL encoding. The outcome goes to classLoaderCallback.
        mUrl = String.format(DELETE_CLASS_URL, SERVICE_HOST, userId, classId);
        setUrl(mUrl);
        startGetRequest(mUrl);

    }

    /*
    UPDATE_CLASS_INFO
    */
    public void updateClassInfo(String userId, String classId, String status, String opt) {
        // status and opt are sent unchanged as strings; the outcome goes to classLoaderCallback's
        // update-info methods.
        request_type = UPDATE_CLASS_REQUEST_TYPE;
        mUrl = String.format(UPDATE_CLASS_INFO, SERVICE_HOST);
        setUrl(mUrl);
        pMap = new HashMap<>();
        pMap.put("userID", userId);
        pMap.put("classID", classId);
        pMap.put("status", status);
        pMap.put("opt", opt);
        JSONObject jsonObject = new JSONObject(pMap);
        pMap.clear();
        startPostRequest(jsonObject, getUrl());
    }

    /*
      UPDATE_CLASS_CREATETIME
    */
    public void updateDate(String userId, String classId, String createDate) {
        // createDate is sent as given, with no format check here; the outcome goes to
        // classLoaderDateYearCallback.
        request_type = UPDATE_CLASS_CREATETIME_REQUEST_TYPE;
        setUrl(String.format(UPDATE_CLASS_CREATETIME, SERVICE_HOST));
        pMap = new HashMap<>();
        pMap.put("userID", userId);
        pMap.put("classID", classId);
        pMap.put("createDate", createDate);
        JSONObject jsonObject = new JSONObject(pMap);
        pMap.clear();
        startPostRequest(jsonObject, getUrl());
    }

    /*
        UPDATE_CLASS_YEAR
     */
    public void updateYear(String userId, String classId, String year) {
        // year is sent as a string with no check; the outcome shares classLoaderDateYearCallback
        // with updateDate.
        request_type = UPDATE_CLASS__YEAR_REQUEST_TYPE;
        setUrl(String.format(UPDATE_CLASS_YEAR, SERVICE_HOST));
        pMap = new HashMap<>();
        pMap.put("userID", userId);
        pMap.put("classID", classId);
        pMap.put("year", year);
        JSONObject jsonObject = new JSONObject(pMap);
        pMap.clear();
        startPostRequest(jsonObject, getUrl());
    }

    /*
        UPDATE_CLASS_ARCHIVE
     */
    public void archiveClass(String userId, String classId) {
        // GET with both ids in the path, for example SERVICE_HOST/class/placeOnFileClass/u1/c9;
        // the outcome goes to classLoaderArchiveCallback.
        request_type = UPDATE_CLASS__ARCHIVE_REQUEST_TYPE;
        mUrl = String.format(UPDATE_CLASS_ARCHIVE, SERVICE_HOST,
                userId, classId);
        setUrl(mUrl);
        startGetRequest(mUrl);
    }

    /*
        UPDATE_CLASS_UNARCHIVE
     */
    public void unArchiveClass(String userId, String classId) {
        // Uses the same listener as archiveClass but its separate UNArchive methods, chosen by
        // request_type.
        request_type = UPDATE_CLASS__UNARCHIVE_REQUEST_TYPE;
        mUrl = String.format(UPDATE_CLASS_UNARCHIVE, SERVICE_HOST,
                userId, classId);
        setUrl(mUrl);
        startGetRequest(mUrl);
    }

    /*
        UPDATE_CLASS__CHECKCOURSE
     */
    public void onUpdateCheckedCourse(String userId, String classId, String selectCourseIDs) {
        // selectCourseIDs is one string, not a list, so whatever separator the caller uses is sent
        // unchanged.
        request_type = UPDATE_CLASS__CHECKCOURSE_REQUEST_TYPE;
        setUrl(String.format(UPDATE_CLASS_CHECKEDCOURSE, SERVICE_HOST));
        pMap = new HashMap<>();
        pMap.put("userID", userId);
        pMap.put("classID", classId);
        pMap.put("selectCourseIDs", selectCourseIDs);
        JSONObject jsonObject = new JSONObject(pMap);
        pMap.clear();
        startPostRequest(jsonObject, getUrl());
    }

    /*
    ALL_APPLY
    */
    public void onAllApply(String userId, String classId, String status, String opt) {
        // The body has the same keys as updateClassInfo but goes to a different endpoint; the
        // outcome goes to applyCallback's all-apply methods.
        request_type = ALL_APPLY_REQUEST_TYPE;
        setUrl(String.format(ALL_APPLY, SERVICE_HOST));
        pMap = new HashMap<>();
        pMap.put("userID", userId);
        pMap.put("classID", classId);
        pMap.put("status", status);
        pMap.put("opt", opt);
        JSONObject jsonObject = new JSONObject(pMap);
        pMap.clear();
        startPostRequest(jsonObject, getUrl());
    }

    /*
        ONE_APPLY
    */
    public void onOneApply(String userId, String classId, String studentUserID, String status, String opt) {
        // Adds studentUserID to name the single applicant whose status changes; the outcome goes
        // to applyCallback's one-apply methods.
        request_type = ONE_APPLY_REQUEST_TYPE;
        setUrl(String.format(ONE_APPLY, SERVICE_HOST));
        pMap = new HashMap<>();
        pMap.put("userID", userId);
        pMap.put("classID", classId);
        pMap.put("studentUserID", studentUserID);
        pMap.put("status", status);
        pMap.put("opt", opt);
        JSONObject jsonObject = new JSONObject(pMap);
        pMap.clear();
        startPostRequest(jsonObject, getUrl());
    }

    /**
     * Only a reply that handleResponse accepts reaches handleSucceed. A transport failure, a
     * rejected reply or an IOException while reading the body all end in handleFail.
     */
    private void startGetRequest(String url) {
        HttpUtils.getCall(url).asyncExecute(new RequestCall.RequestCallback() {

            @Override
            public void onFailed(RequestException requestException) {
                handleFail();
            }

            @Override
            public void onSuccessed(RequestCall.ResponseResult responseResult) {
                try {
                    // getData can throw IOException. Catching it means the listener still hears a
                    // failure, with a null message unless an earlier parse set one.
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
     * Routes outcomes exactly like startGetRequest; the JSON object becomes the body of a POST to
     * url.
     */
    private void startPostRequest(JSONObject data, String url) {
        JsonRequestParams jsonRequestParams = new JsonRequestParams(url);
        jsonRequestParams.setData(data);

        HttpUtils.postCall(jsonRequestParams).asyncExecute(new RequestCall.RequestCallback() {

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
     * Cancellation reports nothing to any listener.
     */
    @Override
    public void handleCancel() {

    }

    @Override
    public void handleFail() {
        if (request_type == DEL_CLASS_REQUEST_TYPE) {
            classLoaderCallback.onDeleteClassFailed(mResultMsg);
        } else if (request_type == UPDATE_CLASS_REQUEST_TYPE) {
            classLoaderCallback.onUpdateInfoFailed(mResultMsg);
        } else if (request_type == UPDATE_CLASS_NAME_REQUEST_TYPE) {
            classLoaderNameCodeCallback.onUpdateClassNameFail(mResultMsg);
        } else if (request_type == UPDATE_CLASS_CODE_REQUEST_TYPE) {
            classLoaderNameCodeCallback.onUpdateClassCodeFail(mResultMsg);
        } else if (request_type == UPDATE_CLASS_CREATETIME_REQUEST_TYPE) {
            classLoaderDateYearCallback.onUpdateClassCreateTimeFail(mResultMsg);
        } else if (request_type == UPDATE_CLASS__YEAR_REQUEST_TYPE) {
            classLoaderDateYearCallback.onUpdateClassYearFail(mResultMsg);
        } else if (request_type == UPDATE_CLASS__ARCHIVE_REQUEST_TYPE) {
            classLoaderArchiveCallback.onUpdateClassArchiveFail(mResultMsg);
        } else if (request_type == UPDATE_CLASS__UNARCHIVE_REQUEST_TYPE) {
            classLoaderArchiveCallback.onUpdateClassUNArchiveFail(mResultMsg);
        } else if (request_type == UPDATE_CLASS__CHECKCOURSE_REQUEST_TYPE) {
            classLoaderCoursesCallBack.onUpdateCheckedCourseFailed(mResultMsg);
        } else if (request_type == ALL_APPLY_REQUEST_TYPE) {
            applyCallback.onAllApplyFailed(mResultMsg);
        } else if (request_type == ONE_APPLY_REQUEST_TYPE) {
            applyCallback.onOneApplyFailed(mResultMsg);
        }
        mResultMsg = null;
    }

    @Override
    public boolean handleResponse(String repsonse) {
        Log.i("取消归档", repsonse);
        JSONObject json;
        try {
            json = new JSONObject(repsonse);
            if (json.getString("status").equals("success")) {
                return true;
            } else {
                mResultMsg = json.getString("msg");
                Log.i("错误信息==", mResultMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void handleContentLength(long contentLength) {
        super.handleContentLength(contentLength);
    }

    @Override
    public void handleSucceed() {
        if (request_type == DEL_CLASS_REQUEST_TYPE) {
            classLoaderCallback.onDeleteClassSuccessed();
        } else if (request_type == UPDATE_CLASS_REQUEST_TYPE) {
            classLoaderCallback.onUpdateInfoSuccessed();
        } else if (request_type == UPDATE_CLASS_NAME_REQUEST_TYPE) {
            classLoaderNameCodeCallback.onUpdateClassNameSuccessed();
        } else if (request_type == UPDATE_CLASS_CODE_REQUEST_TYPE) {
            classLoaderNameCodeCallback.onUpdateClassCodeSuccessed();
        } else if (request_type == UPDATE_CLASS_CREATETIME_REQUEST_TYPE) {
            classLoaderDateYearCallback.onUpdateClassCreateTimeSuccessed();
        } else if (request_type == UPDATE_CLASS__YEAR_REQUEST_TYPE) {
            classLoaderDateYearCallback.onUpdateClassYearSuccessed();
        } else if (request_type == UPDATE_CLASS__ARCHIVE_REQUEST_TYPE) {
            classLoaderArchiveCallback.onUpdateClassArchiveSuccessed();
        } else if (request_type == UPDATE_CLASS__UNARCHIVE_REQUEST_TYPE) {
            classLoaderArchiveCallback.onUpdateClassUNArchiveSuccessed();
        } else if (request_type == UPDATE_CLASS__CHECKCOURSE_REQUEST_TYPE) {
            classLoaderCoursesCallBack.onUpdateCheckedCourseSuccessed();
        } else if (request_type == ALL_APPLY_REQUEST_TYPE) {
            applyCallback.onAllApplySuccessed();
        } else if (request_type == ONE_APPLY_REQUEST_TYPE) {
            applyCallback.onOneApplySuccessed();
        }
    }

    @Override
    public void handleDestroy() {

    }

    /**
     * Reads the first locally stored class whose groupID column matches. It does not depend on
     * request_type or any network request, and DbException goes to the caller.
     */
    public Classes getClassByGroupID(String groupID) throws DbException {
        return dbUtils.findFirst(Selector.from(Classes.class).where("groupID", "=", groupID));
    }

    /**
     * Same lookup as getClassByGroupID, matched on the classID column.
     */
    public Classes getClassByClassID(String classID) throws DbException {
        return dbUtils.findFirst(Selector.from(Classes.class).where("classID", "=", classID));
    }


    /**
     * Outcomes of deleteClass and updateClassInfo. A failure method gets the server's "msg", or
     * null after a transport error, an unreadable body or a reply without "msg".
     */
    public interface MyClassLoaderCallback {
        public void onDeleteClassSuccessed();

        public void onDeleteClassFailed(String resultMsg);

        public void onUpdateInfoSuccessed();

        public void onUpdateInfoFailed(String resultMsg);
    }

    /**
     * Outcomes of updateClassName and updateClassCode; request_type decides which pair of methods
     * fires.
     */
    public interface MyClassLoaderNameCodeCallback {
        public void onUpdateClassNameSuccessed();

        public void onUpdateClassNameFail(String resultMsg);

        public void onUpdateClassCodeSuccessed();

        public void onUpdateClassCodeFail(String resultMsg);
    }

    /**
     * Outcomes of updateDate and updateYear.
     */
    public interface MyClassLoaderDateYearCallback {
        public void onUpdateClassCreateTimeSuccessed();

        public void onUpdateClassCreateTimeFail(String resultMsg);

        public void onUpdateClassYearSuccessed();

        public void onUpdateClassYearFail(String resultMsg);
    }

    /**
     * Outcomes of archiveClass and unArchiveClass.
     */
    public interface MyClassLoaderArchiveCallback {
        public void onUpdateClassArchiveSuccessed();

        public void onUpdateClassArchiveFail(String resultMsg);

        public void onUpdateClassUNArchiveSuccessed();

        public void onUpdateClassUNArchiveFail(String resultMsg);
    }

    /**
     * Outcomes of onUpdateCheckedCourse.
     */
    public interface MyClassLoaderCoursesCallBack {
        public void onUpdateCheckedCourseSuccessed();

        public void onUpdateCheckedCourseFailed(String resultMsg);
    }

    /**
     * Outcomes of onAllApply and onOneApply.
     */
    public interface ClassLoaderApply {
        public void onAllApplySuccessed();

        public void onAllApplyFailed(String resultMsg);

        public void onOneApplySuccessed();

        public void onOneApplyFailed(String resultMsg);
    }


}
