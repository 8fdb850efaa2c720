/*
 * Shows the user's store courses in a pull-to-refresh list and lets the user toggle which course
 * IDs are selected. setSelectedCourse parses the current selection and binds the adapter to the
 * course list and the selection list. After a request, success() and fail() refill the course list
 * from the course manager and refresh the rows. Pull-to-refresh is forwarded to the hosting
 * CourseSelectActivity. Taps add or remove a course ID but always keep at least one selected.
 */
package com.syrarel.umooc.course.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.course.activity.CourseSelectActivity;
import com.syrarel.umooc.course.adapter.CourseSelectAdapter;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.pulllistview.RTPullListView;
import com.syrarel.umooc.util.StringUtil;
import com.syrarel.umooc.util.ToastUtil;
import com.syrarel.umooc.util.ViewUtil;
import com.syrarel.umooc.view.RemindView;

import java.util.ArrayList;

public class CourseSelectFormView extends LinearLayout implements
        RTPullListView.OnRefreshListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.listView)
    private RTPullListView listView;

    /**
     * The adapter receives this list by reference, so success() and fail() refill it in place with
     * clear/addAll instead of replacing it.
     */
    private ArrayList<StoreCourse> mMyStoreCourses = new ArrayList<StoreCourse>();
    private ArrayList<String> mCurrtCourses;
    private CourseSelectAdapter adapter;
    @ViewInject(R.id.remind_view)
    private RemindView remind_view;

    public CourseSelectFormView(Context context) {
        super(context);
        setup();
    }

    public CourseSelectFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    /**
     * setSelectedCourse must have run first, because the adapter is created there. The list is
     * replaced only when the manager returns a non-empty list, so an empty or null result keeps
     * the rows shown before.
     */
    public void success() {
        ArrayList<StoreCourse> mMyStoreCoursesTemp = ManagerFactory
                .managerFactory().courseManager().getMyStoreCourses();
        if (mMyStoreCoursesTemp != null && mMyStoreCoursesTemp.size() > 0) {
            mMyStoreCourses.clear();
            mMyStoreCourses.addAll(mMyStoreCoursesTemp);
        }
        listView.onRefreshComplete();
        listView.setOnItemClickListener(this);
        adapter.notifyDataSetChanged();

        remind_view.setRemindText(R.string.remind_no_course_tea);
        remind_view.setRemindImage(R.drawable.app_h6);
        remind_view
                .setVisibility(mMyStoreCourses.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Same refill as success(). Rows already loaded stay visible, and the no-connection reminder
     * appears only when there are none.
     */
    public void fail() {
        ArrayList<StoreCourse> mMyStoreCoursesTemp = ManagerFactory
                .managerFactory().courseManager().getMyStoreCourses();
        if (mMyStoreCoursesTemp != null && mMyStoreCoursesTemp.size() > 0) {
            mMyStoreCourses.clear();
            mMyStoreCourses.addAll(mMyStoreCoursesTemp);
        }

        listView.onRefreshComplete();
        listView.setOnItemClickListener(this);
        adapter.notifyDataSetChanged();

        remind_view.setRemindText(R.string.login_error_message_no_connection);
        remind_view.setRemindImage(R.drawable.remind_img_myyh);
        remind_view
                .setVisibility(mMyStoreCourses.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * mCurrtCourses stays null until setSelectedCourse has run.
     */
    public String getSelectedCourses() {
        String selectCourseIDs = StringUtil.List2S(mCurrtCourses);
        return selectCourseIDs;
    }

    /**
     * Splits on commas, trims each part and drops blanks: " 12, ,7," becomes ["12", "7"]. The
     * adapter is built once and rebound on every call.
     */
    public void setSelectedCourse(String selectedCourses) {
        String[] split = selectedCourses.split(",");
        mCurrtCourses = new ArrayList<String>();
        for (int i = 0; i < split.length; i++) {
            if (!split[i].trim().equals("")) {
                mCurrtCourses.add(split[i].trim());
            }
        }
        if (adapter == null) {
            adapter = new CourseSelectAdapter(getContext());
        }
        listView.setAdapter(adapter);
        adapter.setData(mMyStoreCourses, mCurrtCourses);
    }

    private void setup() {
        ViewUtil.inflate(getContext(), this, R.layout.course_select_form_view);
        ViewUtils.inject(this);
        remind_view.setRemindText(R.string.remind_no_course_tea);
        remind_view.setRemindImage(R.drawable.app_h6);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh() {
        ((CourseSelectActivity) getContext()).onReFresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // List positions run one ahead of the course list, so position 1 maps to index 0.
        String courseId = mMyStoreCourses.get(position - 1).getId();
        if (mCurrtCourses.contains(courseId)) {
            // The last selected course cannot be removed; a toast is shown instead.
            if (mCurrtCourses.size() > 1) {
                mCurrtCourses.remove(courseId);
            } else {
                ToastUtil.showToast((Activity) getContext(),
                        R.string.hint_keep_least_one_course);
            }
        } else {
            mCurrtCourses.add(courseId);
        }
        adapter.notifyDataSetChanged();
    }

}
