/*
 * Downloads the missing resource files of one lesson page, one URL at a time, into the lesson's
 * extract directory and reports progress, completion and failure through LessonPageManagerCallback
 * and the page's download status. requestLesson must run first: it queues every resource whose
 * local path is empty and builds managerKey. startDownload skips empty entries and starts
 * ResourceManager on the queue head; each success goes to finishRequest, which records the path,
 * pops the head and starts the next URL until the queue is empty. Finishing or failing removes the
 * manager from the pool; pause and cancelPackageRequest cancel the running handler, and resume
 * rebuilds the queue so recorded files are not fetched again.
 */
package com.syrarel.umooc.course.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.syrarel.core.utils.ResourceUtils;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.courseparse.Lesson;
import com.syrarel.umooc.courseparse.LessonSection;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.util.DialogUtil;
import com.syrarel.umooc.util.LogUtil;
import com.ralberio.okhttp.utils.NetWorkUtil;
import com.syrarel.umooc.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class LessonPageManager {

	/**
	 * Created once and reused; its url field is switched to each queued URL in turn.
	 */
	private ResourceManager resourceManager;
	private String managerKey;
	private LessonPageManagerPool lessonPageManagerPool;
	private HttpHandler<File> mHandler;
	private StoreCourse mStoreCourse;
	private Lesson mLesson;
	private LessonSection mCurrentPage;
	/**
	 * The page's map from resource URL to local path; a null or empty path means the file is not
	 * yet downloaded.
	 */
	private HashMap<String, String> resourceMap;
	/**
	 * Download queue; index 0 is always the URL currently being fetched.
	 */
	private ArrayList<String> resourceurl;
	private LessonPageManagerCallback mLessonManagerCallback;
	private int FINISH = LessonSection.DOWNLOAD_FINISH, PAUSE = LessonSection.DOWNLOAD_PAUSE;
	private String fileBasePath;
	private HttpUtils mHttpUtils;

	private Context mContext;

	public LessonPageManager(Context c) {

		// Keeps the application context rather than the caller's context.
		mContext = c.getApplicationContext();

		resourceurl = new ArrayList<String>();

	}

	public String getManagerKey() {
		return managerKey;
	}

	/**
	 * Valid only after requestLesson has set mLesson.
	 */
	public String getLessonId() {
		return mLesson.getId();
	}

	public LessonPageManagerCallback getmLessonManagerCallback() {
		return mLessonManagerCallback;
	}

	public void setmLessonManagerCallback(LessonPageManagerCallback mLessonManagerCallback) {
		this.mLessonManagerCallback = mLessonManagerCallback;
	}

	/**
	 * Rebuilds the queue from scratch; for a map {a→"", b→"/x/b.png", c→null} the queue holds a
	 * and c in the map's iteration order.
	 */
	public void requestLesson(StoreCourse sc, Lesson l, LessonSection currentPage, LessonPageManagerCallback callback) {

		mLessonManagerCallback = callback;
		this.lessonPageManagerPool = ManagerFactory.managerFactory().lessonPageManagerPool();
		mStoreCourse = sc;
		mCurrentPage = currentPage;
		resourceMap = mCurrentPage.getResourceMap();
		resourceurl.clear();
		for (String key : resourceMap.keySet()) {
			if (resourceMap.get(key) == null || resourceMap.get(key).equals("")) {
				resourceurl.add(key);
			}
		}
		mLesson = l;

		// Key has the form "<lessonId>-<pageId>".
		managerKey = mLesson.getId() + "-" + mCurrentPage.getId();
	}

	/**
	 * 启动下载
	 */
	public void startDownload() throws Exception {

		if (resourceurl.size() > 0) {
			if (resourceurl.get(0) != null && !resourceurl.get(0).equals("")) {
				if (resourceManager == null) {
					resourceManager = new ResourceManager(resourceurl.get(0));
				} else {
					resourceManager.setUrl(resourceurl.get(0));
				}

				// Cancels any earlier handler before a new download replaces it.
				if (mHandler != null) {
					mHandler.cancel();
				}

				resourceManager.download();

			} else {
				// Null or empty URLs are dropped and the method recurses; if that empties the
				// queue it ends the same way as an empty start.
				resourceurl.remove(0);
				if (resourceurl.size() > 0) {
					this.startDownload();
				} else {

					// 修改状态
					mCurrentPage.setStatus(FINISH);

					if (mLessonManagerCallback != null)
						mLessonManagerCallback.onLessonRequestFinish();

					ManagerFactory.managerFactory().lessonPageManagerPool().
							removeLessonPageManager();
				}
			}
		} else {
			// Nothing to download, so the page is marked finished at once.
			mCurrentPage.setStatus(FINISH);

			if (mLessonManagerCallback != null)
				mLessonManagerCallback.onLessonRequestFinish();

			ManagerFactory.managerFactory().lessonPageManagerPool().
					removeLessonPageManager();
		}
	}

	public void showDialog() {
		Activity last = LEIApplication.getInstance().getLastActivity();
		// The storage warning dialog is shown only while the network is connected.
		if (NetWorkUtil.isNetWorkConnected(last)) {
			DialogUtil.showSingleDialog(last, R.string.warning_storage_short_and_release_redownload);
		}
	}

	/**
	 * Assumes the finished URL is the queue head, which holds because downloads run one at a time
	 * from index 0.
	 */
	public void finishRequest(String url, String path) {
		if (resourceurl.size() != 0) {
			resourceurl.remove(0);
		}

		LogUtil.err("url:" + url + " path:" + path);
		// Recording the path in both maps means a later requestLesson, as in resume, no longer
		// queues this URL.
		resourceMap.put(url, path);
		mLesson.getLessonResourceMap().put(url, path);

		if (resourceurl.size() != 0) {
			// The next download is chained from the completion callback rather than a loop.
			resourceManager.setUrl(resourceurl.get(0));
			resourceManager.download();
		} else {
			if (mLessonManagerCallback != null)
				mLessonManagerCallback.onLessonRequestFinish();

			mCurrentPage.setStatus(FINISH);
			// 请求完成了 移除
			ManagerFactory.managerFactory().lessonPageManagerPool().
					removeLessonPageManager();
		}

	}

	public void pause() {
		ManagerFactory.managerFactory().lessonPageManagerPool().setLoading(false);
		// Status 3 equals PAUSE. download sets 2, and failures or cancels reset it to 0.
		mCurrentPage.setStatus(PAUSE);
		if (mHandler != null) {
			mHandler.cancel();
		}

	}

	public void resume() throws Exception {
		mCurrentPage.setStatus(LessonSection.DOWNLOAD_PROCESS);
		// Re-running requestLesson rebuilds the queue from the resource map, so only files without
		// a recorded path are fetched.
		this.requestLesson(mStoreCourse, mLesson, mCurrentPage, mLessonManagerCallback);
		this.startDownload();
		ManagerFactory.managerFactory().lessonPageManagerPool().setLoading(true);
	}

	@SuppressLint("NewApi")
	public void cancelPackageRequest() {
		if (mHandler != null) {
			mHandler.cancel();
		}
		if (mCurrentPage != null) {
			if (mCurrentPage.getStatus() != FINISH) {
				mCurrentPage.setStatus(LessonSection.DOWNLOAD_NO);
			}
		}
		// With the callback cleared, later handler events no longer reach the caller; a finished
		// page keeps its FINISH status.
		mLessonManagerCallback = null;

	}

	public interface LessonPageManagerCallback {
		void onLessonRequestProcess(int percent);

		void onLessonRequestFinish();

		void onLessonRequestFail(String errormassage);
	}

	public Lesson getLesson() {
		return mLesson;
	}

	public void setLesson(Lesson mLesson) {
		this.mLesson = mLesson;
	}

	public StoreCourse getStoreCourse() {
		return mStoreCourse;
	}

	// Resource

	class ResourceManager {
		String url;

		public ResourceManager(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		/**
		 * 下载资源 此方法为异步
		 */
		public void download() {

			// The leaf name keeps its leading slash: ".../img/p.png" gives "/p.png", and a
			// thumbnail URL ".../a.mp4?vframe/jpg/offset/1/w/124/h/70" gives "/a.jpg", so the
			// target becomes the extract path plus that name.
			if (url != null && !url.equals("")) {
				// A URL whose only slash is at index 0, or that has none, is not downloaded; the
				// manager leaves the pool and the page returns to DOWNLOAD_NO.
				if (url.lastIndexOf("/") > 0) {
					String leafFilePath = "";
					if (url.contains(".mp4?vframe/jpg/offset/1/w/124/h/70")) {
						leafFilePath = url.replace(".mp4?vframe/jpg/offset/1/w/124/h/70", ".jpg");
						leafFilePath = leafFilePath.substring(leafFilePath.lastIndexOf("/"), leafFilePath.length());
					} else {
						leafFilePath = url.substring(url.lastIndexOf("/"), url.length());
					}
					File file = new File(mLesson.getExtract());
					if (!file.exists()) {
						file.mkdirs();
					}
					fileBasePath = mLesson.getExtract() + leafFilePath;
				} else {
					lessonPageManagerPool.removeLessonPageManager();
					mCurrentPage.setStatus(LessonSection.DOWNLOAD_NO);
					return;
				}
			}
			mCurrentPage.setStatus(LessonSection.DOWNLOAD_PROCESS);
			if (mHttpUtils == null) {
				mHttpUtils = new HttpUtils();
			}
			// Arguments ask xUtils to resume a partial file and not to rename it, so reruns
			// continue writing the same target.
			mHandler = mHttpUtils.download(url, fileBasePath, null, true, false, new RequestCallBack<File>() {

				@Override
				public void onLoading(long total, long current, boolean isUploading) {

					// The current file counts as 1/total of the page: with 4 resources, 2 still
					// queued and the file at 50%, queuedFraction is 0.5, the current share is
					// 50*(1/2)/100*0.5 = 0.125, and 0.5 + 0.125 reports 62.
					int persent = (int) (current / (float) total * 100);
					persent = persent > 100 ? 100 : persent;
					// resourceMap.size() includes resources downloaded before requestLesson, so
					// those count as already done.
					float queuedFraction = (float) resourceurl.size() / (float) resourceMap.size();
					float curNeadFinshPersent = (persent * (1f / resourceurl.size())) / 100 * queuedFraction;
					float doneFraction = 1 - queuedFraction;
					float finishPer = curNeadFinshPersent + doneFraction;

					LogUtil.err("managerPercent" + mCurrentPage.getTitle() + finishPer * 100);
					if (mLessonManagerCallback != null) {
						mLessonManagerCallback.onLessonRequestProcess((int) (finishPer * 100));
					}
				}

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {

					finishRequest(url, fileBasePath);

					LogUtil.err("managerfinish" + mCurrentPage.getTitle());
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// 失败要检测 网络和容量
					String titleErrorString = "";
					// A 404 or unknown error shows the page title with the failure text, a full
					// disk shows the storage warning plus dialog, and a permission-denied message
					// shows an empty toast.
					if (error.getExceptionCode() == 404) {
						titleErrorString = mCurrentPage.getTitle() + ResourceUtils.getString(R.string.warning_download_fail);
					} else if (error.getExceptionCode() == 0 && (msg != null && msg.contains("space left on"))) {
						titleErrorString = ResourceUtils.getString(R.string.warning_storage_short_and_release_redownload);
						showDialog();
					} else if (error.getExceptionCode() == 416) {
						finishRequest(url, fileBasePath);
						return;
					} else {
						if (msg != null && msg.contains("EACCES (Permission denied)")) {
							titleErrorString = "";
						} else {
							titleErrorString = mCurrentPage.getTitle() + ResourceUtils.getString(R.string.warning_download_fail);
						}
					}

					ToastUtil.showToast(LEIApplication.getInstance().getLastActivity(), titleErrorString);
					LogUtil.err("managerfail" + mCurrentPage.getTitle() + error.getExceptionCode() + "==" + titleErrorString);

					if (mLessonManagerCallback != null) {
						mLessonManagerCallback.onLessonRequestFail(titleErrorString);
					}
					// On failure the manager leaves the pool and the page returns to DOWNLOAD_NO;
					// the queue itself is left as is, and resume rebuilds it.
					lessonPageManagerPool.removeLessonPageManager();

					mCurrentPage.setStatus(LessonSection.DOWNLOAD_NO);
				}
			});

		}

	}
}
