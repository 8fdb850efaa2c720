package com.syrarel.umooc.fragment.course;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrarel.cordova.WebActivity;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.activity.MainActivity;
import com.syrarel.umooc.course.activity.CourseSelectActivity;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.courses.CoursesListView;
import com.syrarel.umooc.fragment.BaseFragment;
import com.syrarel.umooc.manager.CourseManager;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.model.Account;
import com.syrarel.umooc.pulllistview.RTPullListView;
import com.syrarel.umooc.service.TeacherService;
import com.syrarel.umooc.util.ApplicationSettings;
import com.syrarel.umooc.util.SharedPreferencesUtils;
import com.syrarel.umooc.util.WebURLConstans;
import com.syrarel.umooc.view.RemindView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Courses tab. Students get an "activate course" button in the empty-state view; other accounts
 * get course selection instead. Pull-to-refresh reloads the store courses.
 */
public class CourseFragment extends BaseFragment implements RTPullListView.OnRefreshListener, AdapterView.OnItemClickListener, View.OnClickListener {

    private String selectedCourse;
    private MainActivity mMainActivity;
    private CoursesListView courseList;
    private RemindView remind_view;
    private View view;
    private RelativeLayout gif_rela;
    private Account mAccount;
    private RelativeLayout select_course_rela;
    private TextView my_course;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view has to exist before initViews, because every lookup in it goes through
        // this field.
        view = inflater.inflate(R.layout.fragment_course, container, false);
        initViews(savedInstanceState);
        // initVariables runs after initViews because it sets remind_view's visibility.
        // mMainActivity is only assigned here, which works because the click listeners read it at
        // click time, not when they are created.
        initVariables();
        loadData();
        return view;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void initViews(Bundle savedInstanceState) {
        // The account's isStu() decides which empty-state button and which course-selection row
        // this screen offers.
        mAccount = ManagerFactory.managerFactory().accountManager().getAccount();

        remind_view = (RemindView) view.findViewById(R.id.remind_view);
        gif_rela = (RelativeLayout) view.findViewById(R.id.gif_rela);
        remind_view.setRemindImage(R.drawable.remind_img_myzhx_message);
        if (mAccount.isStu()) {
            remind_view.showRemindButton(R.string.activate_course);
            remind_view.setOnButtonClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mMainActivity, WebActivity.class);
                    intent.putExtra("weburl", WebURLConstans.ACTIVITY + mAccount.getToken());
                    mMainActivity.startActivity(intent);
                }
            });
        } else {
            remind_view.setRemindText(R.string.hint_course_empty);
            remind_view.showRemindButton(R.string.hint_choose_teach_course);
            remind_view.setOnButtonClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mMainActivity, CourseSelectActivity.class);
                    mMainActivity.startActivity(intent);
                }
            });
        }

        select_course_rela = (RelativeLayout) view.findViewById(R.id.select_course_rela);
        my_course = (TextView) view.findViewById(R.id.my_course);
        select_course_rela.setOnClickListener(this);
        if (mAccount.isStu()) {
            // Students have no teaching course to select, so the selection row is removed from the
            // layout.
            select_course_rela.setVisibility(View.GONE);
        }

        courseList = (CoursesListView) view.findViewById(R.id.courses_list_view);
        courseList.setCourseFragment(this);
        courseList.showAll();
        courseList.setOnRefreshListener(this);
        courseList.setOnItemClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void initVariables() {
        mMainActivity = (MainActivity) getActivity();
        mFragmentManager = getActivity().getFragmentManager();
        // The selection is stored per user ("selectedCourse" plus the user id), with "" meaning
        // nothing has been chosen.
        selectedCourse = SharedPreferencesUtils.getMsg(mMainActivity, "selectedCourse" + ((MainActivity) getActivity()).mAccount.getUserID(), "");
        // A non-student with no selected course sees the empty-state hint straight away, before
        // any request returns.
        if ((selectedCourse == null || selectedCourse.equals("")) && !mAccount.isStu()) {
            remind_view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void loadData() {
        loadCourses();
        if (!mAccount.isStu()) {
            TeacherService teacherService = new TeacherService();
            // Only non-students fetch teaching courses. A reply with what == 1 triggers a
            // comparison of the stored selection against the one read in initVariables.
            teacherService.getTeachingCourses(mMainActivity, mAccount.getUserID(), new Handler() {
                @Override
                public void dispatchMessage(Message msg) {
                    super.dispatchMessage(msg);//请求成功时检查选中的课程是否发生变化
                    if (msg.what == 1) {
                        // The default here is null rather than "", so a missing entry never counts
                        // as a change.
                        String select = SharedPreferencesUtils.getMsg(
                                mMainActivity, "selectedCourse" + mMainActivity.mAccount.getUserID(),
                                null);
                        if (selectedCourse != null && select != null && !select.equals(selectedCourse) && !mAccount.isStu() && courseList != null) {
                            //选中课程变化后刷新列表，并通过handler延迟显示课程提醒
                            selectedCourse = select;
                            courseList.onRefreshComplete();
                            courseList.notifyChanged();

                            // The list is refreshed first, and the course reminder follows 500 ms
                            // later on this thread's looper.
                            new Handler(new Handler.Callback() {

                                @Override
                                public boolean handleMessage(Message msg) {
                                    mMainActivity.showCourseRemind();
                                    return false;
                                }
                            }).sendEmptyMessageDelayed(0, 500);
                        }
                    }
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onRefresh() {
        SharedPreferences sharedPreferences = mMainActivity.getSharedPreferences(ApplicationSettings.SHARED_USER_PREFERNECE_NAME, Context.MODE_PRIVATE);
        // The stored store-courses timestamp is blanked before loadCourses runs, so the
        // pull-to-refresh request does not see the earlier value.
        sharedPreferences.edit().putString("BankAppSharedPreferenceKeyMyStoreTimestamp", "").commit();
        loadCourses();
    }

    @Override
    public void onResume() {
        super.onResume();
        String select = SharedPreferencesUtils.getMsg(
                mMainActivity, "selectedCourse" + mMainActivity.mAccount.getUserID(),
                null);
        // This is the same check as the teaching-courses reply, so a selection stored while the
        // fragment was paused is picked up on return.
        if (selectedCourse != null && select != null && !select.equals(selectedCourse) && !mAccount.isStu() && courseList != null) {
            selectedCourse = select;
            courseList.onRefreshComplete();
            courseList.notifyChanged();

            new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    mMainActivity.showCourseRemind();
                    return false;
                }
            }).sendEmptyMessageDelayed(0, 500);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * On success this chains into courseProgress, and the refresh spinner ends only when the
     * progress reply arrives. A failure ends the refresh and hides the loading animation here.
     */
    public void loadCourses() {
        ManagerFactory.managerFactory().courseManager().requestMyStoreCourses(new CourseManager.CourseManagerCallback() {
            @Override
            public void onCoursesRequestSucceed(ArrayList<StoreCourse> courses) {
                courseProgress();
            }

            @Override
            public void onCoursesRequestFail(String error) {
                courseList.onRefreshComplete();
                gif_rela.setVisibility(View.GONE);
            }
        });
    }

    public void courseProgress() {
        ManagerFactory.managerFactory().courseManager().requestCoursesProgress(new CourseManager.CourseProgressCallback() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onCourseProgressRequestSucceed(HashMap<Integer, Float> CourseProgress) {
                // A null progress map leaves the list and the refresh state untouched; only the
                // loading animation is hidden.
                if (CourseProgress != null) {
                    mMainActivity.setProgress(CourseProgress);
                    courseList.notifyChanged();
                    courseList.onRefreshComplete();
                }
                gif_rela.setVisibility(View.GONE);
            }

            @Override
            public void onCourseProgressRequestFail(String error) {
                courseList.onRefreshComplete();
                gif_rela.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mMainActivity, CourseSelectActivity.class);
        mMainActivity.startActivity(intent);
    }

    /**
     * i is formatted into the course-count text, and zero shows the empty-state view. The text is
     * set only on API 11 and later, but the remind view is updated on every version.
     */
    public void setSelectedCourse(int i) {
        if (Build.VERSION.SDK_INT >= 11) {
            my_course.setText(String.format(getString(R.string.text_you_have_some_course_format),i));
        }
        showRemind(i == 0);
    }

    public void showRemind(boolean tag) {
        if (remind_view != null) {
            remind_view.setVisibility(tag ? View.VISIBLE : View.GONE);

        }
        // The loading animation is hidden even when remind_view is null.
        gif_rela.setVisibility(View.GONE);
    }

    public CoursesListView getCourseList(){
        return courseList;
    }
}
