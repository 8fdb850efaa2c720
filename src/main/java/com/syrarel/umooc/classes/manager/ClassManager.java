/*
 * Fetches a user's class lists and sends class membership requests through one shared class
 * loader, reporting results to a ManagerCallback. Every method creates the loader lazily with the
 * stored context and then reuses it. The list and request methods store their callback in
 * mCallback, and the request methods install a fresh loader callback, so replies go to the
 * callback of the most recent call. getClasses answers twice: first synchronously from the local
 * database, then again when the loader's network request succeeds. The request methods set the
 * user and class ids on the loader before starting the request.
 */
package com.syrarel.umooc.classes.manager;

import android.content.Context;

import com.lidroid.xutils.exception.DbException;
import com.syrarel.table.Classes;
import com.syrarel.umooc.manager.ManagerFactory;

import java.util.ArrayList;

public class ClassManager {

    /**
     * Single loader reused by every call; the list methods cancel its pending work before querying
     * again.
     */
    private com.syrarel.umooc.classes.loader.ClassLoader mLoader;
    /**
     * Callback of the latest list or request call; the loader callbacks installed here read this
     * field when a reply arrives, not the callback that was passed at the time.
     */
    private ManagerCallback mCallback;

    /**
     * Set only through classManager(); the public constructor still lets callers make separate
     * instances with their own loader.
     */
    private static ClassManager instance;

    /**
     * Last list returned, from the database or the network; getClassesYearFromDB and the error
     * path of getClasses hand it on again.
     */
    private ArrayList<Classes> mClasses;

    private Context mContext;

    public ClassManager(Context context) {
        mContext = context;
    }


    /**
     * Returns one lazily created shared manager; the context from the first call is kept and later
     * contexts are ignored.
     */
    public static ClassManager classManager(Context context) {
        if (instance == null) {
            instance = new ClassManager(context);
        }
        return instance;
    }

    /**
     * 从本地数据库读取班级列表
     */
    public void getClassesFromDB(boolean showNet, int status, ManagerCallback callback) {
        mCallback = callback;

        int userId = ManagerFactory.managerFactory().accountManager().getAccount().getUserID();

        if (mLoader == null) {
            mLoader = new com.syrarel.umooc.classes.loader.ClassLoader(mContext);
        } else {
            // Cancels whatever the loader was doing before this query reuses it.
            mLoader.cancel();
        }

        try {
            // On success the callback gets the list, and a database error gives onFail instead;
            // showNet plays no part here.
            mClasses = mLoader.queryClassList(status, userId);
            mCallback.onGetClassList(mClasses);
        } catch (DbException e1) {
            mCallback.onFail();
            e1.printStackTrace();
        }
    }

    public interface OnClassYearFromDb {
        void success(ArrayList<Classes> mClasses);

        void onFail();
    }

    public void getClassesYearFromDB(OnClassYearFromDb callback) {
        int userId = ManagerFactory.managerFactory().accountManager().getAccount().getUserID();

        if (mLoader == null) {
            mLoader = new com.syrarel.umooc.classes.loader.ClassLoader(mContext);
        } else {
            mLoader.cancel();
        }

        try {
            // Queries with a fixed status of 0 for the current user.
            mClasses = mLoader.queryClassList(0, userId);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        // Runs even after a database error, so the callback then receives the list from an earlier
        // call, or null if none succeeded.
        callback.success(mClasses);

    }

    public void getClasses(boolean showNet, int status, ManagerCallback callback) {
        mCallback = callback;

        int userId = ManagerFactory.managerFactory().accountManager().getAccount().getUserID();

        if (mLoader == null) {
            mLoader = new com.syrarel.umooc.classes.loader.ClassLoader(mContext);
        } else {
            mLoader.cancel();
        }

        try {
            // The local list is delivered at once so the caller has data before the network reply.
            mClasses = mLoader.queryClassList(status, userId);
            mCallback.onGetClassList(mClasses);
        } catch (DbException e1) {
            // On a database error the caller still gets onGetClassList, with the previously stored
            // list (null if none), not onFail.
            mCallback.onGetClassList(mClasses);
            e1.printStackTrace();
        }

        // The callback is set after the synchronous reply, so the network result arrives as a
        // second onGetClassList call; onFail here comes only from the network failure.
        mLoader.setCallback(new com.syrarel.umooc.classes.loader.ClassLoader.Callback() {

            @Override
            public void onRequestSuccess(ArrayList<Classes> clzs) {
                try {
                    mClasses = clzs;
                    // mCallback may have been replaced by a later call, so the reply goes to
                    // whichever callback is current.
                    if (mCallback != null) {
                        mCallback.onGetClassList(clzs);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail() {
                if (mCallback != null) {
                    mCallback.onFail();
                }
            }

            @Override
            public void onRequestSuccess(int... statuses) {

            }

        });

        // Refresh flag, user and status are set before requestClasses() starts the request.
        mLoader.setRefresh(showNet);
        mLoader.setUserId(userId);
        mLoader.setStatus(status);

        mLoader.requestClasses();
    }

    /**
     * 按群组ID查找班级
     */
    public Classes getClassesByGroupID(String groupID) throws DbException {
        if (mLoader == null) {
            mLoader = new com.syrarel.umooc.classes.loader.ClassLoader(
                    mContext);
        }
        int userID = ManagerFactory.managerFactory().accountManager()
                .getUserId();
        // Looks the class up by group id for the current user through the loader and lets a
        // DbException reach the caller.
        return mLoader.findClasses(groupID, userID);
    }

    /**
     * 退出班级
     */
    public void exitClass(final int classID, final int userID,
                          ManagerCallback callback) {
        mCallback = callback;
        if (mLoader == null) {
            mLoader = new com.syrarel.umooc.classes.loader.ClassLoader(
                    mContext);
        }
        mLoader.setCallback(new com.syrarel.umooc.classes.loader.ClassLoader.Callback() {

            @Override
            public void onRequestSuccess(int... statuses) {
                // When the reply carries statuses only the first is passed on, e.g. (2, 5) gives
                // onSuccess(2); otherwise onSuccess() is called with none.
                if (statuses != null && statuses.length > 0) {
                    mCallback.onSuccess(statuses[0]);
                } else {
                    mCallback.onSuccess();
                }
            }

            @Override
            public void onRequestSuccess(ArrayList<Classes> clzs) {
            }

            @Override
            public void onRequestFail() {
                mCallback.onFail();
            }
        });
        mLoader.setUserId(userID);
        mLoader.setClassId(classID);

        mLoader.requestExitClass();
    }

    /**
     * 取消退出班级
     */
    public void cancelExitClass(final int classID, final int userID,
                                ManagerCallback callback) {
        mCallback = callback;
        if (mLoader == null) {
            mLoader = new com.syrarel.umooc.classes.loader.ClassLoader(
                    mContext);
        }
        mLoader.setCallback(new com.syrarel.umooc.classes.loader.ClassLoader.Callback() {

            @Override
            public void onRequestSuccess(int... statuses) {
                // Any statuses in the reply are dropped; the caller only learns of success.
                mCallback.onSuccess();
            }

            @Override
            public void onRequestSuccess(ArrayList<Classes> clzs) {
            }

            @Override
            public void onRequestFail() {
                mCallback.onFail();
            }
        });
        mLoader.setUserId(userID);
        mLoader.setClassId(classID);

        mLoader.cancelRequestExitClass();
    }

    /**
     * 取消申请加入班级
     */
    public void cancelJoinClass(final int classID, final int userID,
                                ManagerCallback callback) {
        mCallback = callback;
        if (mLoader == null) {
            mLoader = new com.syrarel.umooc.classes.loader.ClassLoader(
                    mContext);
        }
        mLoader.setCallback(new com.syrarel.umooc.classes.loader.ClassLoader.Callback() {

            @Override
            public void onRequestSuccess(int... statuses) {
                mCallback.onSuccess();
            }

            @Override
            public void onRequestSuccess(ArrayList<Classes> clzs) {
            }

            @Override
            public void onRequestFail() {
                mCallback.onFail();
            }
        });
        mLoader.setUserId(userID);
        mLoader.setClassId(classID);

        mLoader.cancelRequestJoinClass();
    }

    /**
     * 取消请求
     */
    public void cancel() {
        // Does nothing when no call has created the loader yet.
        if (mLoader != null) {
            mLoader.cancel();
        }
    }

    /**
     * List methods report through onGetClassList and onFail; request methods report through
     * onSuccess and onFail.
     */
    public interface ManagerCallback {
        public void onGetClassList(ArrayList<Classes> classes);

        public void onSuccess(int... statuses);

        public void onFail();
    }

}
