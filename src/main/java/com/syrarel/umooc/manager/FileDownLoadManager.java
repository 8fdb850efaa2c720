/*
 * Downloads a lesson resource file with xUtils HttpUtils, tracks its state on a LessonSectionItem
 * and reports progress and outcome to a FileDownLoadCallBack. downLoad stores the lesson, section,
 * item, url and target path in fields and then starts the request. The request callbacks either
 * call finishRequest, which records the url-to-path mapping, or reset the item and report failure.
 * cancelRequest stops the handler of the latest download.
 */
package com.syrarel.umooc.manager;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.courseparse.Lesson;
import com.syrarel.umooc.courseparse.LessonSection;
import com.syrarel.umooc.courseparse.LessonSectionItem;
import com.syrarel.umooc.util.ToastUtil;

import java.io.File;

public class FileDownLoadManager {

    private LessonSectionItem mLessonSectionItem;
    private Context context;
    private HttpUtils mHttpUtils;
    private FileDownLoadCallBack callBack;
    private Lesson mLesson;
    private LessonSection mLessonSection;
    private String fileName;
    private String fileBasePath;
    private HttpHandler<File> mHandler;
    private String url;

    public void setFileDownLoadCallBack(FileDownLoadCallBack callBack) {
        this.callBack = callBack;
    }

    public FileDownLoadManager(Context context) {
        this.context = context;
    }

    /**
     * The item status is set to 2 while downloading, 1 once finished and 0 after a failure.
     */
    public void downLoad(final String url, final String fileBasePath,
                         Lesson lesson, LessonSection lessonSection, LessonSectionItem lessonSectionItem,
                         FileDownLoadCallBack callBack) {
        this.callBack = callBack;
        this.fileBasePath = fileBasePath;
        this.url = url;
        this.mLesson = lesson;
        this.mLessonSection = lessonSection;
        this.mLessonSectionItem = lessonSectionItem;
        if (url != null && !url.equals("")) {
            // A url with no slash, or with its only slash at index 0, is rejected before any
            // request is made.
            if (!(url.lastIndexOf("/") > 0)) {
                callBack.onFailure();
                mLessonSectionItem.setStatus(0);
                return;
            }
            fileName = url.substring(url.lastIndexOf("/"), url.length());
        }

        if (mHttpUtils == null) {
            mHttpUtils = new HttpUtils();
        }
        mLessonSectionItem.setStatus(2);
        // The arguments pass no request params, turn resume on and rename off, so the file is
        // written to fileBasePath and a partial file can be continued.
        mHandler = mHttpUtils.download(url, fileBasePath, null, true, false, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                finishRequest();
            }

            // Failures are split by code. 404 and any unlisted code toast the file name. Code 0
            // with a message about space left shows the storage warning. 416 (range not
            // satisfiable) is treated as a finished download.
            @Override
            public void onFailure(HttpException e, String s) {
                // 资源不存在
                if (e.getExceptionCode() == 404) {
                    String formatString = context.getString(R.string.toast_file_download_fail_format);
                    String message = String.format(formatString, fileName);
                    ToastUtil.showToast(LEIApplication.getInstance().getLastActivity(), message);
                    callBack.onFailure();
                    mLessonSectionItem.setStatus(0);
                } else if (e.getExceptionCode() == 0 && s != null && s.contains("space left on")) {
                    /** 磁盘不够用 */
                    ToastUtil.showToast(LEIApplication.getInstance().getLastActivity(), R.string.warning_storage_short_and_release_redownload);
                    callBack.onFailure();
                    mLessonSectionItem.setStatus(0);
                } else if (e.getExceptionCode() == 416) {
                    // 文件已经在磁盘了
                    finishRequest();
                } else {
                    String formatString = context.getString(R.string.toast_file_download_fail_format);
                    String message = String.format(formatString, fileName);
                    ToastUtil.showToast(LEIApplication.getInstance().getLastActivity(), message);
                    callBack.onFailure();
                    mLessonSectionItem.setStatus(0);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Example: 512 of 2048 bytes gives 25. With a total of 0 the float division yields
                // NaN or infinity, which cast to 0 or Integer.MAX_VALUE; the clamp turns the
                // latter into 100.
                int percent = (int) (current / (float) total * 100);
                percent = percent > 100 ? 100 : percent;
                callBack.onLoading(percent);
            }
        });
    }

    /**
     * Runs for a normal success and for a 416 response. It stores fileBasePath as the local copy
     * of url in both the lesson and section maps before notifying the callback.
     */
    public void finishRequest() {
        mLessonSectionItem.setStatus(1);
        mLesson.getLessonResourceMap().put(url, fileBasePath);
        mLessonSection.getResourceMap().put(url, fileBasePath);
        ToastUtil.showToast(LEIApplication.getInstance().getLastActivity(),
                String.format(context.getString(R.string.text_file_downloaded_local_path), fileBasePath));
        callBack.onSuccess();
    }

    public void cancelRequest() {
        if (mHandler != null) {
            mHandler.cancel();
        }
    }

    public interface FileDownLoadCallBack {
        void onLoading(int progress);

        void onSuccess();

        void onFailure();
    }


}
