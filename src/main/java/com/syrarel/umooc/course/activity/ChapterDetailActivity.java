/*
 * Shows one lesson of a stored course as an expandable list, with one group per section and one
 * child per page, under a header with the lesson's progress, score and study time and controls to
 * download all of the lesson's resources. init reads the course id and lesson position from the
 * launching intent, builds the placeholder list that sizes the adapter, registers a receiver that
 * recomputes progress on course sync, and asks PlanManager which sections are locked. onResume
 * recomputes progress from StudyRecordDao and reattaches to the shared LessonPageManagerPool, then
 * picks the download-all text or the progress button from the pool's state. Download progress
 * comes back through progressChanged and the package callbacks. Tapping a page opens
 * CourseLearnActivity unless the plan, a section lock or the course's expiry blocks it.
 */
package com.syrarel.umooc.course.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivatro.uilib.common.PermisstionStorageDialogView;
import com.mivatro.uilib.common.PopupWindowSingle;
import com.mivatro.uilib.utils.ViewUtils;
import com.syrarel.common.view.DownloadButton;
import com.syrarel.core.utils.PermissionCheckUtils;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.activity.BaseActivity;
import com.syrarel.umooc.activity.CourseLearnActivity;
import com.syrarel.umooc.course.manager.LessonPageManager;
import com.syrarel.umooc.course.manager.LessonPageManagerPool;
import com.syrarel.umooc.course.manager.PlanManager;
import com.syrarel.umooc.course.views.ExpandableListInScrollView;
import com.syrarel.umooc.course.views.LessonPageItemView;
import com.syrarel.umooc.courseparse.Lesson;
import com.syrarel.umooc.courseparse.LessonSection;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.manager.PackageManager;
import com.syrarel.umooc.message.utils.CommonUtils;
import com.syrarel.umooc.model.plan.UnitPlan;
import com.syrarel.umooc.record.dao.StudyRecordDao;
import com.syrarel.umooc.record.model.LearnProgress;
import com.syrarel.umooc.util.DateUtil;
import com.syrarel.umooc.util.DialogUtil;
import com.syrarel.umooc.util.FileUtil;
import com.syrarel.umooc.util.LogUtil;
import com.ralberio.okhttp.utils.NetWorkUtil;
import com.syrarel.umooc.util.SharedPreferencesUtils;
import com.syrarel.umooc.util.TimeUtil;
import com.syrarel.umooc.util.ToastUtil;
import com.syrarel.umooc.util.ViewUtil;
import com.syrarel.umooc.view.GenericHeaderView;
import com.syrarel.umooc.view.factory.ViewFactory;
import com.syrarel.umooc.widget.MyDialog;
import com.syrarel.umooctea.activity.BrowswerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

public class ChapterDetailActivity extends BaseActivity implements
        View.OnClickListener, PackageManager.PackageManagerCallback, LessonPageManagerPool.DownLoadListener {

    /**
     * Index into the course's lesson list, taken from the intent; it is -1 when the extra is
     * missing, and the lookup in init then throws, so onCreate finishes the screen.
     */
    private int mLessonPosition;

    /**
     * Course found by the intent's course id. Its id is parsed as an int for the progress and plan
     * queries, so it must be numeric, and it is passed back when returning to the course detail
     * screen.
     */
    private StoreCourse mStoreCourse;

    private GenericHeaderView mGenericHeaderView;

    private Lesson mLesson;
    /**
     * Optional plan for this unit; null means no plan restriction applies to page clicks.
     */
    private UnitPlan mUnitPlan;

    /**
     * Number of sections in the lesson, which bounds the loop in initData.
     */
    private int mSectionSize;

    /**
     * One list per section with one empty map per page. The maps hold no data; the structure only
     * gives the adapter its group and child counts.
     */
    private ArrayList<ArrayList<HashMap<String, Object>>> mArrayList;

    private ExpandableListInScrollView mSectionListView;

    private RelativeLayout resource_rela;

    private TextView mDownloadAll;

    private ArrayList<LessonSection> mLessonSections;

    private TextView resourceCount;

    private DownloadButton mDownloadButton;
    /**
     * Shared download pool from ManagerFactory. It is assigned in onResume and downloadAll, so the
     * download button handler in onClick relies on onResume having run first.
     */
    private LessonPageManagerPool lessonPageManagerPool;

    /**
     * Section progress keyed by section id, filled by updateProgress from the SCORM query for zip
     * courses or the MOOC query otherwise, and read by getGroupView for every group.
     */
    private HashMap<Integer, LearnProgress> mSectionsProgress;
    /**
     * Page progress for this lesson, passed unchanged to each LessonPageItemView.
     */
    private HashMap<Integer, LearnProgress> mPagesProgress;
    /**
     * Completed page count per section id, filled only for non-zip courses; zip courses take the
     * count from each section's LearnProgress instead.
     */
    private HashMap<Integer, Integer> mSectionCompletePageSize;
    /**
     * Page bound most recently in getChildView; each child bind overwrites it, so it marks no
     * lasting selection.
     */
    private LessonSection mCurrentPage;
    /**
     * Section ids the plan service reports as locked. It stays null until the first successful
     * plan reply, and the adapter treats null as nothing locked.
     */
    private Vector<Integer> mLockIds;

    private TextView percent_mark;
    private TextView minute_mark;
    private TextView course_progress;
    private TextView course_score;
    private TextView course_time;

    /**
     * Lesson-wide totals shown in the header. Zip courses build it from section progress in
     * updateProgress, others read it from StudyRecordDao; while it is null the header fields are
     * left unchanged.
     */
    private LearnProgress mLessonProgress;
    private ChapterDetailExpandableListAdapter mListViewAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chapterdetailactivity);
        // Any exception during setup, such as a bad lesson position or course id, closes the
        // screen instead of leaving it half built.
        try {
            init();
        } catch (Exception e) {
            finish();
        }
    }


    public void init() {
        percent_mark = (TextView)findViewById(R.id.percent_mark);
        minute_mark = (TextView)findViewById(R.id.minute_mark);
        course_progress = (TextView)findViewById(R.id.course_progress);
        course_score = (TextView)findViewById(R.id.course_score);
        course_time = (TextView)findViewById(R.id.course_time);
        mGenericHeaderView = (GenericHeaderView) findViewById(R.id.generic_header_view);
        resourceCount = (TextView) findViewById(R.id.resourceCount);

        mGenericHeaderView.setFocusable(true);
        mGenericHeaderView.setFocusableInTouchMode(true);
        mGenericHeaderView.requestFocus();

        mGenericHeaderView.showBackButton();
        ImageButton imageButton = mGenericHeaderView.leftButton();
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back from the header reopens the course detail screen with
                // FLAG_ACTIVITY_CLEAR_TOP, so an existing instance in the task comes forward and
                // activities above it are cleared, then this screen finishes; the hardware back
                // key does the same in onKeyDown.
                Intent i = new Intent(ChapterDetailActivity.this, MyCourseDetailActivity.class);
                i.putExtra("courseid", mStoreCourse.getId());
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });

        resource_rela = (RelativeLayout) findViewById(R.id.resource_rela);
        resource_rela.setOnClickListener(this);

        mSectionListView = (ExpandableListInScrollView) findViewById(R.id.section_listview);
        mSectionListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {

                // Accordion behaviour: expanding one group collapses every other group, so at most
                // one section is open at a time.
                for (int i = 0; i < mListViewAdapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        mSectionListView.collapseGroup(i);
                    }
                }

            }
        });

        // The launching intent must carry both the lesson position and the course id; the course
        // lookup is done by getCourse, inherited from BaseActivity.
        mLessonPosition = getIntent().getIntExtra(
                "GenericActivityCourseLessonPositionInt", -1);
        String courseID = getIntent().getStringExtra("courseid");
        mStoreCourse = getCourse(courseID);
        // An out-of-range position throws here, which the catch in onCreate turns into finishing
        // the activity.
        mLesson = (Lesson) mStoreCourse.getCourse().getLessons()
                .get(mLessonPosition);
        mLessonSections = mLesson.getSections();

        mGenericHeaderView.setTitle(mLesson.getTitle());
        mSectionSize = mLesson.getSections().size();


        // The plan arrives serialized in the intent; a locked plan shows the lock banner, and the
        // page click handler later refuses to open any page.
        mUnitPlan = (UnitPlan) getIntent().getSerializableExtra("unitPlan");

        if (mUnitPlan != null && mUnitPlan.isLocked()) {
            findViewById(R.id.lock_linear).setVisibility(View.VISIBLE);
        }

        // initData must run before the adapter is built, because the adapter constructor captures
        // mArrayList.
        initData();

        mListViewAdapter = new ChapterDetailExpandableListAdapter(this);
        mSectionListView.setAdapter(mListViewAdapter);
        // Whenever the course-sync broadcast arrives, progress is recomputed from the database and
        // the list redrawn. The receiver is unregistered in onDestroy.
        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                updateProgress();

                if (mListViewAdapter != null) {
                    mListViewAdapter.notifyDataSetChanged();
                }
            }
        };
        registerReceiver(mBroadcastReceiver, new IntentFilter("com.syrarel.umooc.action.sync_course"));




        // The lock query is asynchronous: the list first draws with no sections locked and redraws
        // once onGetSuccessed fills mLockIds.
        loadPlanData();


        // Both download controls get this activity as click listener here; onResume decides which
        // of them is visible.
        mDownloadButton = (DownloadButton) findViewById(R.id.download_progress_btn);
        mDownloadButton.setOnClickListener(this);
        mDownloadButton
                .setProgressBackGound(R.drawable.lesson_download_gray_bg);
        mDownloadAll = (TextView) findViewById(R.id.download_all);
        mDownloadAll.setOnClickListener(this);
    }

    private void loadPlanData() {
        PlanManager manager = new PlanManager(this);
        // Course and lesson ids go through Integer.valueOf, so a non-numeric id throws
        // NumberFormatException here.
        manager.getCourseActivity(mAccount.getUserID(), Integer.valueOf(mStoreCourse.getId()),
                Integer.valueOf(mLesson.getId()), -1, new PlanManager.IPlanManagerCallback() {
            @Override
            public void onGetSuccessed(Set<Integer> indexs) {
                // The same Vector is cleared and refilled rather than replaced; a null reply
                // leaves it empty, which the adapter reads as no section locked.
                if (mLockIds != null) {
                    mLockIds.clear();
                } else {
                    mLockIds = new Vector<>();
                }

                if (indexs != null) {
                    mLockIds.addAll(indexs);
                }
                mListViewAdapter.notifyDataSetChanged();
            }

            // Failures and the lesson-level callbacks do nothing, so mLockIds keeps its previous
            // contents, or stays null if no reply has succeeded yet.
            @Override
            public void onGetFailed(String msg) {
            }

            @Override
            public void onGetSuccessedLesson(HashMap<Integer, UnitPlan> planned) {
            }

            @Override
            public void onGetFailedLesson(String msg) {
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reopens the course detail screen exactly as the header's back button does,
        // before the event is also passed on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(ChapterDetailActivity.this, MyCourseDetailActivity.class);
            i.putExtra("courseid", mStoreCourse.getId());
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the placeholder structure in section order, which matches the positions getGroupView
     * and getChildView use on mLesson. Example: sections with 3 and 2 pages give
     * [[{},{},{}],[{},{}]], so the adapter reports 2 groups with 3 and 2 children.
     */
    private void initData() {
        mArrayList = new ArrayList<ArrayList<HashMap<String, Object>>>();
        for (int i = 0; i < mSectionSize; i++) {
            ArrayList<HashMap<String, Object>> arrayListForEveryGridView = new ArrayList<HashMap<String, Object>>();

            ArrayList<LessonSection> pages = mLesson.getSections().get(i)
                    .getPages();
            for (int j = 0; j < pages.size(); j++) {
                HashMap<String, Object> hashMap = new HashMap<String, Object>();

                arrayListForEveryGridView.add(hashMap);
            }
            mArrayList.add(arrayListForEveryGridView);
        }
    }

    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Recomputes lesson and section progress from StudyRecordDao, then refreshes the header. Runs
     * from onResume and from the sync receiver; it returns early, leaving all progress fields as
     * they were, if the course, its content or its lesson list is missing.
     */
    private void updateProgress() {
        if (mStoreCourse == null || mStoreCourse.getCourse() == null
                || mStoreCourse.getCourse().getLessons() == null) {
            return;
        }

        // Ids are trimmed before parsing so surrounding spaces do not break the conversion.
        int courseId = Integer.parseInt(mStoreCourse.getId().trim());
        int lessonId = Integer.valueOf(mLesson.getId().trim());
        mPagesProgress = StudyRecordDao.getInstance(this)
                .getPagesProgress(courseId, lessonId);

        if (mStoreCourse.isZipCourse()) {
            mSectionsProgress = StudyRecordDao.getInstance(this)
                    .getScormSectionsProgress(courseId);

            // Zip courses aggregate from section progress. Example: 4 sections, 3 with entries, of
            // which 2 are complete with scores 80 and 90, and study times 100, 200 and 50 give
            // completeSection 2, score 170, studyTime 350, and calc is called with 4.
            int completeSection = 0;
            int score = 0;
            long studyTime = 0;
            for (LessonSection lessonSection : mLesson.getSections()) {
                // Sections missing from the map or without a page list add nothing. calc gets the
                // section's page count before isComplete and the score are read.
                if (mSectionsProgress.containsKey(lessonSection.getId())
                        && lessonSection.getPages() != null) {
                    mSectionsProgress.get(lessonSection.getId()).calc(
                            lessonSection.getPages().size());

                    if (mSectionsProgress.get(lessonSection.getId())
                            .isComplete()) {
                        completeSection++;
                        score += mSectionsProgress.get(lessonSection.getId()).getScore();
                    }
                    // Study time counts for every tracked section, complete or not, while score
                    // and the completed count only include complete sections.
                    studyTime += mSectionsProgress.get(lessonSection.getId()).getStudyTime();
                }
            }
            mLessonProgress = new LearnProgress();
            mLessonProgress.setScore(score);
            mLessonProgress.setCompletePageSize(completeSection);
            mLessonProgress.setStudyTime(studyTime);
            mLessonProgress.calc(mLesson.getSections().size());
        } else {
            // Non-zip courses read lesson progress, section progress and completed page counts per
            // section directly from the DAO.
            mLessonProgress = StudyRecordDao.getInstance(this)
                    .getMoocLessonProgress(courseId, lessonId);
            mSectionsProgress = StudyRecordDao.getInstance(this)
                    .getLessonSectionsProgress(courseId, lessonId);

            mSectionCompletePageSize = StudyRecordDao.getInstance(this)
                    .sectionCompletePageSize(courseId, lessonId);
            //calc
            if (mLessonProgress != null && mLesson.getSections() != null) {
                // calc takes the number of sections; it is skipped when the DAO returns no lesson
                // progress.
                mLessonProgress.calc(mLesson.getSections().size());
            }
        }

        if (mLessonProgress != null) {
            initProgress();
        }
    }


    /**
     * Writes the lesson totals into the header. The score is capped for display, so an aggregated
     * 170 shows as 100; the percent and minute marks become visible only once progress exists, and
     * study time is formatted by TimeUtil.secondToString.
     */
    private void initProgress() {
        String studyTime = TimeUtil
                .secondToString(mLessonProgress.getStudyTime());
        course_progress.setText("" + mLessonProgress.getProgress());
        course_score.setText("" + (mLessonProgress.getScore() <= 100 ? mLessonProgress.getScore() : 100));
        percent_mark.setVisibility(View.VISIBLE);
        minute_mark.setVisibility(View.VISIBLE);
        course_time.setText(studyTime);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_progress_btn:
                // The button toggles: while downloading it pauses every manager in the pool,
                // clears the pool's queued keys and stops its loading; otherwise it starts again
                // through downloadAll.
                if (mDownloadButton.isDownload()) {
                    mLesson.setStatus(Lesson.DOWNLOAD_PAUSE);
                    ArrayList<LessonPageManager> pageManagers = lessonPageManagerPool
                            .getPageManagers();
                    for (LessonPageManager lessonPageManager : pageManagers) {
                        lessonPageManager.pause();
                        lessonPageManagerPool.getmLessonManagerKeyList().clear();
                        lessonPageManagerPool.pauseLoading();
                    }
                    mDownloadButton.pauseDownload();
                } else {
                    downloadAll();
                    // downloadAll refuses without storage permission; the status follows only a
                    // real start.
                    if (PermissionCheckUtils.storageValid()) {
                        mLesson.setStatus(Lesson.DOWNLOAD_PROCESS);
                        mDownloadButton.startDownload();
                    }
                }
                break;
            case R.id.resource_rela:
                Intent intent = new Intent(this, LessonsClearActivity.class);
                intent.putExtra("mLessonPosition", mLessonPosition);
                intent.putExtra("courseid", mStoreCourse.getId());
                startActivity(intent);
                break;
            case R.id.download_all:
                // Download-all needs a network connection; without one a dialog is shown and
                // nothing is queued.
                if (!NetWorkUtil.isNetWorkConnected(this)) {
                    DialogUtil.showSingleDialog(
                            this,
                            getResources().getString(
                                    R.string.login_error_message_no_connection));
                    return;
                }
                downloadAll();
                // The lesson is marked in progress only when storage permission exists and the
                // pool is loading this lesson; otherwise downloadAll has already shown the
                // permission dialog or a toast.
                if (PermissionCheckUtils.storageValid()
                        && lessonPageManagerPool.getLoadingId().equals(mLesson.getId())) {
                    mLesson.setStatus(Lesson.DOWNLOAD_PROCESS);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPackageRequestFinish() {
        LogUtil.err("finish");
        mDownloadButton.setProgress(100);
        mDownloadButton.setVisibility(View.GONE);
    }

    @Override
    public void onPackageRequestProcess(int percentage) {
        mDownloadButton.setProgress(percentage);
    }

    @Override
    public void onPackageRequestFail(String error) {
        LogUtil.err(error + "");
    }

    /**
     * Adapter with one group per section and one child per page. Counts come from mList, the same
     * list object as mArrayList, while the section and page objects are fetched from mLesson by
     * the same positions, so both must stay in the same order.
     */
    class ChapterDetailExpandableListAdapter extends BaseExpandableListAdapter {

        private ArrayList<ArrayList<HashMap<String, Object>>> mList;

        private Context mContext;

        public ChapterDetailExpandableListAdapter(Context context) {
            this.mList = mArrayList;
            this.mContext = context;
        }

        @Override
        public int getGroupCount() {
            return mList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mList.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mList.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Reuses a recycled SectionItemView when given, fills it from the section and its
         * progress, then sets the fold icon, bottom line, lock banner and status text.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            SectionItemView holder = null;
            if (convertView == null) {
                holder = new SectionItemView(mContext);
            } else {
                holder = (SectionItemView) convertView;
            }

            LessonSection lessonSection = mLesson.getSections().get(groupPosition);
            LearnProgress sectionProgress = null;

            if (mSectionsProgress.containsKey(lessonSection.getId())) {
                sectionProgress = mSectionsProgress.get(lessonSection.getId());
            }

            holder.updateView(mList.get(groupPosition), sectionProgress, lessonSection);

            // An expanded group shows the fold-up icon and hides its bottom line; a collapsed one
            // shows the fold-down icon and the line.
            if (isExpanded) {
                holder.fold_img.setImageResource(R.drawable.listfoldup);
                holder.showLine(false);
            } else {
                holder.fold_img.setImageResource(R.drawable.listfolddown);
                holder.showLine(true);
            }

            if (mLockIds != null && mLockIds.contains(lessonSection.getId())) {
                holder.lock();
            } else {
                holder.unLock();
            }

            // Completed page count comes from the section's LearnProgress for zip courses and from
            // mSectionCompletePageSize otherwise, defaulting to 0 when absent.
            int completeSize = 0;
            if (mStoreCourse.isZipCourse()) {
                if (sectionProgress == null) {
                    completeSize = 0;
                } else {
                    completeSize = sectionProgress.getCompletePageSize();
                }
            } else {
                if (mSectionCompletePageSize != null && mSectionCompletePageSize.containsKey(lessonSection.getId())) {
                    completeSize = mSectionCompletePageSize.get(lessonSection.getId());
                }
            }

            if (lessonSection.getPages() != null) {
                boolean isFullComplete = false;
                if (mStoreCourse.isZipCourse()) {
                    if (sectionProgress != null) {
                        isFullComplete = sectionProgress.isComplete();
                    }
                } else {
                    if (sectionProgress != null) {
                        // For non-zip courses a section counts as complete only when its
                        // LearnProgress reports a complete page size of exactly 1.
                        isFullComplete = sectionProgress.getCompletePageSize() == 1 ? true : false;
                    }
                }

                // Three outcomes: complete with zero completed pages shows the not-started text;
                // complete shows the finished text in green with the check image; otherwise the
                // progress string is formatted with the completed count and the page count, for
                // example 2 and 5.
                if (isFullComplete && completeSize == 0) {
                    holder.finish_img.setVisibility(View.GONE);
                    holder.study_progress.setTextColor(getResources().getColor(com.mivatro.uilib.R.color.text_secon));
                    holder.study_progress.setText(R.string.course_learn_status_unstart);
                } else if (isFullComplete) {
                    holder.study_progress.setText(R.string.course_learn_status_finished);
                    holder.finish_img.setVisibility(View.VISIBLE);
                    holder.study_progress.setTextColor(getResources().getColor(com.mivatro.uilib.R.color.green));
                } else {
                    holder.finish_img.setVisibility(View.GONE);
                    holder.study_progress.setTextColor(getResources().getColor(com.mivatro.uilib.R.color.text_secon));
                    holder.study_progress.setText(String.format(getResources().getString(R.string.text_course_complete_status), completeSize,
                            lessonSection.getPages().size()));
                }


            }
            return holder;
        }

        /**
         * Binds one page row, reusing a recycled LessonPageItemView when given; only the last page
         * of a section shows its bottom line.
         */
        @Override
        public View getChildView(final int groupPosition,
                                 final int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {

            LessonPageItemView holder = null;
            if (convertView == null) {
                holder = new LessonPageItemView(ChapterDetailActivity.this);
            } else {
                holder = (LessonPageItemView) convertView;
            }

            if (childPosition == mList.get(groupPosition).size() - 1) {
                holder.showLine(true);
            } else {
                holder.showLine(false);
            }

            if (mList.get(groupPosition) != null) {
                // The page is null when the section has no page list, and setData receives that
                // null.
                mCurrentPage = mLesson.getSections().get(groupPosition).getPages() == null ? null : mLesson.getSections().get(groupPosition).getPages().get(childPosition);

                holder.setData(mStoreCourse, mLesson, mCurrentPage, mPagesProgress);
            }

            final LessonSection lessonSection = mLesson.getSections()
                    .get(groupPosition);

            // Click checks run in order: a plan that is locked, or planned while its date range's
            // isIn reports false, shows the closed hint; a section in mLockIds shows the same
            // hint; an expired course limit shows the expiry toast. Otherwise CourseLearnActivity
            // opens with the course id, lesson position, the section's own index (not the group
            // position) and the page position.
            holder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mUnitPlan != null && (mUnitPlan.isLocked() || (mUnitPlan.isPlanned() && !mUnitPlan.newPlanDate().isIn()))) {
                        showMsg(R.string.hint_section_study_close, 0);
                    } else if (mLockIds != null && mLockIds.contains(lessonSection.getId())) {
                        showMsg(R.string.hint_section_study_close, 0);
                    } else if (DateUtil.isExpire(mStoreCourse.getLimit())) {
                        showMsg(R.string.toast_course_expire, 0);
                    } else {
                        Intent intent = new Intent(ChapterDetailActivity.this,
                                CourseLearnActivity.class);
                        intent.putExtra("courseid", mStoreCourse.getId());
                        intent.putExtra(
                                "GenericActivityCourseLessonPositionInt",
                                mLessonPosition);
                        intent.putExtra(
                                "GenericActivityCourseLessonSectionPositionInt",
                                mLesson.getSections().get(groupPosition)
                                        .getIndex());
                        intent.putExtra(
                                "GENERIC_ACTIVITY_COURSE_LESSON_SECTION_PAGE_POSITION_INT",
                                childPosition);
                        startActivity(intent);


                    }
                }
            });

            return holder;
        }

        /**
         * Children are not selectable through the list; each row handles its own clicks with the
         * listener set in getChildView.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

    }

    /**
     * Download listener callback from the pool. It pushes the lesson's download progress to the
     * button and redraws the list; once the downloaded count reaches the needed count it hides the
     * button and marks the lesson finished. The resource line is refreshed each time with the
     * needed count, downloaded count and downloaded size formatted by FileUtil.
     */
    @Override
    public void progressChanged() {
        if (mListViewAdapter != null) {
            mDownloadButton.setProgress(mLesson.getDownloadProgress());
            mListViewAdapter.notifyDataSetChanged();
        }
        if (mLesson.getNeedDownloadedCount() == mLesson.getDownloadedCount()) {
            // 关闭加载
            mDownloadButton.setVisibility(View.GONE);
            mLesson.setStatus(Lesson.DOWNLOAD_FINISH);
        }
        resourceCount
                .setText(String.format(
                        getResources().getString(
                                R.string.text_course_download_stauts),
                        mLesson.getNeedDownloadedCount(),
                        mLesson.getDownloadedCount(),
                        FileUtil.getFileSize(mLesson.getDownloadedSize())));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Progress is recomputed first, then the shared pool is pointed at this course and lesson
        // with this activity as its listener.
        updateProgress();

        lessonPageManagerPool = ManagerFactory.managerFactory()
                .lessonPageManagerPool();
        lessonPageManagerPool.setData(mStoreCourse, mLesson);
        lessonPageManagerPool.setDownLoadListener(this);

        // Because && binds tighter than ||, this reads: (no managers and no queued keys) or the
        // pool is loading another lesson or load-all is off. In that case no download-all is
        // running for this lesson, so the button is hidden and the download-all text shows unless
        // every resource is already downloaded.
        if (lessonPageManagerPool.getmLessonPageManagersMap().size() == 0
                && lessonPageManagerPool.getmLessonManagerKeyList().size() == 0
                || !lessonPageManagerPool.getLoadingId().equals(mLesson.getId())
                || !lessonPageManagerPool.isLoadAll()) {
            if (mLesson.getDownloadedCount() == mLesson.getNeedDownloadedCount()) {
                mDownloadButton.setVisibility(View.GONE);
                mDownloadAll.setVisibility(View.GONE);
            } else {
                mDownloadButton.setVisibility(View.GONE);
                mDownloadButton.pauseDownload();
                mDownloadAll.setVisibility(View.VISIBLE);
            }
        } else {
            // A download-all for this lesson is active: the button shows the current progress and
            // looks paused or running according to the pool's isLoading.
            mDownloadAll.setVisibility(View.GONE);
            mDownloadButton.setVisibility(View.VISIBLE);
            mDownloadButton.setOnClickListener(this);
            mDownloadButton.setProgress(mLesson.getDownloadProgress());
            if (!lessonPageManagerPool.isLoading()) {
                mDownloadButton.pauseDownload();
            } else {
                mDownloadButton.startDownload();
            }
        }

        if (mListViewAdapter != null) {
            mListViewAdapter.notifyDataSetChanged();
        }
        resourceCount
                .setText(String.format(
                        getResources().getString(
                                R.string.text_course_download_stauts),
                        mLesson.getNeedDownloadedCount(),
                        mLesson.getDownloadedCount(),
                        FileUtil.getFileSize(mLesson.getDownloadedSize())));
    }

    /**
     * Without storage permission, shows a dialog whose buttons close it or open a help page in the
     * in-app browser. With permission, refuses with a toast if the pool is loading another lesson;
     * otherwise switches to the progress button, sets load-all and queues every page that has
     * resources and is not finished under the key lessonId-pageId, for example 12-345.
     */
    public void downloadAll() {
        if (!PermissionCheckUtils.storageValid()) {
            final PermisstionStorageDialogView permisstionStorageDialogView = new PermisstionStorageDialogView(this);
            final MyDialog dialog = CommonUtils.getAttendanceDialog(this, -1, permisstionStorageDialogView);
            dialog.show();
            permisstionStorageDialogView.setOperationListener(new PermisstionStorageDialogView.IOperationListener() {
                @Override
                public void onCloseClick() {
                    dialog.dismiss();
                }

                @Override
                public void onLookSettingClick() {
                    BrowswerActivity.navSelf(ChapterDetailActivity.this, "http://help.example/?p=4264");
                }
            });
        } else {
            lessonPageManagerPool = ManagerFactory.managerFactory()
                    .lessonPageManagerPool();
            lessonPageManagerPool.setDownLoadListener(this);
            if (!lessonPageManagerPool.getLoadingId().equals(mLesson.getId())) {
                ToastUtil.showToast(this, R.string.toast_other_lesson_downloading);
            } else {
                mDownloadAll.setVisibility(View.GONE);
                mDownloadButton.setVisibility(View.VISIBLE);
                mDownloadButton.startDownload();
                lessonPageManagerPool.setLoadAll(true);

                for (LessonSection section : mLesson.getSections()) {
                    for (LessonSection s : section.getPages()) {

                        // Pages with no resources have nothing to download and are skipped.
                        if (s.getResourceMap().size() == 0) {
                            continue;
                        }
                        // 1: page already downloaded
                        if (s.getStatus() != LessonSection.DOWNLOAD_FINISH) {

                            String lessonDownloadKey = String.format("%s-%s",
                                    mLesson.getId(), s.getId());
                            start(lessonDownloadKey, s);
                        }

                    }
                }
                mListViewAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Does nothing when the key already has a manager. If managers exist, the page waits in the
     * queue; if only queued keys exist, it is queued and startLoading runs the queue. With nothing
     * queued or running, a LessonPageManager is created, its request starts at once and it is
     * registered under the key.
     */
    public void start(String lessonDownloadKey, LessonSection lessonSection) {
        if (!lessonPageManagerPool.hasLessonPageManager(lessonDownloadKey)) {
            if (lessonPageManagerPool.getmLessonPageManagersMap().size() != 0) {
                // 4: waiting in the download queue
                lessonSection.setStatus(LessonSection.DOWNLOAD_WAIT);
                lessonPageManagerPool.addLessonPageDownload(lessonDownloadKey,
                        null);
            } else if (lessonPageManagerPool.getmLessonManagerKeyList().size() != 0) {
                // 4: waiting in the download queue
                lessonSection.setStatus(LessonSection.DOWNLOAD_WAIT);
                lessonPageManagerPool.addLessonPageDownload(lessonDownloadKey,
                        null);
                lessonPageManagerPool.startLoading();
            } else {
                LessonPageManager lessonPageManager = new LessonPageManager(
                        this);
                lessonPageManager.requestLesson(mStoreCourse, mLesson,
                        lessonSection, null);
                lessonPageManagerPool.addLessonPageDownload(lessonDownloadKey,
                        lessonPageManager);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listener on the shared pool so download callbacks no longer reach this
        // activity after it is destroyed, then drops the sync receiver.
        ManagerFactory.managerFactory().lessonPageManagerPool()
                .setDownLoadListener(null);
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }


    /**
     * Makes the tip logic run only on the first time this window gains focus.
     */
    private boolean mHasFocus;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // By the first focus the layout has run, so mDownloadAll has a position and measured size
        // for placing the tip.
        if (hasFocus && !mHasFocus) {
            mHasFocus = true;

            if (mDownloadAll.getVisibility() == View.VISIBLE) {
                // The tip is keyed by this class's local name; any stored value below 1 means it
                // has not been shown, and writing 1 afterwards keeps it from showing again.
                int value = SharedPreferencesUtils.getApplicationIntValue(this, getLocalClassName());
                if (value == -1 || value < 1) {
                    ViewUtils.Location location = ViewUtils.getLocationInWindow(mDownloadAll);
                    TextView tipsView = (TextView) ViewFactory.createRemindTextView(this, R.drawable.rem_04, R.string.remind_once_download_course_resource);
                    ViewUtils.calcViewSize(tipsView);
                    // Right-aligns the tip under the download text. Example: text at x 600 with
                    // width 120 and a tip 300 wide gives x 420, and y moves down by the text's
                    // height.
                    location.x = location.x - tipsView.getMeasuredWidth() + mDownloadAll.getMeasuredWidth() ;
                    location.y += mDownloadAll.getMeasuredHeight();

                    PopupWindowSingle.getPopupWindowSingle().showAtLocation(tipsView, mDownloadAll, location);

                    SharedPreferencesUtils.putApplicationIntValue(this, getLocalClassName(), 1);
                }
            }
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

        } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {

        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * Group row for one section, inflated from section_item; the adapter reaches finish_img,
     * study_progress and fold_img directly.
     */
    class SectionItemView extends LinearLayout {

        private LinearLayout mControlLayout;
        private TextView mSectionStudyTime;
        private TextView mSectionTitle;
        private LessonSection mSection;
        private ImageView finish_img;
        private TextView study_progress;
        private ImageView fold_img;
        private LinearLayout mLockLinear;
        private View line;

        private TextView mSectionScore;
        private TextView mSectionScoreTitle;



        public SectionItemView(Context context) {
            super(context);
            ViewUtil.inflate(context, this, R.layout.section_item);
            setupView();
        }

        public void showLine(boolean hasLine) {
            if (hasLine) {
                line.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.GONE);
            }
        }

        private void setupView() {
            line = findViewById(R.id.line);
            study_progress = (TextView) findViewById(R.id.study_progress);
            finish_img = (ImageView) findViewById(R.id.finish_img);
            fold_img = (ImageView) findViewById(R.id.fold_img);
            mSectionStudyTime = (TextView) findViewById(R.id.section_study_time);
            mSectionTitle = (TextView) findViewById(R.id.section_name);
            mControlLayout = (LinearLayout) findViewById(R.id.control_background_layout);

            mSectionScore = (TextView) findViewById(R.id.section_score);
            mLockLinear = (LinearLayout) findViewById(R.id.locked_linear);
            mSectionScoreTitle = (TextView) findViewById(R.id.section_score_title);
        }


        /**
         * Fills study time (0 when there is no progress), the score and the row background. A
         * complete section shows its score capped at 100 and tags the score view 1; otherwise it
         * shows "--" with tag 0. Odd section indexes get a light gray background and even ones
         * white, so adjacent rows alternate.
         */
        private void updateView(ArrayList<HashMap<String, Object>> sectionPageData, LearnProgress progress, LessonSection lessonSection) {
            mSection = lessonSection;

            if (mSectionStudyTime != null) {
                String time = progress == null ? TimeUtil.timeToString(0L) : TimeUtil
                        .timeToString(progress.getStudyTime());
                mSectionStudyTime.setText(getResources().getString(R.string.study_time) + "："
                        + time);
            }

            boolean isFullComplete = false;
            if (mStoreCourse.isZipCourse()) {
                if (progress != null) {
                    isFullComplete = progress.isComplete();
                }
            } else {
                if (progress != null) {
                    isFullComplete = progress.getCompletePageSize() == 1 ? true : false;
                }
            }

            if (progress != null && isFullComplete) {
                int score = progress.getScore();

                mSectionScore.setTag(1);
                mSectionScore.setText(String.format(getResources().getString(R.string.minute_format), score <= 100 ? score : 100));
            } else {
                mSectionScore.setTag(0);
                mSectionScore.setText("--");
            }

            if (mSectionTitle != null) {
                mSectionTitle.setText(mSection.getTitle());
                if ((mSection.getIndex() % 2) == 1) {
                    mControlLayout.setBackgroundColor(Color.rgb(243, 243, 243));
                } else {
                    mControlLayout.setBackgroundColor(getResources().getColor(com.mivatro.uilib.R.color.white_bg));
                }
            }

        }

        /**
         * Shows or hides the lock banner on this row; the adapter calls one of the two on every
         * bind, so recycled rows never keep a stale lock state.
         */
        public void lock() {
            mLockLinear.setVisibility(View.VISIBLE);
        }

        public void unLock() {
            mLockLinear.setVisibility(View.GONE);
        }

    }


}
