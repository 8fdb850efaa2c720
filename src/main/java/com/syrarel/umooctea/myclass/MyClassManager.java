/*
 * Connects the teacher's class-management screens to MyClassLoader. Each public method builds a
 * fresh loader and installs a callback adapter that forwards the relevant loader outcomes to the
 * caller's callback interface (declared below). Only then does it start the request, so the
 * callback is set before the request is sent. Apart from the context, no state is shared between
 * calls, and loader outcomes that do not belong to the request are given empty bodies.
 */
package com.syrarel.umooctea.myclass;

import android.content.Context;

/** Teacher's class management: forwards each request to its own MyClassLoader and its answer to the caller's callback. */
public class MyClassManager {
    /**
     * Used only to construct loaders.
     */
    private final Context mContext;

    public MyClassManager(Context context) {
        mContext = context;
    }

    /**
     * The loader's callback also carries update-info outcomes; they are ignored here because this
     * request only deletes.
     */
    public void deleteClass(String userId, String classId, final MyClassManagerCallBack callBack) {
        MyClassLoader loader = new MyClassLoader(mContext);
        loader.setMyClassLoaderCallback(new MyClassLoader.MyClassLoaderCallback() {
            public void onDeleteClassSuccessed() { callBack.onDeleteClassSuccessed(); }
            public void onDeleteClassFailed(String resultMsg) { callBack.onDeleteClassFailed(resultMsg); }
            public void onUpdateInfoSuccessed() { }
            public void onUpdateInfoFailed(String resultMsg) { }
        });
        loader.deleteClass(userId, classId);
    }

    /**
     * Mirrors deleteClass: only update-info outcomes reach the caller, and status and opt go to
     * the loader unchanged.
     */
    public void updateClassInfo(String userId, String classId, String status, String opt, final MyClassUpdateInfoCallBack callBack) {
        MyClassLoader loader = new MyClassLoader(mContext);
        loader.setMyClassLoaderCallback(new MyClassLoader.MyClassLoaderCallback() {
            public void onDeleteClassSuccessed() { }
            public void onDeleteClassFailed(String resultMsg) { }
            public void onUpdateInfoSuccessed() { callBack.onUpdateClassInfoSuccessed(); }
            public void onUpdateInfoFailed(String resultMsg) { callBack.onUpdateClassInfoFailed(resultMsg); }
        });
        loader.updateClassInfo(userId, classId, status, opt);
    }

    /**
     * Shared by updateClassName and updateClassCode. Both the name and the code outcomes are
     * forwarded whichever request was sent, with the loader's Fail names mapped to Failed.
     */
    private MyClassLoader nameCodeLoader(final MyClassUpdateNameCodeCallBack callBack) {
        MyClassLoader loader = new MyClassLoader(mContext);
        loader.setMyClassLoaderNameCodeCallback(new MyClassLoader.MyClassLoaderNameCodeCallback() {
            public void onUpdateClassNameSuccessed() { callBack.onUpdateClassNameSuccessed(); }
            public void onUpdateClassNameFail(String resultMsg) { callBack.onUpdateClassNameFailed(resultMsg); }
            public void onUpdateClassCodeSuccessed() { callBack.onUpdateClassCodeSuccessed(); }
            public void onUpdateClassCodeFail(String resultMsg) { callBack.onUpdateClassCodeFailed(resultMsg); }
        });
        return loader;
    }

    public void updateClassName(String userId, String classId, String newClassName, MyClassUpdateNameCodeCallBack callBack) {
        nameCodeLoader(callBack).updateClassName(userId, classId, newClassName);
    }

    public void updateClassCode(String userId, String classId, String newClassCode, MyClassUpdateNameCodeCallBack callBack) {
        nameCodeLoader(callBack).updateClassCode(userId, classId, newClassCode);
    }

    /**
     * The loader's create-time outcomes are reported through the caller's date callbacks, and its
     * year outcomes through the year callbacks.
     */
    public void updateYear(String userId, String classId, String year, final MyClassUpdateDateYearCallBack callBack) {
        MyClassLoader loader = new MyClassLoader(mContext);
        loader.setMyClassLoaderDateYearCallback(new MyClassLoader.MyClassLoaderDateYearCallback() {
            public void onUpdateClassCreateTimeSuccessed() { callBack.onUpdateClassDateSuccessed(); }
            public void onUpdateClassCreateTimeFail(String resultMsg) { callBack.onUpdateClassDateFailed(resultMsg); }
            public void onUpdateClassYearSuccessed() { callBack.onUpdateClassYearSuccessed(); }
            public void onUpdateClassYearFail(String resultMsg) { callBack.onUpdateClassYearFailed(resultMsg); }
        });
        loader.updateYear(userId, classId, year);
    }

    public void updateCheckedCourse(String userId, String classId, String selectCourseIDs, final MyClassCoursesCallBack callBack) {
        MyClassLoader loader = new MyClassLoader(mContext);
        // Registered through setMyClassCheckedCourseCallback and started with
        // onUpdateCheckedCourse; selectCourseIDs is passed through as given.
        loader.setMyClassCheckedCourseCallback(new MyClassLoader.MyClassLoaderCoursesCallBack() {
            public void onUpdateCheckedCourseSuccessed() { callBack.onUpdateCheckedCourseSuccessed(); }
            public void onUpdateCheckedCourseFailed(String resultMsg) { callBack.onUpdateCheckedCourseFailed(resultMsg); }
        });
        loader.onUpdateCheckedCourse(userId, classId, selectCourseIDs);
    }

    /**
     * Decides one student's application. The loader's all-apply outcomes are forwarded too, so the
     * caller's callback must handle all four methods.
     */
    public void onOneApply(String userId, String classId, String studentUserID, String status, String opt, final MyClassApplyCallBack callBack) {
        MyClassLoader loader = new MyClassLoader(mContext);
        loader.setApplyCallback(new MyClassLoader.ClassLoaderApply() {
            public void onAllApplySuccessed() { callBack.onAllApplySuccessed(); }
            public void onAllApplyFailed(String resultMsg) { callBack.onAllApplyFailed(resultMsg); }
            public void onOneApplySuccessed() { callBack.onOneApplySuccessed(); }
            public void onOneApplyFailed(String resultMsg) { callBack.onOneApplyFailed(resultMsg); }
        });
        loader.onOneApply(userId, classId, studentUserID, status, opt);
    }

    /**
     * Result of deleteClass; on failure, resultMsg is the loader's message.
     */
    public interface MyClassManagerCallBack {
        void onDeleteClassSuccessed();

        void onDeleteClassFailed(String resultMsg);
    }

    public interface MyClassUpdateInfoCallBack {
        void onUpdateClassInfoSuccessed();

        void onUpdateClassInfoFailed(String resultMsg);
    }

    /**
     * Used by both name and code updates, so a caller may receive either pair, whichever the
     * loader reports.
     */
    public interface MyClassUpdateNameCodeCallBack {
        void onUpdateClassNameSuccessed();

        void onUpdateClassNameFailed(String resultMsg);

        void onUpdateClassCodeSuccessed();

        void onUpdateClassCodeFailed(String resultMsg);
    }

    /**
     * The date methods correspond to the loader's create-time outcomes.
     */
    public interface MyClassUpdateDateYearCallBack {
        void onUpdateClassDateSuccessed();

        void onUpdateClassDateFailed(String resultMsg);

        void onUpdateClassYearSuccessed();

        void onUpdateClassYearFailed(String resultMsg);
    }

    public interface MyClassCoursesCallBack {
        void onUpdateCheckedCourseSuccessed();

        void onUpdateCheckedCourseFailed(String resultMsg);
    }

    /**
     * onOneApply may report through either the one-apply or the all-apply pair, depending on which
     * the loader calls.
     */
    public interface MyClassApplyCallBack {
        void onAllApplySuccessed();

        void onAllApplyFailed(String resultMsg);

        void onOneApplySuccessed();

        void onOneApplyFailed(String resultMsg);
    }
}
