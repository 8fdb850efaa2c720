/*
 * Renders one lesson page row in a chapter list: the page title, a type icon that switches to a
 * completed variant, and a download control that follows the page's download status. setData binds
 * the row to a page and points the pooled LessonPageManager for that lesson-page key at this row,
 * so progress callbacks reach whichever row currently shows that page. Tapping the download icon
 * checks storage permission, the pool's loading lesson id and connectivity. download() then either
 * queues the page in the shared pool or creates a manager and starts the request. The manager
 * callbacks drive the progress button until the download finishes or fails.
 */
package com.syrarel.umooc.course.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivatro.uilib.common.PermisstionStorageDialogView;
import com.syrarel.common.view.DownloadButton;
import com.syrarel.core.utils.PermissionCheckUtils;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.course.activity.ChapterDetailActivity;
import com.syrarel.umooc.course.manager.LessonPageManager;
import com.syrarel.umooc.course.manager.LessonPageManagerPool;
import com.syrarel.umooc.courseparse.Lesson;
import com.syrarel.umooc.courseparse.LessonSection;
import com.syrarel.umooc.courseparse.PageType;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.message.utils.CommonUtils;
import com.syrarel.umooc.record.model.LearnProgress;
import com.syrarel.umooc.util.DialogUtil;
import com.syrarel.umooc.util.LogUtil;
import com.ralberio.okhttp.utils.NetWorkUtil;
import com.syrarel.umooc.util.ToastUtil;
import com.syrarel.umooc.util.ViewUtil;
import com.syrarel.umooc.widget.MyDialog;
import com.syrarel.umooctea.activity.BrowswerActivity;

import java.util.HashMap;

public class LessonPageItemView extends RelativeLayout implements
		View.OnClickListener, LessonPageManager.LessonPageManagerCallback {
	private Context context;

	private TextView title;

	private ImageView imageView;
	private ImageView downloadImg;
	private View page_item_line;
	private DownloadButton mDownloadButton;

	private LessonSection mCurrentPage;
	private StoreCourse mStoreCourse;
	private Lesson mlesson;

	/**
	 * Shared pool from the manager factory holding per-page managers keyed by lessonDownloadKey
	 * and a list of queued keys, so every row reads the same download state.
	 */
	LessonPageManagerPool lessonPageManagerPool = ManagerFactory
			.managerFactory().lessonPageManagerPool();
	/**
	 * Manager for the currently bound page; null when the pool has none for its key or when
	 * creating one failed.
	 */
	LessonPageManager lessonPageManager;
	/**
	 * Pool key of the form lessonId-pageId, so lesson "12" and page 5 give "12-5"; rebuilt on
	 * every setData call.
	 */
	private String lessonDownloadKey;

	/**
	 * Only this constructor inflates the layout and finds the child views, and the click listener
	 * is set on the download icon alone.
	 */
	public LessonPageItemView(Context context) {
		super(context);
		this.context = context;
		ViewUtil.inflate(context, this, R.layout.page_gridview_item);

		title = (TextView) findViewById(com.mivatro.uilib.R.id.title);
		imageView = (ImageView) findViewById(R.id.page_imageview);
		downloadImg = (ImageView) findViewById(R.id.download_img);
		page_item_line = findViewById(R.id.line);
		downloadImg.setOnClickListener(this);
		mDownloadButton = (DownloadButton) findViewById(R.id.download_progress_btn);
		mDownloadButton.setProgressBackGound(R.drawable.lesson_download_gray_white_bg);
	}

	public LessonPageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LessonPageItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(11)
	public void setData(StoreCourse mStoreCourse, Lesson mlesson,
			LessonSection mCurrentPage,
			HashMap<Integer, LearnProgress> mPagesProgress) {
		// The old page and manager are captured before the fields are overwritten, so the old
		// binding can still be detached below.
		LessonSection previousPage = this.mCurrentPage;
		LessonPageManager previousManager = lessonPageManager;
		this.mCurrentPage = mCurrentPage;
		this.mStoreCourse = mStoreCourse;
		this.mlesson = mlesson;
		lessonDownloadKey = String.format("%s-%s", mlesson.getId(),
				mCurrentPage.getId());

		// Reset to the idle look before the status switch, since a recycled row may still show
		// another page's progress.
		downloadImg.setVisibility(View.VISIBLE);
		mDownloadButton.setVisibility(View.GONE);
		mDownloadButton.setProgress(0);
		title.setAlpha((float) 0.5);

		// A null result is treated below as no active download for this page.
		lessonPageManager = lessonPageManagerPool
				.getLessonPageManager(lessonDownloadKey);

		// Only detach when the old manager still reports to this row; another row may have
		// taken it over already.
		if (previousManager != null
				&& previousManager.getmLessonManagerCallback() == this) {
			// The callback is detached only when the row moves to a different page; rebinding the
			// same page keeps it.
			if (previousPage != null
					&& previousPage.getId() != mCurrentPage.getId()) {
				previousManager.setmLessonManagerCallback(null);
			}
		}

		if (lessonPageManager != null) {
			// Routes callbacks for this key to this row, so a download started from an earlier row
			// keeps updating the row that now shows the page.
			lessonPageManager.setmLessonManagerCallback(this);
		}

		// A page with no resources has nothing to download, so both controls stay hidden whatever
		// its status.
		if (mCurrentPage.getResourceMap().size() == 0) {
			downloadImg.setVisibility(View.GONE);
			mDownloadButton.setVisibility(View.GONE);
		} else {
			// page download status: 0 none, 1 finished, 2 in progress, 3 paused, 4 waiting
			switch (mCurrentPage.getStatus()) {
			case LessonSection.DOWNLOAD_NO:
				mDownloadButton.setVisibility(View.GONE);
				downloadImg.setVisibility(View.VISIBLE);
				break;
			case LessonSection.DOWNLOAD_FINISH:
				mDownloadButton.setVisibility(View.VISIBLE);
				downloadImg.setVisibility(View.GONE);
				mDownloadButton.setVisibility(View.GONE);
				break;
			case LessonSection.DOWNLOAD_PROCESS:
				// An in-progress status with no manager in the pool is stale; it is reset to
				// DOWNLOAD_NO so the icon offers the download again.
				if (lessonPageManager != null) {
					downloadImg.setVisibility(View.GONE);
					mDownloadButton.setVisibility(View.VISIBLE);
					mDownloadButton.startDownloadPage();
					title.setAlpha((float) 0.8);
				} else {
					downloadImg.setVisibility(View.VISIBLE);
					mDownloadButton.setVisibility(View.GONE);
					mCurrentPage.setStatus(LessonSection.DOWNLOAD_NO);
				}
				break;
			case LessonSection.DOWNLOAD_PAUSE:
				mDownloadButton.setVisibility(View.GONE);
				downloadImg.setVisibility(View.VISIBLE);
				break;
			case LessonSection.DOWNLOAD_WAIT: {
				// A waiting page shows as waiting only while its key, rebuilt in the same
				// lessonId-pageId form, is still in the pool's key list; otherwise its status is
				// reset to DOWNLOAD_NO.
				if (lessonPageManagerPool.getmLessonManagerKeyList().contains(
						mlesson.getId() + "-" + mCurrentPage.getId())) {
					mDownloadButton.setVisibility(View.VISIBLE);
					downloadImg.setVisibility(View.GONE);
					mDownloadButton.setDownloadWait();
				} else {
					mDownloadButton.setVisibility(View.GONE);
					downloadImg.setVisibility(View.VISIBLE);
					mCurrentPage.setStatus(LessonSection.DOWNLOAD_NO);
				}

			}
				break;
			default:
				break;
			}
		}

		title.setText(mCurrentPage.getTitle());
		LearnProgress learnProgress = null;

		// Progress is looked up by page id; a page with no entry counts as not complete.
		if (mPagesProgress.containsKey(mCurrentPage.getId())) {
			learnProgress = mPagesProgress.get(mCurrentPage.getId());
		}

		int _complete = 0;
		if (learnProgress != null) {
			_complete = learnProgress.getCompletePageSize();
		}

		// page types: 3 picture, 4 video, 6 practice
		if (_complete == 1) {
			// Only a complete page size of exactly 1 selects the completed icons; any other value,
			// including 0 when there is no progress entry, keeps the plain ones.
			switch (mCurrentPage.getType()) {
			case PageType.PIC:
				imageView.setImageDrawable(context.getResources().getDrawable(
						R.drawable.list_picturetype_complete));
				break;
			case PageType.VIDEO:
				imageView.setImageDrawable(context.getResources().getDrawable(
						R.drawable.list_videotype_complete));
				break;
			case PageType.PRACTICE:
				imageView.setImageDrawable(context.getResources().getDrawable(
						R.drawable.list_practicetype_complete));
				break;
			// Unknown page types fall back to the picture icon, here and in the plain branch.
			default:
				imageView.setImageDrawable(context.getResources().getDrawable(
						R.drawable.list_picturetype_complete));
				break;
			}

		} else {
			switch (mCurrentPage.getType()) {
			case PageType.PIC:

				imageView.setImageDrawable(context.getResources().getDrawable(
						R.drawable.list_piceuretype));
				break;
			case PageType.VIDEO:

				imageView.setImageDrawable(context.getResources().getDrawable(
						R.drawable.list_videotype));
				break;
			case PageType.PRACTICE:

				imageView.setImageDrawable(context.getResources().getDrawable(
						R.drawable.list_practicetype));
				break;
			default:
				imageView.setImageDrawable(context.getResources().getDrawable(
						R.drawable.list_piceuretype));
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.download_img:
			// Without storage permission a dialog is shown and nothing starts; its settings button
			// opens a help page in the in-app browser.
			boolean permissionValid = PermissionCheckUtils.storageValid();
			if (!permissionValid) {
				final PermisstionStorageDialogView permisstionStorageDialogView = new PermisstionStorageDialogView(
						context);
				final MyDialog dialog = CommonUtils.getAttendanceDialog(
						(Activity) context, -1, permisstionStorageDialogView);
				dialog.show();
				permisstionStorageDialogView
						.setOperationListener(new PermisstionStorageDialogView.IOperationListener() {
							@Override
							public void onCloseClick() {
								dialog.dismiss();
							}

							@Override
							public void onLookSettingClick() {
								BrowswerActivity
										.navSelf(context,
												"http://help.example/?p=4264");
							}
						});
				return;
			}
			//如果有锁定，且锁定不是自己这个，不允许添加
			if (!lessonPageManagerPool.getLoadingId().equals(mlesson.getId())) {
				ToastUtil
						.showToast((Activity) context,
								R.string.toast_other_lesson_downloading);
				return;
			}
			// With no network a single-button error dialog is shown and the download icon stays
			// visible.
			if (!NetWorkUtil.isNetWorkConnected(context)) {
				DialogUtil
						.showSingleDialog(
								(Activity) context,
								getResources()
										.getString(
												R.string.login_error_message_no_connection));
				return;
			}
			// The icon is hidden before download(), which brings it back only when creating the
			// manager throws.
			downloadImg.setVisibility(View.GONE);
			download();
			break;

		default:
			break;
		}

	}

	/**
	 * 显示分割线
	 */
	public void showLine(boolean flag) {
		if (flag) {
			page_item_line.setVisibility(View.VISIBLE);
		} else {
			page_item_line.setVisibility(View.GONE);
		}
	}

	/**
	 * 开始下载页面
	 */
	private void download() {
		// For a key already in the pool nothing is started. If a manager is already active, the
		// page is queued with no manager and marked DOWNLOAD_WAIT. If none is active but keys are
		// queued, the page is queued and the pool starts loading. Only with an empty pool is a
		// manager created here and its request started. In every case the host context, which must
		// be a ChapterDetailActivity, is then told that progress changed.
		if (!lessonPageManagerPool.hasLessonPageManager(lessonDownloadKey)) {

			// Example: tapping a second page while another downloads finds one manager in the map,
			// so the second page becomes DOWNLOAD_WAIT and shows the waiting state.
			if (lessonPageManagerPool.getmLessonPageManagersMap().size() != 0) {
				mCurrentPage.setStatus(LessonSection.DOWNLOAD_WAIT);
				lessonPageManagerPool
						.addLessonPageDownload(lessonDownloadKey, null);
				mDownloadButton.setVisibility(View.VISIBLE);
				mDownloadButton.setDownloadWait();
			} else {
				if (lessonPageManagerPool.getmLessonManagerKeyList().size() != 0) {
					lessonPageManagerPool.addLessonPageDownload(lessonDownloadKey, null);
					lessonPageManagerPool.startLoading();
					mDownloadButton.setVisibility(View.VISIBLE);
					mDownloadButton.startDownloadPage();
				} else {
					// The manager is added to the pool only after requestLesson returns; if that
					// call throws, the field is cleared and the row goes back to the idle look.
					lessonPageManager = new LessonPageManager(context);
					try {
						lessonPageManager.requestLesson(mStoreCourse,
								mlesson, mCurrentPage,
								LessonPageItemView.this);
						lessonPageManagerPool.addLessonPageDownload(
								lessonDownloadKey, lessonPageManager);
						mDownloadButton.setVisibility(View.VISIBLE);
						mDownloadButton.startDownloadPage();
					} catch (Exception e) {
						e.printStackTrace();
						lessonPageManager = null;
						mDownloadButton.setVisibility(View.GONE);
						downloadImg.setVisibility(View.VISIBLE);
					}
				}
			}

		}
		((ChapterDetailActivity) context).progressChanged();
	}

	@Override
	public void onLessonRequestFinish() {
		// Only the progress button is hidden; the download icon is left hidden as before, so a
		// finished page shows neither control.
		mDownloadButton.setVisibility(View.GONE);
		LogUtil.err("item+++++++++下载完成");
	}

	@Override
	public void onLessonRequestProcess(int percentage) {
		// The percentage goes straight to the button; the log line also records whether the button
		// is visible.
		mDownloadButton.setProgress(percentage);
		LogUtil.err(""
				+ percentage
				+ ((mDownloadButton.getVisibility() == View.VISIBLE) ? "显示"
						: "不显示"));

	}

	@Override
	public void onLessonRequestFail(String errorMessage) {
		// Returns the row to the idle look so the user can tap download again.
		mDownloadButton.setVisibility(View.GONE);
		downloadImg.setVisibility(View.VISIBLE);
		LogUtil.err("item+++++++++下载失败");
	}

}
