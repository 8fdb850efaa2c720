/*
 * Shows a pull-to-refresh list of the courses for one tab, with the adapter reading this view's
 * course list and context directly. notifyChanged fetches the current tab's courses from the
 * course manager. For a teacher it keeps only the ids saved per user in preferences; for a student
 * it tells the fragment whether the list is empty. Redraws go through a handler that clears any
 * queued message before posting a new one, so back-to-back updates collapse into one
 * notifyDataSetChanged. For a student, setCourseFragment must be called before notifyChanged runs
 * with a non-null list.
 */
package com.syrarel.umooc.courses;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.syrarel.umooc.activity.BaseActivity;
import com.syrarel.umooc.activity.MainActivity;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.fragment.course.CourseFragment;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.pulllistview.RTPullListView;
import com.syrarel.umooc.record.model.LearnProgress;
import com.syrarel.umooc.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CoursesListView extends RTPullListView {

    protected HashMap<Integer, LearnProgress> mStudyRecordMap;
    protected HashMap<Integer, LearnProgress> mUStudyRecordMap;
    protected Context mContext;
    protected ArrayList<StoreCourse> mCourses;
    private CoursesListViewAdapter mAdapter;
    protected int mCurrentTab = 0;
    private String selectedCourse = "";
    private CourseFragment courseFragment;

    /**
     * Any message triggers a redraw, whatever its content. The no-argument Handler is bound to the
     * looper of the thread that creates this view, so the adapter refresh runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
        }
    };

    public CoursesListView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public CoursesListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public void setCourseFragment(CourseFragment courseFragment) {
        this.courseFragment = courseFragment;
    }

    /**
     * Any exception thrown while drawing the children is caught and dropped, so that frame is left
     * partly drawn and no crash is raised.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (Exception e) {
        }
    }

    /**
     * mContext is set before this runs in both constructors, and it must be, because the adapter
     * constructor copies it.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void initView() {
        setOverScrollMode(OVER_SCROLL_NEVER);
        mAdapter = new CoursesListViewAdapter(this);
        setAdapter(mAdapter);
    }

    /**
     * Any tab other than 0, 1 or 2 leaves the current tab and list unchanged.
     */
    public void show(int tab) {
        switch (tab) {
            case 0:
                showAll();
                break;
            case 1:
                showLearning();
                break;
            case 2:
                showLimit();
                break;
        }
    }

    public void showAll() {
        mCurrentTab = 0;
        notifyChanged();
    }

    public void showLearning() {
        mCurrentTab = 1;
        notifyChanged();
    }

    public void showLimit() {
        mCurrentTab = 2;
        notifyChanged();
    }

    public void setStudyRecordMap(
            HashMap<Integer, LearnProgress> studyRecordMap,
            HashMap<Integer, LearnProgress> uStudyRecordMap) {

        // Only stores the maps and schedules a redraw; the course list itself is not refetched.
        mStudyRecordMap = studyRecordMap;
        mUStudyRecordMap = uStudyRecordMap;
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    @SuppressLint("Recycle")
    public void notifyChanged() {
        // A synthetic cancel event ends any touch or pull gesture in progress before the data set
        // under it changes.
        MotionEvent cancelEvent = MotionEvent.obtain(
                SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_CANCEL, 0, 0, 0);
        dispatchTouchEvent(cancelEvent);
        mCourses = ManagerFactory.managerFactory()
                .courseManager().getStoreCourses(mCurrentTab);
        // 如果是教师则进行已选课程过滤
        if (!((BaseActivity) mContext).mAccount.isStu()) {
            // The key is "selectedCourse" followed by the user id, which keeps selections separate
            // per teacher account.
            selectedCourse = SharedPreferencesUtils.getMsg(
                    getContext(), "selectedCourse"
                    + ((BaseActivity) getContext()).mAccount.getUserID(), "");
            if (mCourses != null) {
                courseFilter();
            }
        } else {
            if (mCourses != null) {
                courseFragment.showRemind((mCourses.size() == 0));
            }
        }
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    /**
     * Keeps the courses whose id appears in the comma-separated selection. For example, "12,30"
     * keeps only ids 12 and 30, in the manager's order. A duplicated id such as "12,12" adds that
     * course twice.
     */
    public void courseFilter() {
        // 遍历所有课程列表，判断该课程的id在selectedCourse是否存在
        ArrayList<StoreCourse> tempCourses = new ArrayList<StoreCourse>();
        for (StoreCourse course : mCourses) {
            String[] selected = selectedCourse.split(",");
            for (String ss : selected)
                if (ss.equals(course.getId())) {
                    tempCourses.add(course);
                }
        }
        mCourses = tempCourses;
        // The kept count is reported to the fragment only when the host is MainActivity.
        if (mContext instanceof MainActivity) {
            courseFragment.setSelectedCourse(tempCourses.size());
        }
    }
}
