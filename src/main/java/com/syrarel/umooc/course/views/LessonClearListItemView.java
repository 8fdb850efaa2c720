/*
 * A list row for one lesson section on the offline-lessons screen. A downloaded section shows its
 * size and a delete icon; a section that is downloading, paused or waiting shows a progress button
 * instead. For an active download, setLesson registers the row as the callback of the section's
 * LessonPageManager, so progress reaches the button. The delete icon removes the section's files
 * after confirmation, and the button pauses or resumes through the shared LessonPageManagerPool.
 * Both paths change the section's status and then ask the hosting LessonsClearActivity to refresh,
 * so mContext must be that activity.
 */
package com.syrarel.umooc.course.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrarel.common.view.DownloadButton;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.course.activity.LessonsClearActivity;
import com.syrarel.umooc.course.manager.LessonPageManager;
import com.syrarel.umooc.course.manager.LessonPageManagerPool;
import com.syrarel.umooc.courseparse.Lesson;
import com.syrarel.umooc.courseparse.LessonSection;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.message.utils.CommonUtils;
import com.syrarel.umooc.util.FileUtil;
import com.syrarel.umooc.util.LogUtil;
import com.syrarel.umooc.util.ViewUtil;

import java.io.File;
import java.util.Iterator;

public class LessonClearListItemView extends LinearLayout implements View.OnClickListener, LessonPageManager.LessonPageManagerCallback {

    private DownloadButton downLoadButton;
    private TextView lessnTitle;
    private TextView lesson_size;
    private ImageView clear_lesson;
    private Lesson lesson;
    private com.syrarel.umooc.courseparse.LessonSection lessonSection;
    private Context mContext;
    private String size;
    private String lessonDownloadKey;
    private LessonPageManagerPool lessonPageManagerPool;
    private LessonPageManager lessonPageManager;
    private Iterator iterator;

    public LessonClearListItemView(Context context) {
        super(context);
        mContext = context;
        ViewUtil.inflate(context, this, R.layout.activity_lessons_clear_item);

        downLoadButton = (DownloadButton)findViewById(R.id.download_progress_btn);
        downLoadButton.setProgressBackGound(R.drawable.lesson_download_white_bg);
        lessnTitle = (TextView)findViewById(R.id.lesson_title);
        lesson_size = (TextView)findViewById(R.id.lesson_size);
        clear_lesson = (ImageView)findViewById(R.id.clear_lesson);
        clear_lesson.setOnClickListener(this);
        downLoadButton.setOnClickListener(this);

    }

    public void setLesson(Lesson lesson,
            com.syrarel.umooc.courseparse.LessonSection lessonSection, Context context) {
        this.lessonSection = lessonSection;
        this.lesson = lesson;
        // Key for this section's download in the pool, lesson ID then section ID: lesson 3,
        // section 8 gives "3-8".
        lessonDownloadKey = String.format("%s-%s", lesson.getId(), lessonSection.getId());
        mContext = context;
        lessnTitle.setText(lessonSection.getTitle());

        // Visibility and progress are reset first because the row may be reused; the status switch
        // below changes only what differs.
        lesson_size.setVisibility(View.VISIBLE);
        clear_lesson.setVisibility(View.VISIBLE);
        downLoadButton.setVisibility(View.GONE);
        downLoadButton.setProgress(0);

        lessonPageManagerPool = ManagerFactory.managerFactory().lessonPageManagerPool();
        // Null when the pool holds no manager for this key.
        lessonPageManager = lessonPageManagerPool.getLessonPageManager(lessonDownloadKey);

        switch (lessonSection.getStatus()) {
        case LessonSection.DOWNLOAD_FINISH:
            downLoadFinish();
            //下载完成
            break;
        case LessonSection.DOWNLOAD_PROCESS:
            //正在下载
            lesson_size.setVisibility(View.INVISIBLE);
            clear_lesson.setVisibility(View.GONE);
            // Without a manager in the pool, the row hides the size and delete icon but shows no
            // button either.
            if (lessonPageManager != null) {
                lessonPageManager.setmLessonManagerCallback(this);
                downLoadButton.setVisibility(View.VISIBLE);
                downLoadButton.startDownload();
            }
            break;
        case LessonSection.DOWNLOAD_PAUSE:
            //下载暂停
            lesson_size.setVisibility(View.INVISIBLE);
            clear_lesson.setVisibility(View.GONE);
            downLoadButton.setVisibility(View.VISIBLE);
            downLoadButton.pauseDownload();
            break;
        case LessonSection.DOWNLOAD_WAIT:
            //下载等待
            lesson_size.setVisibility(View.INVISIBLE);
            clear_lesson.setVisibility(View.GONE);
            downLoadButton.setVisibility(View.VISIBLE);
            downLoadButton.setDownloadWait();
            break;
        default:
            break;
        }
    }
	public void downLoadFinish() {
		lesson_size.setVisibility(View.VISIBLE);
		lesson_size.setText(FileUtil.getFileSize(lessonSection.getDownloadedSize()));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//清除课时
		case R.id.clear_lesson:
			// On confirm, the dialog is closed, the files are deleted, the section is marked
			// DOWNLOAD_NO so the refreshed list treats it as not downloaded, and the activity
			// refreshes.
			final Dialog diyDialog = CommonUtils.getDialog((LessonsClearActivity) mContext);
			TextView forward_name = (TextView) diyDialog.findViewById(R.id.forward_name);
			forward_name.setText(R.string.hint_confirm_delete_offline_course);
			TextView confirmButton = (TextView) diyDialog.findViewById(R.id.forward_confirm);
			confirmButton.setText(R.string.delete);
			confirmButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonUtils.dialog.dismiss();
					((LessonsClearActivity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							deleteResources();
							lessonSection.setStatus(LessonSection.DOWNLOAD_NO);
							((LessonsClearActivity) mContext).onRefresh();
						}
					});
				}
			});
			break;
		//点击下载按钮
		case R.id.download_progress_btn:
			//下载中则,暂停正在下载的课时
			if(lessonSection.getStatus() == LessonSection.DOWNLOAD_PROCESS){
				downLoadButton.pauseDownload();
				// The manager reference is dropped after pausing both it and the pool; a later
				// resume goes through download() instead.
				if(lessonPageManager != null){
					lessonPageManager.pause();
					lessonPageManagerPool.pauseLoading();
					lessonPageManager = null;
				}
			}else{
				//下载已暂停则,开启下载
				if(lessonSection.getStatus() == LessonSection.DOWNLOAD_PAUSE){
					// Only a paused section resumes; taps in the waiting state do nothing.
					downLoadButton.startDownload();
					download();
					((LessonsClearActivity)mContext).onRefresh();
				}
			}
			break;
		default:
			break;
		}
	}

    /**
     * 开启下载
     */
    private void download() {
        // Four outcomes. If the key is already in the pool, nothing happens. If the pool's manager
        // map is non-empty, the section is marked DOWNLOAD_WAIT and queued without a manager. If
        // only queued keys exist, the key is queued and the pool starts loading. If the pool is
        // empty, a new manager requests the lesson directly with this row as callback and is
        // stored in the pool.
        if (lessonPageManagerPool.hasLessonPageManager(lessonDownloadKey)) {
        } else {
            if (lessonPageManagerPool.getmLessonPageManagersMap().size() != 0) {
                lessonSection.setStatus(LessonSection.DOWNLOAD_WAIT);
                lessonPageManagerPool.addLessonPageDownload(lessonDownloadKey, null);
            } else {

                if (lessonPageManagerPool.getmLessonManagerKeyList().size() != 0) {
                    lessonPageManagerPool.addLessonPageDownload(lessonDownloadKey, null);
                    lessonPageManagerPool.startLoading();
                } else {
                    lessonPageManager = new LessonPageManager(mContext);
                    try {
                        // If the request throws, the manager is not added to the pool and the
                        // section is reported as failed.
                        lessonPageManager.requestLesson(((LessonsClearActivity) mContext).getStoreCoures(), lesson, lessonSection, this);
                        lessonPageManagerPool.addLessonPageDownload(lessonDownloadKey, lessonPageManager);
                    } catch (Exception e) {
                        e.printStackTrace();
                        lessonPageManager = null;
                        onLessonRequestFail(e.getMessage());
                    }
                }
            }
        }
    }

    // 删除文件
    private void deleteResources() {
        // Deletes every non-empty resource path that exists on disk, then sets that entry to null
        // in both the section's and the lesson's resource maps. The keys stay, with null values.
        File file = null;
        Iterator<String> iterator = lessonSection.getResourceMap().keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = lessonSection.getResourceMap().get(key);
            if (value == null || value.equals("")) {
            } else {
                file = new File(value);
                if (file.exists()) {
                    file.delete();
                }
            }
            lessonSection.getResourceMap().put(key, null);
            lesson.getLessonResourceMap().put(key, null);
        }
    }

	@Override
	public void onLessonRequestFinish() {
		// Reached when a download registered in setLesson or started in download() completes; it
		// shows the downloaded size and refreshes the screen.
		downLoadFinish();
		//刷新当前课程
		((LessonsClearActivity)mContext).onRefresh();

	}

	@Override
	public void onLessonRequestProcess(int progress) {
		LogUtil.err(progress + "item" + ((downLoadButton.getVisibility() == View.VISIBLE)?"显示" : "不显示"));
		// The reported progress value is passed straight to the button.
		downLoadButton.setProgress(progress);
	}

	@Override
	public void onLessonRequestFail(String error) {
		// Also called directly from download() when requestLesson throws; either way the section
		// goes back to not downloaded.
		lessonSection.setStatus(LessonSection.DOWNLOAD_NO);
		((LessonsClearActivity)mContext).onRefresh();

	}
}
