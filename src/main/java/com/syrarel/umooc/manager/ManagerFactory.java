/*
 * Keeps one lazily created instance of each app manager in a process-wide singleton, all built on
 * one stored context. managerFactory creates the singleton from LEIApplication when none exists.
 * Each accessor builds its manager on the first call and returns the same one afterwards.
 * performLogout resets the account and drops the other managers, so the next accessor call
 * rebuilds them for the next account.
 */
package com.syrarel.umooc.manager;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.course.manager.LessonPageManagerPool;
import com.syrarel.umooctea.mycourses.manager.ClassManagerTea;
import com.syrarel.umooctea.myclass.MyClassManager;

import java.util.List;
import java.util.Map;

/**
 * Holds the app-wide managers, each created on first use.
 */
public class ManagerFactory {
    private static ManagerFactory managerFactory;
    private final Context mContext;
    private AccountManager accountManager;
    private CourseManager courseManager;
    private ClassManagerTea classManager;
    private CommentManager commentManager;
    private MyClassManager myClassManager;
    private LessonPageManagerPool lessonPageManagerPool;
    private PackageManagerPool packageManagerPool;
    private FileDownLoadManagerPool fileDownLoadManagerPool;
    private SyncManager syncManager;
    private Class<?> taskActivity;

    private ManagerFactory(Context context) {
        // The application context is kept rather than the passed one, so the long-lived factory
        // does not hold an Activity. If getApplicationContext returns null, the given context is
        // used.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static ManagerFactory managerFactory() {
        if (managerFactory == null) {
            // Falls back to the application instance, so callers need not call checkManagerFactory
            // first.
            checkManagerFactory(LEIApplication.getInstance());
        }
        return managerFactory;
    }

    /**
     * Creates the factory if the process has none (e.g. after it was restarted).
     */
    public static void checkManagerFactory(Context context) {
        // Once the factory exists, a later call with another context has no effect.
        if (managerFactory == null) {
            managerFactory = new ManagerFactory(context);
        }
    }

    public Context getContext() {
        return mContext;
    }

    public AccountManager accountManager() {
        if (accountManager == null) accountManager = new AccountManager(mContext);
        return accountManager;
    }

    public CourseManager courseManager() {
        if (courseManager == null) courseManager = new CourseManager(mContext);
        return courseManager;
    }

    public ClassManagerTea classManager() {
        if (classManager == null) classManager = new ClassManagerTea(mContext);
        return classManager;
    }

    public CommentManager commentManager() {
        if (commentManager == null) commentManager = new CommentManager(mContext);
        return commentManager;
    }

    public MyClassManager myClassManager() {
        if (myClassManager == null) myClassManager = new MyClassManager(mContext);
        return myClassManager;
    }

    public LessonPageManagerPool lessonPageManagerPool() {
        if (lessonPageManagerPool == null) lessonPageManagerPool = new LessonPageManagerPool(mContext);
        return lessonPageManagerPool;
    }

    public PackageManagerPool packageManagerPool() {
        if (packageManagerPool == null) packageManagerPool = new PackageManagerPool(mContext);
        return packageManagerPool;
    }

    public FileDownLoadManagerPool fileDownLoadManagerPool() {
        if (fileDownLoadManagerPool == null) fileDownLoadManagerPool = new FileDownLoadManagerPool(mContext);
        return fileDownLoadManagerPool;
    }

    public SyncManager syncManager() {
        if (syncManager == null) syncManager = new SyncManager(mContext);
        return syncManager;
    }

    public void setTaskActivity(Class<?> taskActivity) {
        this.taskActivity = taskActivity;
    }

    /**
     * Runs the database scripts of the app's dbversion_script resource on the user's database.
     */
    public void updateApp() {
        Map<Integer, List<String>> scripts = LEIApplication.getInstance().getDBVersionScriptsMap();
        if (scripts == null) return;
        // The database name is the login name plus "_db", so each login name gets its own
        // database.
        DbUtils db = DbUtils.create(mContext, accountManager().getLoginName() + "_db");
        // Every statement of every version is run each time this is called, in the iteration order
        // of the supplied map. A failing statement is logged and skipped without stopping the
        // rest.
        for (List<String> list : scripts.values()) {
            for (String sql : list) {
                try {
                    db.execNonQuery(sql);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forgets the logged-in account (the login name stays for the login screen) and the managers
     * that hold its data.
     */
    public void performLogout() {
        // The account manager object itself is kept and only its state is reset, unlike the
        // managers nulled below.
        accountManager().performReset();
        // Nulling each field makes the next accessor call build a fresh manager.
        courseManager = null;
        classManager = null;
        commentManager = null;
        myClassManager = null;
        lessonPageManagerPool = null;
        packageManagerPool = null;
        fileDownLoadManagerPool = null;
        syncManager = null;
    }
}
