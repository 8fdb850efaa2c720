/*
 * Builds one course row: title, cover image, expiry text, last-studied lesson, progress bar and a
 * continue button. The constructor reads whether the account is a student and inflates the views,
 * so the hosting context must be a BaseActivity. The adapter then calls setStoreCourse for each
 * bind, and both click handlers do nothing until a course has been bound. The last learning
 * position comes from a JSON string in shared preferences keyed by course id, and progress comes
 * from MainActivity's map keyed by the numeric course id. A teacher is sent to a web progress
 * page, while a student resumes the saved page or opens the lesson list.
 */
package com.syrarel.umooc.courses;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syrarel.cordova.WebActivity;
import com.syrarel.cordova.listener.CourseListener;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.activity.BaseActivity;
import com.syrarel.umooc.activity.MainActivity;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.model.LastCourseLearnPage;
import com.syrarel.umooc.util.DateUtil;
import com.syrarel.umooc.util.ImageUtil;
import com.syrarel.umooc.util.MetrisUtil;
import com.syrarel.umooc.util.ToastUtil;
import com.syrarel.umooc.util.UmengRecordUtil;
import com.syrarel.umooc.util.ViewUtil;
import com.syrarel.umooc.util.WebURLConstans;
import com.syrarel.umooctea.mycourses.manager.ClassManagerTea;

import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CoursesListItemView extends RelativeLayout {
    private StoreCourse mStoreCourse;
    private Context mContext;
    private ImageView mCourseCover;
    private TextView mCourseTitle;
    private TextView mLimitTime;
    private boolean isStu;
    public final static String IntentKeyCourseID = "courseid";
    private RelativeLayout relativeLayout_study;
    private RelativeLayout course_learn_history_layout;
    private RelativeLayout learGoOnButton;
    private View line;
    private ProgressBar course_progress_line;
    private TextView course_learn_goon_textView;
    private ImageView course_section_learn;
    private TextView courseLearnHistory;
    private double courseProgress = 0.0;
    private ImageView start_img;

    public CoursesListItemView(Context context) {
        super(context);
        mContext = context;
        // The cast throws ClassCastException for any context that is not a BaseActivity. The flag
        // must be read before initView, because initView branches on it.
        isStu = ((BaseActivity) getContext()).mAccount.isStu();
        initView();
    }

    private void initView() {
        ViewUtil.inflate(mContext, this, R.layout.course_list_item_layout);
        course_learn_history_layout = (RelativeLayout) findViewById(R.id.course_learn_history_layout);
        course_progress_line = (ProgressBar) findViewById(R.id.course_progress_line);
        line = findViewById(R.id.textView9);
        mCourseTitle = (TextView) findViewById(R.id.course_title_textview);
        relativeLayout_study = (RelativeLayout) findViewById(R.id.relativeLayout_study);
        start_img = (ImageView) findViewById(R.id.start_img);
        mLimitTime = (TextView) findViewById(R.id.course_limit_time_textview);
        // Teachers get the progress icon and no expiry label; students keep the layout defaults.
        if (!isStu){
            start_img.setImageResource(R.drawable.selector_course_progress);
            mLimitTime.setVisibility(View.GONE);
        }
        // For students on API 22 and above, each layout pass rewrites the expiry text and
        // reapplies 10dp horizontal padding. Other API levels rely only on the text set in
        // setStoreCourse.
        if(((BaseActivity) mContext).mAccount.isStu()) {
            if (Build.VERSION.SDK_INT >= 22) {
                mLimitTime.addOnLayoutChangeListener(
                        new OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right,
                                                       int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                // A layout pass can come before any course is bound, hence the
                                // null check. An expired course is skipped so that the
                                // expired-status text set in setStoreCourse is not replaced.
                                if (mStoreCourse != null && !DateUtil.isExpire(mStoreCourse.getLimit())) {
                                    mLimitTime.setText(String.format(getResources().getString(
                                            R.string.text_course_expire_date), DateUtil.toDateString(mStoreCourse.getLimit())));
                                }
                                int padding = MetrisUtil.dip2Pixel(mContext, 10);
                                mLimitTime.setPadding(padding, 0, padding, 0);
                            }
                        });
            }
        }else
            mLimitTime.setVisibility(View.GONE);

        mCourseCover = (ImageView) findViewById(R.id.course_cover_imageview);
        course_section_learn = (ImageView) findViewById(R.id.course_section_learn);
        course_learn_goon_textView = (TextView) findViewById(R.id.course_learn_goon_textView);
        courseLearnHistory = (TextView) findViewById(R.id.course_learn_history);
        // This looks up the same id as relativeLayout_study, so both fields point to one view. The
        // listener set in setStoreCourse is therefore the study area's click handler.
        learGoOnButton = (RelativeLayout) findViewById(R.id.relativeLayout_study);
        // A tap on the whole row opens the lesson activity, but only when a course is bound and
        // the context is MainActivity.
        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mStoreCourse != null) {
                    if (mContext instanceof MainActivity) {
                        ((MainActivity) mContext).goLessonActivity(mStoreCourse);
                    }
                }
            }
        });
    }

    /**
     * Stored per bind so that the button listener created in setStoreCourse reads the record of
     * the course currently shown. Null means no usable saved position.
     */
    private LastCourseLearnPage lastCourseLearnPage;

    /**
     * Called on every bind, including for recycled rows, so every view state that one course can
     * change must be set again here.
     */
    protected void setStoreCourse(StoreCourse storeCourese, int position) {
        {
            mStoreCourse = storeCourese;
            mCourseTitle.setText(storeCourese.getTitle());

            {
                String json = ((BaseActivity) mContext)
                        .getStringSharedPre(mStoreCourse.getId());
                // Any exception from parsing the stored string is treated the same as having no
                // record.
                try {
                    lastCourseLearnPage = LastCourseLearnPage.jsonToObj(json);
                } catch (Exception e) {
                    lastCourseLearnPage = null;
                }
            }

            // Rows are reused, and an expired student row hides these three views. They are shown
            // again here before the course's own state is applied.
            relativeLayout_study.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            course_section_learn.setVisibility(View.VISIBLE);
            String goonLearnText = isStu
                    ? getResources().getString(
                    R.string.operation_go_on_study) : getResources()
                    .getString(R.string.operation_progress);
            // Without a record, a student sees the start label and a teacher sees the progress
            // label. In both cases the history line says there is no study record.
            if (lastCourseLearnPage == null) {
                String startLearnText = isStu
                        ? getResources().getString(
                        R.string.operation_start_study) : getResources()
                        .getString(R.string.operation_progress);
                course_learn_goon_textView.setText(startLearnText);
                String noStudyRecord = getResources().getString(
                        R.string.text_course_study_record_empty);
                courseLearnHistory.setText(noStudyRecord);
            } else {
                course_learn_history_layout.setVisibility(View.VISIBLE);
                courseLearnHistory.setText(lastCourseLearnPage.lessonTitle);
                course_learn_goon_textView.setText(goonLearnText);
            }
            // The cover URL has ImageUtil.getLim() appended. The default cover appears while
            // loading and stays if loading fails.
            Glide.with(mContext)
                    .load(mStoreCourse.getCover() + ImageUtil.getLim())
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.default_cover)
                    .placeholder(R.drawable.default_cover)
                    .into(mCourseCover);

            // An expired course shown to a student displays the expired label, puts the expiry
            // date in the history line, hides the study button and returns early. As a result, the
            // progress bar and the button listener are not updated for that bind.
            if (DateUtil.isExpire(storeCourese.getLimit())) {
                if (isStu) {
                    mLimitTime
                            .setText(R.string.course_learn_status_expired);
                    courseLearnHistory.setText(String.format(getResources()
                                    .getString(R.string.text_course_expired_date),
                            DateUtil.toDateString(mStoreCourse.getLimit())));
                    mLimitTime.setBackgroundResource(R.drawable.course_dateend);
                    relativeLayout_study.setVisibility(View.GONE);
                    line.setVisibility(View.GONE);
                    course_section_learn.setVisibility(View.GONE);
                    course_learn_goon_textView
                            .setText(R.string.operation_check_grade);
                    return;
                } else {
                    // An expired course shown to a teacher only changes the button label, then
                    // continues to the normal date and progress setup.
                    course_learn_goon_textView
                            .setText(R.string.operation_progress);
                }
            }
            // Resets the background and text in case this recycled row last showed an expired
            // course.
            mLimitTime.setBackgroundResource(R.drawable.course_date);
            mLimitTime.setText("");
            mLimitTime.setText(String.format(getResources().getString(
                    R.string.text_course_expire_date), DateUtil
                    .toDateString(storeCourese.getLimit())));


            // Progress resets to 0 on each bind and stays 0 unless the context is MainActivity and
            // its map has an entry for this course.
            HashMap<Integer, Float> map = null;
            courseProgress = 0.0;
            if (mContext instanceof MainActivity) {
                map = ((MainActivity) mContext).getProgress();
            }
            // Integer.parseInt throws NumberFormatException if the course id is not numeric. A map
            // value such as 45.8f is truncated to 45 by the int cast below.
            if (map != null && map.get(Integer.parseInt(mStoreCourse.getId())) != null) {
                courseProgress = map.get(Integer.parseInt(mStoreCourse.getId()));
            }
            course_progress_line.setVisibility(View.VISIBLE);
            course_progress_line.setProgress((int) courseProgress);

            // A teacher goes to the progress page. A student resumes at the saved lesson, section
            // and page only when the course status is 3 and a record exists. Every other case
            // opens the lesson activity.
            learGoOnButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mStoreCourse != null) {
                        if (!isStu) {
                            setSche();
                        } else if (mStoreCourse != null
                                && mStoreCourse.getStatus() == 3
                                && lastCourseLearnPage != null) {
                            if (mContext instanceof MainActivity && lastCourseLearnPage != null) {
                                ((MainActivity) mContext).goStudyAitivty(
                                        mStoreCourse.getId(),
                                        lastCourseLearnPage.lessonIndex,
                                        lastCourseLearnPage.sectionIndex,
                                        lastCourseLearnPage.pageIndex);
                            } else if (mContext instanceof MainActivity) {
                                ((MainActivity) mContext).goLessonActivity(mStoreCourse);
                            }

                        } else {
                            if (mContext instanceof MainActivity) {
                                ((MainActivity) mContext).goLessonActivity(mStoreCourse);
                            }
                        }
                    }
                }
            });

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the class progress page for teachers. Year, class and lesson come from the class
     * manager's map for this course, and all three stay 0 when the course has no entry. They are
     * handed to CourseListener before the page starts.
     */
    private void setSche() {
        UmengRecordUtil.getInstance().startRecord("UM_PROGRESS");
        ClassManagerTea classManager = ManagerFactory.managerFactory()
                .classManager();
        if (mStoreCourse == null) {
            ToastUtil.showToast((Activity) mContext, R.string.toast_course_no_content);
        } else {
            String courseID = mStoreCourse.getId();
            HashMap<String, Integer> yearClassCourseMap;
            // The map is looked up before the key check, but it is only unboxed inside that check.
            // Each of the three keys must be present there, or unboxing a null Integer throws
            // NullPointerException.
            yearClassCourseMap = (HashMap) classManager.getYearClassCourseMap().get(
                    courseID);
            int lessonid = 0;
            int classIndex = 0;
            int year = 0;
            if (classManager.getYearClassCourseMap().containsKey(courseID)) {
                lessonid = yearClassCourseMap.get("lessonIndex");
                classIndex = yearClassCourseMap.get("classId");
                year = yearClassCourseMap.get("year");
            }
            CourseListener.setClassCourseLesson(courseID, classIndex, lessonid, year);
            String url = WebURLConstans.BACKEND_SERVICE_HOST + "/static/view/pages/progress.html";
            Intent intent = WebActivity.intentWeb(mContext, url, false);
            mContext.startActivity(intent);
        }
    }

    /**
     * Returns the study area view, the same one held in relativeLayout_study.
     */
    public RelativeLayout getLearGoOnButton() {
        return learGoOnButton;
    }
}
