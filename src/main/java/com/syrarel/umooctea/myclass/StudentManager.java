/*
 * Wraps StudentLoader behind two request methods. Each call builds a fresh loader from the stored
 * Context, registers an anonymous adapter that forwards the loader's success list or failure to
 * the caller's own callback, and then starts the request. The callback is always registered before
 * the request is started.
 */
package com.syrarel.umooctea.myclass;

import android.content.Context;

import java.util.List;

public class StudentManager {
    private final Context mContext;

    public StudentManager(Context context) {
        mContext = context;
    }

    /**
     * A new loader is created on every call, so separate requests never share a loader or its
     * callback.
     */
    public void getStudentApplyList(String userId, String classId, final StudentManagerCallBack studentManagerCallBack) {
        StudentLoader loader = new StudentLoader(mContext);
        loader.setStudentApplyCallBack(new StudentLoader.StudentLoaderCallBack() {
            @Override
            public void getStudentApplySuccessed(List<StudentBean> students) {
                studentManagerCallBack.getStudentApplySuccessed(students);
            }

            @Override
            public void getStudentApplyFailed() {
                studentManagerCallBack.getStudentApplyFailed();
            }
        });
        loader.getStudentsApply(userId, classId);
    }

    /**
     * Follows the same pattern as getStudentApplyList, but handles AllApplyBean lists and maps the
     * loader's ListSuccessed and ListFailed methods to the manager's shorter callback names.
     */
    public void getAllApplyList(String userId, final AllApplyManagerCallBack allApplyManagerCallBack) {
        StudentLoader loader = new StudentLoader(mContext);
        loader.setAllApplyCallBack(new StudentLoader.AllApplyLoaderCallBack() {
            @Override
            public void getAllApplyListSuccessed(List<AllApplyBean> applys) {
                allApplyManagerCallBack.getAllApplySuccessed(applys);
            }

            @Override
            public void getAllApplyListFailed() {
                allApplyManagerCallBack.getAllApplyFailed();
            }
        });
        loader.getAllApplyList(userId);
    }

    /**
     * Exactly one of the two methods is invoked per request, depending on whether the loader
     * reports success or failure.
     */
    public interface StudentManagerCallBack {
        void getStudentApplySuccessed(List<StudentBean> students);

        void getStudentApplyFailed();
    }

    public interface AllApplyManagerCallBack {
        void getAllApplySuccessed(List<AllApplyBean> applys);

        void getAllApplyFailed();
    }
}
