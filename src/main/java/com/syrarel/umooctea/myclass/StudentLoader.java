/*
 * Fetches class applications from the server, either for one class or across all of a user's
 * classes, and gives the parsed list to the matching listener. Each fetch stores its kind in the
 * inherited request_type and starts the inherited executeGet. handleResponse parses the body with
 * Gson into the list field for that kind. handleSucceed or handleFail then read request_type again
 * to choose the listener, so each instance should have only one fetch in flight.
 */
package com.syrarel.umooctea.myclass;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syrarel.umooc.loader.BaseLoader;
import com.syrarel.umooc.util.StringUtil;

import java.util.List;

public class StudentLoader extends BaseLoader {
    private Context mContext;
    private StudentLoaderCallBack studentLoaderCallBack;
    private AllApplyLoaderCallBack allApplyCallBack;
    /**
     * Filled by handleResponse and passed to the listener by handleSucceed; each successful fetch
     * of the same kind replaces it.
     */
    private List<StudentBean> studentsList;
    private List<AllApplyBean> allApplyList;
    /**
     * The two request kinds only need to differ: 1 selects the all-classes list and 12 the
     * single-class list.
     */
    private static final int ALL_APPLY_REQUEST_TYPE = 1;

    /**
     * ALLCLASS_APPLY takes only the user id and serves getAllApplyList. CLASS_APPLY takes the user
     * and class ids and serves getStudentsApply. For example, host H, user "u1" and class "c9"
     * give H/class/classApply/u1/c9.
     */
    private static final String ALLCLASS_APPLY = "%s/class/getAllClassApply/%s";
    private static final String CLASS_APPLY = "%s/class/classApply/%s/%s";
    private static final int APPLY_REQUEST_TYPE = 12;

    public StudentLoader(Context context) {
        super(context);
        mContext = context;
    }

    public void setStudentApplyCallBack(StudentLoaderCallBack studentLoaderCallBack) {
        this.studentLoaderCallBack = studentLoaderCallBack;
    }

    public void setAllApplyCallBack(AllApplyLoaderCallBack allApplyCallBack) {
        this.allApplyCallBack = allApplyCallBack;
    }

    /*
*getApplyList
*/
    public void getStudentsApply(String userId, String classId) {
        request_type = APPLY_REQUEST_TYPE;
        mUrl = String.format(CLASS_APPLY, SERVICE_HOST, userId, classId);
        setUrl(mUrl);
        executeGet();
    }

/*
*getAllApplyList
*/

    public void getAllApplyList(String userId) {
        request_type = ALL_APPLY_REQUEST_TYPE;
        mUrl = String.format(ALLCLASS_APPLY, SERVICE_HOST,
                userId);
        setUrl(mUrl);
        executeGet();
    }

    @Override
    public boolean handleResponse(String repsonse) {
        // A body that StringUtil.valid rejects counts as failure. Any other body returns true
        // after parsing, and a request_type other than the two kinds parses nothing.
        if (!StringUtil.valid(repsonse)) {
            return false;
        }
        switch (request_type) {
            case APPLY_REQUEST_TYPE:
                Gson gson = new Gson();
                studentsList = gson.fromJson(repsonse, new TypeToken<List<StudentBean>>() {
                }.getType());
                break;
            case ALL_APPLY_REQUEST_TYPE:
                Gson allapplyGson = new Gson();
                allApplyList = allapplyGson.fromJson(repsonse, new TypeToken<List<AllApplyBean>>() {
                }.getType());
                break;
        }
        return true;
    }

    @Override
    public void handleSucceed() {
        // Listeners are called without a null check, so each kind's setter must run before its
        // fetch.
        if (request_type == APPLY_REQUEST_TYPE) {
            studentLoaderCallBack.getStudentApplySuccessed(studentsList);
        }
        if (request_type == ALL_APPLY_REQUEST_TYPE) {
            allApplyCallBack.getAllApplyListSuccessed(allApplyList);
        }
    }

    @Override
    public void handleCancel() {

    }

    @Override
    public void handleFail() {
        // Unlike MyClassLoader's listeners, these failure methods carry no message.
        if (request_type == APPLY_REQUEST_TYPE) {
            studentLoaderCallBack.getStudentApplyFailed();
        }
        if (request_type == ALL_APPLY_REQUEST_TYPE) {
            allApplyCallBack.getAllApplyListFailed();
        }
    }

    @Override
    public void handleDestroy() {

    }

    public interface StudentLoaderCallBack {
        public void getStudentApplySuccessed(List<StudentBean> list);

        public void getStudentApplyFailed();

    }

    public interface AllApplyLoaderCallBack {
        public void getAllApplyListSuccessed(List<AllApplyBean> list);

        public void getAllApplyListFailed();

    }
}
