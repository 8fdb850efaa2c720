/*
 * Shows one downloadable lesson file and lets the user download it, resume it, cancel it, or open
 * it once it is on disk. The lesson, section, item and URL come from the launching intent.
 * initData picks up a manager already held in the shared pool for that URL and derives the local
 * path, and onResume chooses the button label from the item's status and whether the file exists.
 * A tap goes through checkNetAndLoad to download, which registers a new manager under the URL. The
 * manager reports back through onLoading, onSuccess and onFailure, which swap the two panels.
 */
package com.syrarel.umooc.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrarel.dongcai.R;
import com.syrarel.umooc.courseparse.Lesson;
import com.syrarel.umooc.courseparse.LessonSection;
import com.syrarel.umooc.courseparse.LessonSectionItem;
import com.syrarel.umooc.manager.FileDownLoadManager;
import com.syrarel.umooc.manager.FileDownLoadManagerPool;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.message.utils.CommonUtils;
import com.syrarel.umooc.util.FileUtil;
import com.ralberio.okhttp.utils.NetWorkUtil;
import com.syrarel.umooc.util.ToastUtil;
import com.syrarel.umooc.view.GenericHeaderView;

import java.io.File;

public class CourseLearnFileActivity extends BaseActivity implements
        FileDownLoadManager.FileDownLoadCallBack {

    private Lesson mLesson;

    private LessonSection mLessonSection;

    private LessonSectionItem mLessonSectionItem;

    private TextView file_name;

    private TextView remind_tv;

    private ProgressBar progress_bar;

    private GenericHeaderView head_view;

    private LinearLayout download_linear;

    private LinearLayout downloading_linear;

    private Button download_btn;

    private ImageView cancel_img;

    private String url;

    private String fileName = "";

    private String fileBasePath;

    private FileDownLoadManager fileDownLoadManager;

    private FileDownLoadManagerPool managerPool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_learn_file);
        // initData and onResume call methods on mLesson and mLessonSectionItem, so the caller must
        // supply these extras along with "url".
        mLesson = (Lesson) this.getIntent().getSerializableExtra("lesson");
        mLessonSection = (LessonSection) this.getIntent().getSerializableExtra("lessonSection");
        url = this.getIntent().getStringExtra("url");
        mLessonSectionItem = (LessonSectionItem) this.getIntent().getSerializableExtra("lessonSectionItem");
        // initView must run first, because initData changes the visibility of views that are only
        // looked up there.
        initView();
        initData();
    }

    private void initView() {
        file_name = (TextView) findViewById(R.id.file_name);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        remind_tv = (TextView) findViewById(R.id.remind_tv);
        head_view = (GenericHeaderView) findViewById(R.id.head_view);
        download_linear = (LinearLayout) findViewById(R.id.download_linear);
        downloading_linear = (LinearLayout) findViewById(R.id.downloading_linear);
        download_btn = (Button) findViewById(R.id.download_btn);
        cancel_img = (ImageView) findViewById(R.id.cancel_img);
        // Both taps go to onClick below, which switches on the view id.
        cancel_img.setOnClickListener(this);
        download_btn.setOnClickListener(this);
    }

    private void initData() {
        managerPool = ManagerFactory.managerFactory()
                .fileDownLoadManagerPool();
        // When the pool already holds a manager for this URL, it is rebound to this activity so
        // that progress and completion callbacks reach these views.
        if (managerPool.containsManager(url)) {
            fileDownLoadManager = managerPool.getManagerByKey(url);
            fileDownLoadManager.setFileDownLoadCallBack(this);
            download_linear.setVisibility(View.GONE);
            downloading_linear.setVisibility(View.VISIBLE);
        }
        if (url != null && !url.equals("")) {
            // A URL with no slash, or with only a slash at index 0, leaves fileName empty and
            // fileBasePath null. It also returns before the name is shown.
            if (url.lastIndexOf("/") <= 0) {
                return;
            }
            fileName = url.substring(url.lastIndexOf("/"), url.length());
            // The lesson's extract directory is created when missing, so the download target path
            // has a parent directory.
            File dir = new File(mLesson.getExtract());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            fileBasePath = mLesson.getExtract() + fileName;
        }
        file_name.setText(fileName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only remote URLs are checked here. Once url has been replaced by a local path (below or
        // in onSuccess), later resumes skip this block and leave the current panels as they are.
        if (null != url && (url.startsWith("http://") || url.startsWith("https://"))) {
            // A non-null entry under this URL in the lesson's resource map makes the progress
            // panel show instead of the download button.
            if (null != mLesson.getLessonResourceMap() && mLesson.getLessonResourceMap().containsKey(url) && null != mLesson.getLessonResourceMap().get(url)) {
                downloading_linear.setVisibility(View.VISIBLE);
                download_linear.setVisibility(View.GONE);
            } else {
                downloading_linear.setVisibility(View.GONE);
                download_linear.setVisibility(View.VISIBLE);
                remind_tv.setVisibility(View.GONE);
                // status 1: downloaded, 3: partly downloaded, 0: not downloaded
                if (mLessonSectionItem.getStatus() == 1) {
                    // With status 1 and the file present, url becomes the local path, and the
                    // visible hint tells onClick to open that path. If the file is missing, the
                    // URL is dropped from both resource maps and the status goes back to 0.
                    if (FileUtil.existFile(fileBasePath)) {
                        url = fileBasePath;
                        download_btn
                                .setText(R.string.text_open_with_other_app);
                        remind_tv.setVisibility(View.VISIBLE);
                    } else {
                        mLessonSection.getResourceMap().remove(url);
                        mLesson.getLessonResourceMap().remove(url);
                        mLessonSectionItem
                                .setStatus(0);
                    }

                } else if (mLessonSectionItem.getStatus() == 3) {
                    download_btn.setText(R.string.operation_go_on_download);
                } else if (mLessonSectionItem.getStatus() == 0) {
                    download_btn.setText(R.string.operation_download);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_btn:
                // The hint's visibility acts as the state flag: visible means url now holds a
                // local file path to open rather than a URL to fetch.
                if (remind_tv.getVisibility() == View.VISIBLE) {
                    // When FileUtil.openFile returns null, the tap does nothing.
                    Intent intent = FileUtil.openFile(url);
                    if (null != intent) {
                        startActivity(intent);
                    }
                } else {
                    checkNetAndLoad();
                }
                break;
            case R.id.cancel_img:
                // Cancel removes the pool's manager under the current url and resets the screen to
                // the plain download state.
                managerPool.removeDownLoaderManager(url);
                download_linear.setVisibility(View.VISIBLE);
                downloading_linear.setVisibility(View.GONE);
                remind_tv.setVisibility(View.GONE);
                download_btn.setText(R.string.operation_download);

                break;
        }
    }

    private void checkNetAndLoad() {
        // With no network only a toast appears. On Wi-Fi the download starts at once. On any other
        // connection a dialog appears first, and its confirm button dismisses it and then
        // downloads.
        if (NetWorkUtil.isNetWorkConnected(CourseLearnFileActivity.this)) {
            if (NetWorkUtil.isWifiConnected(CourseLearnFileActivity.this)) {
                download();
            } else {
                final Dialog dialog = CommonUtils.getDialog(CourseLearnFileActivity.this);
                TextView confirm = (TextView) dialog.findViewById(R.id.forward_confirm);
                confirm.setText(R.string.operation_download);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        download();
                    }
                });
                dialog.show();
            }
        } else {
            ToastUtil.showToast(CourseLearnFileActivity.this, CourseLearnFileActivity.this.getResources().getString(R.string.package_download_none_network_message));
        }
    }

    private void download() {
        // When the pool refuses a new manager for this URL, a toast is shown and nothing starts.
        if (managerPool.canAddManager(url)) {
            download_linear.setVisibility(View.GONE);
            downloading_linear.setVisibility(View.VISIBLE);
            FileDownLoadManager manager = new FileDownLoadManager(CourseLearnFileActivity.this);
            manager.downLoad(url, fileBasePath, mLesson, mLessonSection, mLessonSectionItem, this);
            // Registering under url lets a later initData find and rebind this manager, and lets
            // cancel remove it.
            managerPool.addDownLoadManager(url, manager);
        } else {
            ToastUtil.showToast(CourseLearnFileActivity.this, R.string.hint_download_three_count);
        }

    }

    @Override
    public void onSuccess() {
        // url is replaced by the lesson resource map's value for the remote URL. Together with the
        // now visible hint, this makes the next tap open that value instead of downloading again.
        url = mLesson.getLessonResourceMap().get(url);
        download_linear.setVisibility(View.VISIBLE);
        downloading_linear.setVisibility(View.GONE);
        remind_tv.setVisibility(View.VISIBLE);
        download_btn.setText(R.string.text_open_with_other_app);
    }

    @Override
    public void onFailure() {
        // Failure restores the initial download state: button label reset and open hint hidden.
        download_linear.setVisibility(View.VISIBLE);
        downloading_linear.setVisibility(View.GONE);
        remind_tv.setVisibility(View.GONE);
        download_btn.setText(R.string.operation_download);
    }

    @Override
    public void onLoading(int percent) {
        // percent goes straight to the bar, so it is read against the bar's maximum, which is 100
        // unless the layout sets another.
        progress_bar.setProgress(percent);
    }

}
