package com.syrarel.core;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.model.db.DownloadModel;
import com.syrarel.umooc.util.FileUtil;

/**
 * Wraps one xUtils HTTP download of a DownloadModel and serves as its own request callback.
 * download starts the transfer to the model's local file and keeps the handler so cancel can stop
 * it. Each callback forwards to the optional outer callback and saves the model's status to the
 * database. On success or failure it also removes itself from DownloadManager. Statuses saved are
 * 2 while loading, 1 on success and 0 on failure.
 */
public class Downloader extends RequestCallBack {
    private HttpHandler httpHandler;
    private DownloadModel mDownloadModel;
    private RequestCallBack mRequestCallBack;

    public Downloader(DownloadModel downloadModel) {
        mDownloadModel = downloadModel;
    }

    public void download(RequestCallBack requestCallBack) {
        // Replaces any earlier outer callback; null means only the database is updated.
        mRequestCallBack = requestCallBack;
        HttpUtils httpUtils = new HttpUtils();
        httpHandler = httpUtils.download(mDownloadModel.downloadUrl, mDownloadModel.localFile, true, this);
    }

    public void download() {
        download(null);
    }

    public HttpHandler getHttpHandler() {
        return httpHandler;
    }

    public DownloadModel getDownloadModel() {
        return mDownloadModel;
    }

    public void setRequestCallBack(RequestCallBack requestCallBack) {
        mRequestCallBack = requestCallBack;
    }

    public void cancel() {
        if (httpHandler != null) {
            // Before download is called there is no handler, so cancel does nothing.
            httpHandler.cancel();
        }
    }

    private void saveOrUpdateDownloadModel(int status) {
        try {
            mDownloadModel.status = status;
            // A database error is only printed; the in-memory status has already changed.
            DbUtils.create(LEIApplication.getInstance()).saveOrUpdate(mDownloadModel);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(ResponseInfo responseInfo) {
        if (mRequestCallBack != null) {
            mRequestCallBack.onSuccess(responseInfo);
        }
        // The outer callback runs first, then status 1 is saved. Removal from the manager also
        // calls cancel on this finished handler.
        saveOrUpdateDownloadModel(1);
        DownloadManager.downloadManager().removeDownloader(this);
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        if (mRequestCallBack != null) {
            mRequestCallBack.onFailure(error, msg);
        }
        // The partial local file is deleted before status 0 is recorded.
        FileUtil.deleteFile(mDownloadModel.localFile);
        saveOrUpdateDownloadModel(0);
        DownloadManager.downloadManager().removeDownloader(this);
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        super.onLoading(total, current, isUploading);
        // Every progress event writes to the database. For example, 40 of 100 bytes stores
        // totalFileSize 100, writeFileSize 40 and status 2 before the outer callback sees it.
        mDownloadModel.totalFileSize = total;
        mDownloadModel.writeFileSize = current;
        saveOrUpdateDownloadModel(2);
        if (mRequestCallBack != null) {
            mRequestCallBack.onLoading(total, current, isUploading);
        }
    }
}
