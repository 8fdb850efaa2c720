/*
 * Shows one course's lesson list and its learning progress, and downloads the course package when
 * the course is not ready to learn. Creation resolves the course from the "courseid" extra, builds
 * the lesson adapter, fetches lesson plans and registers a receiver for the sync broadcast. Each
 * resume may start the download chain: network and Wi-Fi check, then storage permission, then
 * space and concurrency checks, then a PackageManager kept in a shared pool. The PackageManager
 * callbacks drive the loading dialog through downloadUpdate. updateProgress rebuilds lesson and
 * course progress from the study record store and pushes it into the header and the adapter.
 */
package com.syrarel.umooc.course.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivatro.uilib.common.PermisstionStorageDialogView;
import com.mivatro.uilib.common.PopupWindowSingle;
import com.mivatro.uilib.pulltorefresh.library.PullToRefreshBase;
import com.mivatro.uilib.pulltorefresh.library.PullToRefreshScrollView;
import com.syrarel.common.view.UToast;
import com.syrarel.common.view.ViewUtils;
import com.syrarel.core.utils.PermissionCheckUtils;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.activity.BaseActivity;
import com.syrarel.umooc.activity.MainActivity;
import com.syrarel.umooc.activity.MyStoreCourseMenuItemActivity;
import com.syrarel.umooc.course.adapter.MyCourseDetailAdapter;
import com.syrarel.umooc.course.manager.PlanManager;
import com.syrarel.umooc.courseparse.Lesson;
import com.syrarel.umooc.courseparse.LessonSection;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.manager.PackageManager;
import com.syrarel.umooc.manager.PackageManagerPool;
import com.syrarel.umooc.message.utils.CommonUtils;
import com.syrarel.umooc.model.plan.UnitPlan;
import com.syrarel.umooc.record.dao.StudyRecordDao;
import com.syrarel.umooc.record.model.LearnProgress;
import com.syrarel.umooc.service.GlossaryService;
import com.syrarel.umooc.service.LogService;
import com.syrarel.umooc.service.SyncService;
import com.syrarel.umooc.util.ApplicationUtil;
import com.syrarel.umooc.util.DateUtil;
import com.syrarel.umooc.util.DialogUtil;
import com.syrarel.umooc.util.LogUtil;
import com.syrarel.umooc.util.SharedPreferencesUtils;
import com.syrarel.umooc.util.StringUtil;
import com.syrarel.umooc.util.TimeUtil;
import com.syrarel.umooc.util.ToastUtil;
import com.syrarel.umooc.util.UmengRecordUtil;
import com.syrarel.umooc.view.LoadDialog;
import com.syrarel.umooc.view.factory.ViewFactory;
import com.syrarel.umooc.widget.MyDialog;
import com.syrarel.umooc.widget.TitleView;
import com.syrarel.umooctea.activity.BrowswerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Implements PackageManagerCallback so that the package request started in loadData reports
 * finish, progress and failure back to this screen.
 */
public class MyCourseDetailActivity extends BaseActivity implements PackageManager.PackageManagerCallback {
    private StoreCourse mStoreCourse;
    /**
     * Loading dialog, created once in loadCourseData. downloadUpdate and the package callbacks
     * call it without a null check, so they rely on loadCourseData having run first.
     */
    private LoadDialog dialog;

    private PullToRefreshScrollView course_detail_scollview;
    private ListView course_listview;
    private MyCourseDetailAdapter myCourseDetailAdapter;
    private TextView courseTitle;
    /**
     * Raw course id string from the intent. updateProgress parses it with Integer.parseInt, so it
     * must be numeric text.
     */
    private String courseID;

    private TextView courseComplete;
    private TextView courseScore;
    private TextView courseComleteTime;


    private RelativeLayout course_dateEnd_layout;
    /**
     * Per-lesson progress keyed by the integer lesson id. updateProgress replaces it, initProgress
     * counts the finished lessons in it, and the adapter receives it for row display.
     */
    private HashMap<Integer, LearnProgress> mLessonProgress;
    /**
     * Whole-course progress. When it is null, initProgress shows zero values instead of reading
     * the lesson map.
     */
    private LearnProgress mLearnProgress;
    private TitleView title_view;
    private ImageView sycimage;
    /**
     * Lesson id to UnitPlan map filled by the PlanManager callback. It stays null until that
     * callback arrives, so the item click and the adapter both tolerate a missing plan.
     */
    private HashMap<Integer, UnitPlan> mPlanned;

    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Set on the first window focus so the reminder check in onWindowFocusChanged runs once per
     * activity instance.
     */
    private boolean mHasFocus;
    /**
     * Storage-permission explanation dialog, built on first need and shown again on later
     * refusals.
     */
    private MyDialog myDialog;

    //是否首次请求存储权限
    private boolean requestFirst = true;

    /**
     * 创建
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findView must run before initData, because initData writes the title, adapter and banner
        // into the views looked up there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_course_detail);
        findView();// 资源控件初始化
        initData();// 数据初始化
    }

    /**
     * 控件初始化
     */
    protected void findView() {
        title_view = (TitleView) findViewById(R.id.title_view);
        title_view.setFocusable(true);
        title_view.setFocusableInTouchMode(true);
        // Gives the title bar the initial focus so the list and scroll view below it do not take
        // focus when the screen opens.
        title_view.requestFocus();
        title_view.setTitle(R.string.main_tab_course);
        title_view.setLeftButtonImage(R.drawable.title_back_selector);
        title_view.setRightButtonImage(R.drawable.icon_more_normarl);
        title_view.setMiddleButtonImage(R.drawable.title_synu_p);
        // The middle title image doubles as the sync indicator. sync starts a rotation on it, and
        // a non-null animation means a sync is already running.
        sycimage = title_view.getmMiddleImage();

        title_view.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void onLeftButtonClick(View view) {
                // Returns to MainActivity with CLEAR_TOP, which closes any activities stacked
                // above an existing MainActivity, then finishes this screen.
                Intent intent = new Intent(MyCourseDetailActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

            @Override
            public void onRightButtonClick(View view) {
                // Same navigation as menuClick: opens the course menu screen with the cover URL
                // and course id.
                Intent intent_menuItem = new Intent(getBaseContext(), MyStoreCourseMenuItemActivity.class);
                intent_menuItem.putExtra("img_url", mStoreCourse.getCover());
                intent_menuItem.putExtra("courseid", mStoreCourse.getId());
                startActivity(intent_menuItem);
            }

            @Override
            public void onMiddleButtonClick(View view) {
                sync(view);
            }
        });
        course_listview = (ListView) findViewById(R.id.coursedetail_listview);
        course_detail_scollview = (PullToRefreshScrollView) findViewById(R.id.course_detail_scollview);
        // Sets the texts for the pull and release stages of the pull-down gesture, which here
        // means "update the course" rather than reload the list.
        course_detail_scollview.getLoadingLayoutProxy().setPullLabel(
                getResources().getString(R.string.text_pull_down_update_course));
        course_detail_scollview.getLoadingLayoutProxy().setReleaseLabel(
                getResources().getString(R.string.text_put_down_update_course));
        course_detail_scollview.getLoadingLayoutProxy().setTextColor(
                com.mivatro.uilib.R.color.text_main);
        course_detail_scollview
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                        // The refresh header is closed right after loadCourseData returns.
                        // Download feedback then comes through the loading dialog, not the pull
                        // header.
                        loadCourseData();
                        refreshView.onRefreshComplete();

                    }
                });
        courseTitle = (TextView) findViewById(R.id.course_this_name);

        course_dateEnd_layout = (RelativeLayout) findViewById(R.id.course_dateEnd_layout);

        courseComplete = (TextView) findViewById(R.id.course_learn_complete_lessons_textview);
        courseScore = (TextView) findViewById(R.id.course_learn_lessons_score);

        courseComleteTime = (TextView) findViewById(R.id.course_learn_studyTime);

    }

    /**
     * 数据初始化
     */
    protected void initData() {
        // getCourse is the inherited lookup that turns the id string into the StoreCourse used by
        // every other method here.
        courseID = getIntent().getStringExtra("courseid");
        mStoreCourse = getCourse(courseID);
        courseTitle.setText(mStoreCourse.getTitle());
        // The adapter is built only when the course content is already parsed. Otherwise the list
        // starts with no adapter, and updateProgress creates one once lessons exist.
        if (mStoreCourse != null && mStoreCourse.getCourse() != null) {
            ArrayList<Lesson> mList = mStoreCourse.getCourse().getLessons();
            myCourseDetailAdapter = new MyCourseDetailAdapter(this, mList);
        }
        course_listview.setAdapter(myCourseDetailAdapter);

        course_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes the same lesson list the adapter was built on. The
                // lesson id is parsed to an int to match the keys of mPlanned.
                Lesson lesson = mStoreCourse.getCourse().getLessons().get(position);
                UnitPlan plan = null;
                if (mPlanned != null) {
                    if (mPlanned.containsKey(Integer.parseInt(lesson.getId()))) {
                        plan = mPlanned.get(Integer.parseInt(lesson.getId()));
                    }
                }
                UmengRecordUtil.getInstance().startRecord("INTO_SECTION_LIST");

                Intent intent = new Intent(MyCourseDetailActivity.this,
                        ChapterDetailActivity.class);
                intent.putExtra("courseid", mStoreCourse.getId());
                // The chapter screen receives the lesson's position in the list, not its id,
                // together with the course id and the plan when one was found.
                intent.putExtra(
                        "GenericActivityCourseLessonPositionInt",
                        position);
                if (plan != null) {
                    intent.putExtra("unitPlan", plan);
                }
                startActivity(intent);
            }
        });
        // When the course limit date has passed, the end-date banner is shown and the list is made
        // unfocusable.
        if (DateUtil.isExpire(storeCourse().getLimit())) {
            course_dateEnd_layout.setVisibility(View.VISIBLE);
            course_listview.setFocusable(false);
        }
        // Resizes the list after its adapter is set. updateProgress repeats this call after the
        // row data changes.
        ViewUtils.setListViewHeightBasedOnChildren(course_listview);
        loadPlanData();
        // Handles the sync-finished broadcast from the sync flow: it stops the spinning icon and
        // recomputes progress, but only when the course has lessons and at least one section.
        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                clearnAnimation(sycimage);
                if (mStoreCourse.getCourse() != null) {
                    if (mStoreCourse.getCourse().getLessons() != null
                            && mStoreCourse.getCourse().getLessons().size() > 0) {
                        if (mStoreCourse.getSectionSize() > 0)
                            updateProgress();
                    }
                }

            }
        };
        // Registered for the whole activity lifetime. onDestroy unregisters it.
        IntentFilter filter = new IntentFilter("com.syrarel.umooc.action.sync_course");
        registerReceiver(mBroadcastReceiver, filter);
    }

    private void loadPlanData() {
        // Integer.valueOf parses the course id, so a non-numeric id fails here before any request
        // is made.
        int courseId = Integer.valueOf(mStoreCourse.getId());
        // Only onGetSuccessedLesson does any work: it keeps the plan map and refreshes the adapter
        // if one exists. Failures leave mPlanned unchanged.
        new PlanManager(this).getCourseLesson(mAccount.getUserID(), courseId, -1,
                new PlanManager.IPlanManagerCallback() {
                    @Override
                    public void onGetSuccessed(Set<Integer> indexs) {
                    }

                    @Override
                    public void onGetFailed(String msg) {
                    }

                    @Override
                    public void onGetSuccessedLesson(HashMap<Integer, UnitPlan> planned) {
                        mPlanned = planned;
                        if (myCourseDetailAdapter != null) {
                            myCourseDetailAdapter.mPlanned = mPlanned;
                            myCourseDetailAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onGetFailedLesson(String msg) {

                    }
                });
    }

    public void initProgress() {
        if (mLearnProgress == null) {
            // With no course progress yet, the header reads 0/N lessons, score 0 and 00:00:00,
            // where N is the lesson count; 6 lessons gives "0/6".
            courseComplete.setText(String.format("%d/%d", 0, mStoreCourse
                    .getCourse().getLessons().size()));
            courseScore
                    .setText(String.format(getResources().getString(
                            R.string.minute_format), 0));
            courseComleteTime.setText("00:00:00");
        } else {
            // A lesson counts as finished at progress 100 or more. Progress values 100, 120 and 40
            // out of 5 lessons give "2/5".
            int count = 0;
            for (LearnProgress progress : mLessonProgress.values()) {
                if (progress.getProgress() >= 100)
                    count++;
            }
            courseComplete.setText(String.format("%d/%d", count, mStoreCourse
                    .getCourse().getLessons().size()));
            // The displayed score is capped at 100, so a computed 130 shows as 100.
            courseScore.setText(String.format(getResources().getString(
                    R.string.minute_format),
                    mLearnProgress.getScore() <= 100 ? mLearnProgress
                            .getScore() : 100));
            courseComleteTime.setText(TimeUtil
                    .secondToString(mLearnProgress.getStudyTime()));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does the same as the title back button: MainActivity with CLEAR_TOP, then
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(MyCourseDetailActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        PackageManagerPool mPackageManagerPool = ManagerFactory.managerFactory()
                .packageManagerPool();
        mPackageManagerPool.removePackageManager(mStoreCourse.getId());
        if (mBroadcastReceiver != null)
            unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Starts or retries getting the course package. A zip course also requests its glossary, and
     * the handler's callback returns false, so the result is not used here.
     */
    private void loadCourseData() {
        // 请求课程数据

        if (dialog == null) {
            dialog = DialogUtil.getLoadDialog(this);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        // Backing out of the loading dialog also leaves the screen through back(),
                        // which opens MainActivity and finishes this activity.
                        back(null);
                    }
                    // Returning false leaves the key event to the dialog's default handling after
                    // the dismissal above.
                    return false;
                }
            });
        }
        startDownload();
        if (mStoreCourse.isZipCourse()) {
            GlossaryService mGlossaryService = new GlossaryService();
            mGlossaryService.getCourseGlossary(mStoreCourse, new Handler(
                    new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message msg) {
                            return false;
                        }
                    }));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.err("==================loadCourseData===================");
        // Any status other than ready-to-learn triggers the download chain, so every return to
        // this screen retries until the course becomes learnable.
        if (mStoreCourse.getStatus() != StoreCourse.COURSE_STATUS_READY_FOR_LEARN) {
            loadCourseData();
        }

        // Progress is refreshed only when the course has lessons and sections, which keeps
        // updateProgress from running on a course that has not been parsed yet.
        if (mStoreCourse.getCourse() != null) {
            if (mStoreCourse.getCourse().getLessons() != null
                    && mStoreCourse.getCourse().getLessons().size() > 0) {
                if (mStoreCourse.getSectionSize() > 0)
                    updateProgress();
            }
        }

    }

    public StoreCourse storeCourse() {
        return mStoreCourse;
    }

    /**
     * Unlike the title back button, this navigation sets no CLEAR_TOP flag.
     */
    public void back(View b) {
        Intent intent = new Intent(MyCourseDetailActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    public void sync(View v) {
        UmengRecordUtil.getInstance().startRecord("CLICK_SYNC_STUDY_RECORD");
        // Taps made while the icon is still rotating are ignored, so only one sync runs at a time.
        if (sycimage.getAnimation() == null) {
            if (!isNetworkAvailable()) {
                showMsg(R.string.package_download_none_network_message, Toast.LENGTH_SHORT);
            } else {
                String key = null;
                int recordCount = StudyRecordDao.getInstance(getBaseContext())
                        .countSyncRecord();
                // When no study records are waiting to sync, the key "<userId>_recordtimestamp" in
                // the "record" preferences is set to "0"; for user 42 the key is
                // "42_recordtimestamp".
                if (recordCount <= 0) {
                    key = mAccount.getUserID() + "_recordtimestamp";
                    SharedPreferences sp = LEIApplication.getInstance()
                            .getSharePref("record");
                    sp.edit().putString(key, "0").commit();
                }
                // The rotation started here is cleared by the sync broadcast receiver registered
                // in initData.
                startRotateAnimation(sycimage);
                Intent mSyncService = new Intent(getBaseContext(), SyncService.class);
                mSyncService.setAction("sync");
                mSyncService.putExtra("courseID", mStoreCourse.getId());
                startService(mSyncService);
            }
        }

    }

    /**
     * Same as the right title button: opens the course menu screen for this course.
     */
    public void menuClick(View v) {
        Intent intent_menuItem = new Intent(getBaseContext(), MyStoreCourseMenuItemActivity.class);
        intent_menuItem.putExtra("img_url", mStoreCourse.getCover());
        intent_menuItem.putExtra("courseid", mStoreCourse.getId());
        startActivity(intent_menuItem);
    }

    /**
     * Decides whether a download may start at once. The Wi-Fi-only setting defaults to true. With
     * no connectivity service or no active network, a toast is shown and nothing starts. If the
     * setting is on, needWifi stays true only when Wi-Fi is not connected. For example, with the
     * setting on and only mobile data active, the user is asked to confirm; with Wi-Fi active, or
     * with the setting off, the download proceeds at once.
     */
    private void startDownload() {
        SharedPreferences sp = LEIApplication.getInstance().getSharePref(
                "BankAppSharedPreference");
        boolean needWifi = sp.getBoolean(
                "BankAppSharedPreferenceKeySettingWifi",
                true);

        // 无网提示
        ConnectivityManager connManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo network = connManager.getActiveNetworkInfo();
            if (network == null || !network.isConnectedOrConnecting()) {
                UToast.makeText(this, R.string.package_download_none_network_message, Toast.LENGTH_SHORT).show();
                return;
            } else if (needWifi) {
                NetworkInfo wifi = connManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifi == null || !wifi.isConnectedOrConnecting()) {
                    needWifi = true;
                } else {
                    needWifi = false;
                }
            }
        } else {
            UToast.makeText(this, R.string.package_download_none_network_message, Toast.LENGTH_SHORT).show();
            return;
        }
        // checkNetworkInfo is also consulted, so the confirmation appears only when both checks
        // say the device is off Wi-Fi.
        if (needWifi
                && LEIApplication.getInstance().checkNetworkInfo() != 1) {
            AlertDialog.Builder mBuilder = ViewFactory
                    .createDialogBuilder(
                            this,
                            3,
                            "",
                            getResources().getString(
                                    R.string.package_download_none_wifi_confirm),
                            -1);
            mBuilder.setPositiveButton(R.string.operation_goon_study,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            performPackageDownload();
                        }
                    });
            mBuilder.setNegativeButton(R.string.operation_not_study,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            mBuilder.create().show();
        } else {
            performPackageDownload();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 is the request code used by performPackageDownload for the storage permission. A
        // grant continues with loadData; a refusal shows the explanation dialog.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                loadData();
            } else {
                showDialog();
            }
        }

    }

    /**
     * Builds the dialog only once and shows it again if it is hidden. Its close action dismisses
     * it, and its settings action opens a help page in the in-app browser.
     */
    private void showDialog() {
        if (myDialog == null) {
            PermisstionStorageDialogView dialogView = new PermisstionStorageDialogView(this);
            myDialog = CommonUtils.getAttendanceDialog(this, -1, dialogView);
            myDialog.show();
            dialogView.setOperationListener(new PermisstionStorageDialogView.IOperationListener() {
                @Override
                public void onCloseClick() {
                    myDialog.dismiss();
                }

                @Override
                public void onLookSettingClick() {
                    BrowswerActivity.navSelf(MyCourseDetailActivity.this, "http://help.example/?p=4264");

                }
            });
        } else if (!myDialog.isShowing()) {
            myDialog.show();
        }
    }

    /**
     * 下载资源
     */
    private void performPackageDownload() {
        // The first time storage is invalid on Android 6.0 or later, the runtime permission is
        // requested and requestFirst is cleared, so later attempts show the explanation dialog
        // instead. On older releases, that first pass does nothing and leaves requestFirst true.
        if (!PermissionCheckUtils.storageValid()) {
            if (requestFirst) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    this.requestFirst = false;
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                }
            } else {
                showDialog();
            }
        } else {
            loadData();
        }

    }

    private void loadData() {
        // Stops with a toast when storage space is short, or when the pool already holds three or
        // more package managers; otherwise the download is logged and started.
        if (!ApplicationUtil.checkSpaceAvailability(this)) {
            ToastUtil.showToast(this, R.string.warning_storage_short);
        } else {
            PackageManagerPool mPackageManagerPool = ManagerFactory
                    .managerFactory().packageManagerPool();
            if (mPackageManagerPool.getPackageManagers() != null && mPackageManagerPool.getPackageManagers().size() >= 3) {
                UToast.makeText(this, R.string.hint_download_three_count_support, Toast.LENGTH_SHORT).show();
            } else {
                // Sends a download-begin event to LogService under action "17", carrying the
                // course id, course link and user id.
                Intent toLog = new Intent(this, LogService.class);
                toLog.setAction("17");
                HashMap<String, String> content = new HashMap<String, String>();
                content.put("action", "DOWNLOAD_BEGIN");
                content.put("courseId", mStoreCourse.getId());
                content.put("courseLink", mStoreCourse.getLink());
                content.put("userId", ManagerFactory.managerFactory()
                        .accountManager().getUserId() + "");
                toLog.putExtra("map", content);
                startService(toLog);

                // Either status shows the course-loading text before the request starts.
                if (mStoreCourse.getStatus() == StoreCourse.COURSE_STATUS_READY_FOR_DOWNLOAD) {
                    downloadUpdate(1);
                } else {
                    downloadUpdate(1);
                }

                // Only one PackageManager exists per course id. A repeated call, such as a pull
                // refresh during a download, reuses the running request instead of starting a
                // second one.
                if (!mPackageManagerPool.hasPackageManager(mStoreCourse.getId())) {
                    PackageManager mPackageManager = new PackageManager(this);
                    mPackageManager.requestPackage(mStoreCourse, this);
                    mPackageManagerPool.addPackageManager(mPackageManager);
                }
            }
        }
    }

    @Override
    public void onPackageRequestFinish() {
        UmengRecordUtil.getInstance().startRecord("DOWNLOAD_COURSE_SUCCESS");
        // Event 3 stops the loading dialog and recomputes progress from the new package. The
        // second stopLoading call repeats the stop.
        downloadUpdate(3);
        dialog.stopLoading("");
    }

    @Override
    public void onPackageRequestProcess(int process) {
        // Each progress report first shows the loading text through downloadUpdate. The dialog
        // then stops at 99 or more and keeps loading below that, so 50 keeps it spinning and 99
        // closes it.
        downloadUpdate(1);
        if (process >= 99) {
            dialog.stopLoading("");
        } else {
            dialog.startLoading(getResources().getString(
                    R.string.text_get_course));
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    public void onPackageRequestFail(String msg) {
        String nameString = ManagerFactory.managerFactory().accountManager()
                .getUserName();
        String message = msg;
        if (msg != null) {
            if (msg.equals("1")) {
                message = getResources().getString(
                        R.string.warning_file_download_fail);
                DialogUtil.showSingleDialog(this,
                        getResources().getString(R.string.network_timeout));
            } else if (msg.equals("2")) {
                message = getResources().getString(
                        R.string.warning_course_fail);
                android.app.Dialog dialog = DialogUtil.showSingleDialog(this,
                        getResources().getString(
                                R.string.course_detail_download_fail));
                TextView forward = (TextView) dialog
                        .findViewById(R.id.forward_name);
                forward.setLinkTextColor(getResources().getColor(
                        com.mivatro.uilib.R.color.main_color));
                Linkify.addLinks(forward, Linkify.PHONE_NUMBERS);
            }
            UmengRecordUtil.getInstance().downloadCourseFail(nameString,
                    message, mStoreCourse.getTitle());
        }
        downloadUpdate(2);
    }

    /**
     * Event 1 shows the loading text, 2 stops it, and 3 stops it and refreshes progress when
     * lessons exist; other values do nothing. Callbacks that arrive while the activity is
     * finishing return before touching the dialog.
     */
    private void downloadUpdate(int event) {
        if (isFinishing()) {
            return;
        }
        switch (event) {
            case 1: {
                dialog.startLoading(getResources().getString(
                        R.string.text_get_course));
                break;
            }
            case 2: {
                dialog.stopLoading("");
                break;
            }
            case 3: {
                dialog.stopLoading("");
                if (mStoreCourse.getCourse() != null) {
                    if (mStoreCourse.getCourse().getLessons().size() > 0) {
                        updateProgress();
                    }
                }
                break;
            }
        }
    }

    /**
     * Rebuilds progress along one of two paths. Zip courses sum per-section records into lessons
     * and then into the course. Other courses read the stored lesson and course progress and
     * recalculate their scores. Both paths end by refreshing the header and the adapter.
     */
    private void updateProgress() {
        if (mStoreCourse == null || mStoreCourse.getCourse() == null
                || mStoreCourse.getCourse().getLessons() == null) {
            return;
        }
        int courseId = Integer.parseInt(courseID);
        int totalSection = 0;
        if (mStoreCourse.isZipCourse()) {
            HashMap<Integer, LearnProgress> scormProgressMap = StudyRecordDao
                    .getInstance(this).getScormSectionsProgress(courseId);
            // The lesson map is rebuilt on every call. If the store returns no section map, it
            // stays empty and mLearnProgress keeps its previous value.
            mLessonProgress = new HashMap<Integer, LearnProgress>();
            if (scormProgressMap != null) {
                int totalCompletePageSize = 0;
                int totalScore = 0;
                long totalStudyTime = 0;
                for (Lesson lesson : mStoreCourse.getCourse().getLessons()) {
                    // totalSection accumulates the section counts of all lessons and becomes the
                    // divisor for the course-level calc.
                    totalSection = totalSection + lesson.getSections().size();
                    LearnProgress lessonProgress = null;
                    if (!mLessonProgress.containsKey(lesson.getId())) {
                        lessonProgress = new LearnProgress();
                        // Lesson keys are the trimmed id parsed to Integer, the same form the
                        // adapter and initProgress read.
                        mLessonProgress.put(Integer.valueOf(lesson.getId().trim()), lessonProgress);
                    } else {
                        lessonProgress = mLessonProgress.get(Integer
                                .valueOf(lesson.getId().trim()));
                    }
                    int completePageSize = 0;
                    int score = 0;
                    long studyTime = 0L;
                    for (LessonSection section : lesson.getSections()) {
                        if (scormProgressMap.containsKey(section.getId())) {
                            // A section is scored against its page size before its completion is
                            // checked. Only complete sections add to the completed count and the
                            // score, while study time is added for every recorded section.
                            scormProgressMap.get(section.getId()).calc(
                                    section.getPageSize());
                            if (scormProgressMap.get(section.getId())
                                    .isComplete()) {
                                completePageSize++;
                                score += scormProgressMap.get(section.getId())
                                        .getScore();
                            }
                            studyTime += scormProgressMap.get(section.getId())
                                    .getStudyTime();
                        }
                    }
                    lessonProgress.setScore(score);
                    lessonProgress.setCompletePageSize(completePageSize);
                    lessonProgress.setStudyTime(studyTime);
                    // calc derives the lesson's progress from the three values set just above,
                    // using the lesson's section count, so those setters must run first.
                    lessonProgress.calc(lesson.getSections().size());
                    totalCompletePageSize += completePageSize;
                    totalScore += lessonProgress.getScore();
                    totalStudyTime += studyTime;
                }
                mLearnProgress = new LearnProgress();
                LogUtil.err("sectionCompleteCount=" + totalCompletePageSize);
                mLearnProgress.setCompletePageSize(totalCompletePageSize);
                mLearnProgress.setScore(totalScore);
                mLearnProgress.setStudyTime(totalStudyTime);
                mLearnProgress.calc(totalSection);
                // calc divides the score by sections too; the course score stays the mean of the
                // lesson scores, as before.
                int lessonCount = mStoreCourse.getCourse().getLessons().size();
                // With lesson scores of 80 and 60 after calc, totalScore is 140 and 2 lessons give
                // a course score of 70; more than 100 is stored as 100.
                int courseScore = lessonCount > 0 ? (int) (totalScore / (float) lessonCount) : 0;
                mLearnProgress.setScore(courseScore > 100 ? 100 : courseScore);
            }
        } else {
            // The course progress may be absent for this id, in which case it stays null and
            // initProgress shows zeros.
            mLearnProgress = StudyRecordDao.getInstance(this)
                    .getUCoursesProgress().get(courseId);
            mLessonProgress = StudyRecordDao.getInstance(this)
                    .getMoocLessonsProgress(courseId);
            int totalScore = 0;
            for (Lesson lesson : mStoreCourse.getCourse().getLessons()) {
                // A lesson with an invalid id uses key -1. Lessons without sections add nothing to
                // the totals.
                int key = -1;
                if (StringUtil.valid(lesson.getId()))
                    key = Integer.valueOf(lesson.getId().trim());
                if (lesson.getSections() != null) {
                    totalSection += lesson.getSections().size();
                    if (mLessonProgress.containsKey(key)) {
                        mLessonProgress.get(key).calc(
                                lesson.getSections().size());
                        totalScore += mLessonProgress.get(key).getScore();
                    }
                }
            }
            if (mLearnProgress != null) {
                // Here the course score is first set to the sum of the lesson scores, then calc
                // runs against the lesson count rather than the section count.
                mLearnProgress.setScore(totalScore);
                mLearnProgress.calc(mStoreCourse.getCourse().getLessons()
                        .size());
            }
        }


        // The header is refreshed only after both progress fields are rebuilt, because
        // initProgress reads both.
        initProgress();

        // Creates the adapter if initData could not, because the course content was not parsed
        // then; otherwise it hands the current lesson list to the existing adapter.
        if (myCourseDetailAdapter == null && mStoreCourse.getCourse() != null && mStoreCourse.getCourse().getLessons() != null) {
            ArrayList<Lesson> mList = mStoreCourse.getCourse().getLessons();
            myCourseDetailAdapter = new MyCourseDetailAdapter(this, mList);
            course_listview.setAdapter(myCourseDetailAdapter);
        } else if (myCourseDetailAdapter != null && mStoreCourse.getCourse() != null && mStoreCourse.getCourse().getLessons() != null) {
            ArrayList<Lesson> mList = mStoreCourse.getCourse().getLessons();
            myCourseDetailAdapter.setmList(mList);
        }
        ViewUtils.setListViewHeightBasedOnChildren(course_listview);
        // Plans and progress are pushed into the adapter fields before notifyDataSetChanged so the
        // rows redraw with the latest values.
        myCourseDetailAdapter.mPlanned = mPlanned;
        myCourseDetailAdapter.mLessonProgress = mLessonProgress;
        myCourseDetailAdapter.notifyDataSetChanged();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only on the first focus gain of this instance.
        if (hasFocus && !mHasFocus) {
            mHasFocus = true;
            int code = SharedPreferencesUtils.getApplicationIntValue(this, getLocalClassName());
            int currentCode = 1;
            // The stored value per class name records which reminder version was shown, with -1
            // meaning none. Since currentCode is 1, the popup appears until 1 has been stored
            // once.
            if (code == -1 || code < currentCode) {
                com.mivatro.uilib.utils.ViewUtils.Location location = com.mivatro.uilib.utils.ViewUtils.getLocationInWindow(title_view.getmMiddleButton());
                TextView textView = ViewFactory.createRemindTextView(this, R.drawable.rem_01, R.string.remind_once_sync_study_record);
                // Measuring the text view first makes getMeasuredWidth valid for the placement
                // below.
                com.mivatro.uilib.utils.ViewUtils.calcViewSize(textView);
                // The popup's right edge lands half a button width past the sync button's right
                // edge. For a button at x 600 and width 40, with a text width of 200, x becomes
                // 600 - 200 + 60 = 460, and y moves down by the button's height to sit just below
                // it.
                location.x = (int) (location.x - textView.getMeasuredWidth() + title_view.getmMiddleButton().getMeasuredWidth() * 1.5f);
                location.y += title_view.getmMiddleButton().getMeasuredHeight();
                PopupWindowSingle popupWindowSingle = PopupWindowSingle.getPopupWindowSingle();
                popupWindowSingle.showAtLocation(textView, title_view.getmMiddleButton(), location);
                SharedPreferencesUtils.putApplicationIntValue(this, getLocalClassName(), currentCode);
            }
        }
    }
}
