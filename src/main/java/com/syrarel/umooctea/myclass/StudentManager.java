package com.syrarel.umooctea.myclass;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.ralberio.okhttp.HttpUtils;
import com.syrarel.umooc.util.StringUtil;

import java.util.List;

public class StudentManager {
    private final Context mContext;

    public StudentManager(Context context) {
        mContext = context;
    }

    public void getStudentApplyList(String classId, String courseId, final StudentManagerCallBack studentManagerCallBack) {
        // A new StudentLoader is built for every request, so nothing is shared between calls.
        StudentLoader loader = new StudentLoader(mContext);
        loader.getStudentsApply(classId, courseId, new HttpUtils.HttpCallback() {
            @Override
            public void success(int statusCode, String responseString) {
                // Only a 200 status with a body that StringUtil.valid accepts counts as success;
                // any other status or body goes to getStudentApplyFailed, the same as a transport
                // failure.
                if (statusCode == 200 && StringUtil.valid(responseString)) {
                    List<StudentBean> studentNames = JSON.parseArray(responseString, StudentBean.class);
                    studentManagerCallBack.getStudentApplySuccessed(studentNames);
                } else {
                    studentManagerCallBack.getStudentApplyFailed();
                }
            }

            @Override
            public void fail(String simpleErrorMsg) {
                // The error text is dropped; callers learn only that the request failed.
                studentManagerCallBack.getStudentApplyFailed();
            }
        });
    }

    public void getAllApplyList(String classId, final AllApplyManagerCallBack allApplyManagerCallBack) {
        StudentLoader loader = new StudentLoader(mContext);
        loader.getAllApplyList(classId, new HttpUtils.HttpCallback() {
            @Override
            public void success(int statusCode, String responseString) {
                // Same rule as the student list: anything but a 200 with a valid body goes to
                // getAllApplyFailed.
                if (statusCode == 200 && StringUtil.valid(responseString)) {
                    List<AllApplyBean> applys = JSON.parseArray(responseString, AllApplyBean.class);
                    allApplyManagerCallBack.getAllApplySuccessed(applys);
                } else {
                    allApplyManagerCallBack.getAllApplyFailed();
                }
            }

            @Override
            public void fail(String simpleErrorMsg) {
                allApplyManagerCallBack.getAllApplyFailed();
            }
        });
    }

    public interface StudentManagerCallBack {
        void getStudentApplySuccessed(List<StudentBean> studentNames);

        void getStudentApplyFailed();
    }

    public interface AllApplyManagerCallBack {
        void getAllApplySuccessed(List<AllApplyBean> applys);

        void getAllApplyFailed();
    }
}
