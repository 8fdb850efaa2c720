/*
 * Exposes file operations to a Cordova web page: picking local files and uploading them,
 * downloading remote files into the app's download folder, caching strings by URL, and opening or
 * previewing files. The JSONArray overload of execute handles download, file selection, cache and
 * get, and hands every other action to the base class, which reaches the CordovaArgs overload.
 * Uploads run on one background thread over mSelectedFiles; downloads run one at a time from the
 * head of mDownloadList, each finished one starting the next. Progress and results go back to the
 * page through sendJsMethod with javascript: URLs, and finished downloads are recorded in a
 * database named after the login name.
 */
package com.syrarel.cordova.listener;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.syrarel.common.view.UToast;
import com.syrarel.cordova.model.DownloadFile;
import com.syrarel.core.utils.ResourceUtils;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.activity.CourseLearnImageActivity;
import com.syrarel.umooc.hw.ui.SelectFileActivity;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.util.FileUtil;
import com.syrarel.umooc.util.StringUtil;
import com.syrarel.umooc.util.ToastUtil;
import com.syrarel.umooc.util.UploadUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.afinal.simplecache.ACache;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UFilePlugin extends BaseCordovaListener {

    /**
     * Action names matched against the action string sent from JavaScript; each one is handled by
     * exactly one of the two execute overloads.
     */
    private final String ACTION_UPLOAD = "upload";
    private final String ACTION_STOP_UPLOAD = "stopUpload";
    private final String ACTION_GET_DOWNLOAD_FILEPATH = "getDownloadFilePath";
    private final String ACTION_DOWNLOAD = "download";
    private final String ACTION_CANCEL_DOWNLOAD = "cancelDownload";
    private final String ACTION_DELETE = "delete";
    private final String ACTION_FILE_DETAIL = "fileDetail";
    private final String ACTION_SELECT_FILES = "selectFile";
    private final String ACTION_CLEAR_SELECTED_FILES = "clearSelectFiles";
    private final String ACTION_DELETE_FILE = "deleteFile";
    private final String ACTION_CACHE = "cache";
    private final String ACTION_GET_DATA = "get";
    private final String ACTION_FILE_ISEXIST = "isExist";
    private final String ACTION_OPEN_FILE_IN_OTHER_APP = "openFileInOtherApp";
    private final String ACTION_IMAG_PREVIEW = "imgPreview";

    /**
     * String.format templates for page callbacks; %s arguments sit inside single quotes, so paths
     * and JSON passed to them go through escapeJs first.
     */
    private final String JS_METHOD_UPLOAD_FILE_PROGRESS = "javascript:uploadFileProgress('%s', %d)";
    private final String JS_METHOD_UPLOAD_PROGRESS = "javascript:uploadProgress(%d)";
    private final String JS_METHOD_CLIENT_ERROR = "javascript:clientError(%d, '%s')";
    private final String JS_METHOD_ONUPLOAD_SUCCESS = "javascript:onUploadSuccessed('%s', '%s')";
    private final String JS_METHOD_DOWNLOAD = "javascript:download('%s', %d)";
    private final String JS_METHOD_DOWNLOAD_PRO = "javascript:download(%d)";
    private final String JS_METHOD_DOWNLOAD_ALL_SUCCESS = "javascript:onDownloadAllSuccessed()";

    /**
     * Download queue: element 0 is the entry startDownload is running, and entries leave on
     * success, failure or cancel; Vector's methods are synchronized.
     */
    private Vector<MyDownload> mDownloadList = new Vector<MyDownload>();
    private UploadUtil mUploadUtil = new UploadUtil();
    /**
     * Sum of 100 for each upload already finished; adding the current file's percent and dividing
     * by the selection size gives overall progress, e.g. 3 files with one done and the second at
     * 50% give (100 + 50) / 3 = 50.
     */
    private int mTotalPro;
    /**
     * Set by cancelDownload without paths; it makes startDownload report cancellation instead of
     * starting and silences onLoading until the next download action resets it.
     */
    private boolean cancelDownload = false;
    /**
     * Null until the file picker first returns; onActivityResult replaces the whole set, and
     * delete and clearSelectFiles edit it in place.
     */
    private HashSet<String> mSelectedFiles;
    /**
     * Size limit in megabytes checked by validFileSize; Integer.MAX_VALUE when selectFile is
     * called without a limit.
     */
    private int mTotalFileSize;
    /**
     * Latest percent for each remote path, summed by onLoading to compute overall download
     * progress.
     */
    private HashMap<String, Integer> mDownloadPro = new HashMap<String, Integer>();
    /**
     * Queue length after the last downloadFile call, used as the divisor for overall download
     * progress.
     */
    private int mDownloadSize;
    private DbUtils mDbUtils;
    private Thread mUploadThread;
    
    private ACache aCache;

    public UFilePlugin() {
        // The database is named after the current login name, so each account keeps its own
        // download records.
        this.mDbUtils = DbUtils.create(LEIApplication.getInstance()
                .getBaseContext(), ManagerFactory.managerFactory()
                .accountManager().getLoginName());
        try {
            mDbUtils.createTableIfNotExist(DownloadFile.class);
            // Assigned after the table call inside the same try, so aCache is set only when that
            // call does not throw.
            aCache = ACache.getCache();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean execute(String action, CordovaArgs args,
            CallbackContext callbackContext) throws JSONException {

        String str = "";
        // The first argument, when present, is read as a string for the actions below; it stays ""
        // otherwise.
        if (args != null && !args.isNull(0))
            str = args.getString(0);

        if (ACTION_UPLOAD.equals(action)) {
            // Uploading needs a non-empty selection; the cancel flag is cleared because an earlier
            // stopUpload leaves it set.
            if (mSelectedFiles != null && mSelectedFiles.size() != 0) {
                if (mUploadUtil != null) {
                    mUploadUtil.cancel = false;
                }
                uploadFile();
            } else {
                callbackContext.error(ResourceUtils.getString(
                        LEIApplication.getInstance(),
                        R.string.warning_file_not_select));
            }

        } else if (ACTION_STOP_UPLOAD.equals(action)) {
            if (mUploadUtil != null) {
                // The upload loop checks this flag before each file; nulling mUploadThread also
                // makes its progress callback drop further reports.
                mUploadUtil.cancel = true;
            }
            if (mUploadThread != null && mUploadThread.isAlive()) {
                mUploadThread.interrupt();
                mUploadThread = null;
                callbackContext.success();
            } else {
                callbackContext.success();
            }
        } else if (ACTION_CANCEL_DOWNLOAD.equals(action)) {
            // An optional array of remote paths selects which downloads to cancel; without it
            // every queued download is cancelled.
            JSONArray array = null;
            if (args != null && !args.isNull(0))
                array = args.getJSONArray(0);

            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    String remoteFilepath = array.getString(i);
                    Iterator<MyDownload> downloads = mDownloadList.iterator();
                    while (downloads.hasNext()) {
                        MyDownload download = downloads.next();
                        if (download.remoteFilePath.equals(remoteFilepath)) {
                            // Only the running head has a handler, so removing it must start the
                            // next entry, e.g. cancelling the active one of three starts the
                            // second; removing a waiting entry leaves the running one alone.
                            boolean active = download.handler != null;
                            download.cancel();
                            downloads.remove();
                            mDownloadPro.remove(remoteFilepath);
                            if (active && mDownloadList.size() > 0) {
                                startDownload();
                            }
                        }
                    }
                }
            } else {
                for (MyDownload download : mDownloadList) {
                    download.cancel();
                }
                // With the flag set, the next startDownload call sends cancelDownloadSuccessed
                // instead of starting anything.
                cancelDownload = true;
                mDownloadList.clear();
                mDownloadPro.clear();
            }

        } else if (ACTION_DELETE.equals(action)) {
            if (mSelectedFiles != null) {
                // The updated selection summary is sent to the page; the callback is answered only
                // when the path was in the selection.
                if (mSelectedFiles.contains(str)) {
                    mSelectedFiles.remove(str);
                    sendOnSelectedFiles();
                    callbackContext.success();
                }
            }

        } else if (ACTION_FILE_DETAIL.equals(action)) {
            // File.length and lastModified return 0 for a missing file, so a bad path yields zeros
            // rather than an error.
            File file = new File(str);
            JSONObject json = new JSONObject();
            try {
                json.put("filename", file.getName());
                json.put("filesize", file.length());
                json.put("lastModified", file.lastModified());
                json.put("filepath", file.getAbsolutePath());
                callbackContext.success(json);
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error(e.getMessage());
            }

        } else if (ACTION_CLEAR_SELECTED_FILES.equals(action)) {
            if (mSelectedFiles != null) {
                // Only empties the selection; no callback or selection summary is sent.
                mSelectedFiles.clear();
            }
        } else if (ACTION_GET_DOWNLOAD_FILEPATH.equals(action)) {
            // A path is returned only when a database record exists and its local file is still on
            // disk.
            DownloadFile file = checkDownloadFile(str);
            if (file != null) {
                callbackContext.success(file.getFilePath());
            } else {
                callbackContext.error(ResourceUtils.getString(
                        LEIApplication.getInstance(),
                        R.string.warning_resource_not_download));
            }
        } else if (ACTION_OPEN_FILE_IN_OTHER_APP.equals(action)) {
            try {
                // If no app can handle the intent, a toast is shown and success is still reported;
                // only other exceptions report an error.
                Intent intent = FileUtil.openFile(str);
                try {
                    cordova.getActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastUtil.showToast(
                            cordova.getActivity(),
                            ResourceUtils.getString(
                                    LEIApplication.getInstance(),
                                    R.string.warning_file_could_not_open));
                }
                callbackContext.success();
            } catch (Exception e) {
                callbackContext.error(e.getMessage());
            }
        } else if (ACTION_FILE_ISEXIST.equals(action)) {

            // Same record-and-file check as getDownloadFilePath, but through checkFileDownload,
            // which also tolerates a null path.
            String path = checkFileDownload(str);
            if (path != null) {
                callbackContext.success(path);
            } else {
                callbackContext.error(ResourceUtils.getString(
                        LEIApplication.getInstance(),
                        R.string.warning_resource_not_download));
            }
        } else if (ACTION_IMAG_PREVIEW.equals(action)) {
            // The argument is passed to the preview screen as an extra; this action answers no
            // callback.
            Intent intent = new Intent(cordova.getActivity(),
                    CourseLearnImageActivity.class);
            intent.putExtra("CourseLearnImageActivityImageString", str);
            cordova.getActivity().startActivity(intent);
        } else if (ACTION_DELETE_FILE.equals(action)) {
            // Removes the local file and its record; success is reported whether or not a record
            // was found.
            deleteFileDownload(str);
            callbackContext.success();
        } else {
            return super.execute(action, args, callbackContext);
        }
        return true;
    }

    @Override
    public boolean execute(String action, JSONArray args,
            CallbackContext callbackContext) throws JSONException {

        if (ACTION_DOWNLOAD.equals(action)) {

            // Resets cancellation and progress, then answers at once with the download folder;
            // completion arrives later through the page events sent by startDownload.
            cancelDownload = false;
            mTotalPro = 0;
            downloadFile(args);
            callbackContext.success(LEIApplication.getInstance().getBaseDir()
                    + "/download");

        } else if (ACTION_SELECT_FILES.equals(action)) {
            String type = "*";
            // Both a type and a size limit in megabytes must be given; otherwise the type stays
            // "*" and there is no limit.
            if (args != null && args.length() > 1) {
                type = args.getString(0);
                // A JSON null read with getString comes back as the text null, so it is treated
                // like an empty type.
                if ( type.equals("null") || type.equals("")){
                    type = "*";
                }
                mTotalFileSize = args.getInt(1);
            } else {
                mTotalFileSize = Integer.MAX_VALUE;
            }
            Intent intent = new Intent(webView.getContext(),
                    SelectFileActivity.class);
            // The current selection goes to the picker, and setActivityResultCallback routes its
            // result, request code 10, to onActivityResult here.
            intent.putExtra("selectFiles", mSelectedFiles);
            intent.putExtra("type", type);

            cordova.setActivityResultCallback(this);
            cordova.getActivity().startActivityForResult(intent, 10);
        }else if (ACTION_CACHE.equals(action)) {
        	 try {
				// Each element must be an object with url and data; any failure reports one fixed
				// error message, and entries stored before the failure stay in the cache.
				for (int i = 0; i < args.length(); i++) {
					JSONObject cache = args.getJSONObject(i);
				    String url = cache.getString("url");
					String data = cache.getString("data");
					if(url != null) {
						aCache.put(url, data);
					}
				}
				callbackContext.success();
			} catch (Exception e) {
				callbackContext.error("缓存数据失败");
			}
		} else if (ACTION_GET_DATA.equals(action)) {
		    // Looks up the cached string for the URL and reports a fixed error message when
		    // nothing is stored.
		    String url = args.getString(0);
		    if(url != null) {
		    	String data = aCache.getAsString(url);
		    	if(data != null) {
		    		callbackContext.success(data);
		    	}else {
		    		callbackContext.error("没有缓存数据");
		    	}
		    }
		} else {
            // Passes the other actions on to execute(String, CordovaArgs, CallbackContext).
            return super.execute(action, args, callbackContext);
        }
        return true;
    }

    /**
     * Uploads run on a new thread so execute returns at once; results reach the page only through
     * sendJsMethod.
     */
    private void uploadFile() {
        mTotalPro = 0;
        mUploadThread = new Thread() {
        	
            public void run() {
                // Iterates over a copy, so delete or a new selection during an upload cannot
                // disturb the loop; the loop ends at the first invalid path or once cancel is set.
                Iterator<String> iterator = new HashSet<String>(mSelectedFiles).iterator();
                while (iterator.hasNext()) {
                    final String file = iterator.next();
                    if (!StringUtil.valid(file) || mUploadUtil.cancel) {
                        return;
                    }
                    // The call blocks until the file is done and returns the string "error" on
                    // failure or a result string on success; progress comes through the callback
                    // meanwhile.
                    String jsonArrayStr = mUploadUtil.upload2Qiniu(
                            new File(file), 2,
                            new UploadUtil.UploaderProgressInteger() {

                                @Override
                                public void onUploading(String key,
                                        double percent) {

                                    // Null after stopUpload, so progress for a stopped upload is
                                    // dropped.
                                    if (mUploadThread == null) {
                                        return;
                                    }
                                    // The fraction from 0 to 1 becomes a whole percent, e.g. 0.375
                                    // gives 37; the per-file value is sent first, then the overall
                                    // one.
                                    int percentInt = (int) (percent * 100);
                                    sendJsMethod(String.format(
                                            JS_METHOD_UPLOAD_FILE_PROGRESS,
                                            escapeJs(file), percentInt));
                                    sendJsMethod(String.format(
                                            JS_METHOD_UPLOAD_PROGRESS,
                                            (mTotalPro + percentInt)
                                                    / mSelectedFiles.size()));
                                }
                            });
                    if (mUploadUtil == null) {
                        // stop thread, return immediately
                        return;
                    }
                    // Each finished file counts as 100 whether it succeeded or failed, so overall
                    // progress keeps advancing.
                    mTotalPro += 100;
                    // A failure sends clientError with code 1 and a fixed message; success sends
                    // the local path with the returned string.
                    if ("error".equals(jsonArrayStr)) {
                        sendJsMethod(String
                                .format(JS_METHOD_CLIENT_ERROR,
                                        1,ResourceUtils.getString(
                                                LEIApplication.getInstance(),
                                                R.string.warning_file_upload_fail)));

                    } else {
                        sendJsMethod(String.format(
                                JS_METHOD_ONUPLOAD_SUCCESS, escapeJs(file),
                                escapeJs(jsonArrayStr)));
                    }

                }
            }

        };
        mUploadThread.start();
    }

    private void downloadFile(JSONArray array) {
        if (array != null && array.length() > 0) {
            // Taken before adding, so a new chain starts only when nothing is running; otherwise
            // the running chain picks up the added entries.
            boolean idle = mDownloadList.isEmpty();
            for (int i = 0; i < array.length(); i++) {
                try {
                    String remoteFilePath = array.getString(i);
                    String filename = null;
                    String nameParam = "?name=";
                    if (remoteFilePath.contains(nameParam)) {
                        String name = remoteFilePath.substring(remoteFilePath
                                .lastIndexOf("?name=") + nameParam.length());
                        if (StringUtil.valid(name)) {
                            remoteFilePath = remoteFilePath.substring(0,
                                    remoteFilePath.lastIndexOf("?"));
                            int dot = remoteFilePath.lastIndexOf(".");
                            String suffix = dot > remoteFilePath.lastIndexOf("/")
                                    ? remoteFilePath.substring(dot,
                                            remoteFilePath.length()).toLowerCase()
                                    : "";
                            filename = name + suffix;
                        }
                    } else {
                        filename = remoteFilePath.substring(remoteFilePath
                                .lastIndexOf("/") + 1);
                    }

                    // Files already recorded and still on disk are skipped, so they are not
                    // downloaded again.
                    if (checkDownloadFile(remoteFilePath) == null) {
                        File dir = new File(LEIApplication.getInstance()
                                .getBaseDir() + "/download");
                        if (!dir.exists())
                            dir.mkdirs();

                        String filePath = dir.getAbsolutePath() + "/"
                                + filename;
                        // Names that resolve outside the download folder, e.g. "../x", are skipped
                        // without queuing.
                        if (!isInsideDir(dir, new File(filePath))) {
                            continue;
                        }
                        MyDownload download = new MyDownload();
                        download.remoteFilePath = remoteFilePath;
                        download.filePath = filePath;
                        mDownloadList.add(download);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Includes entries still queued from earlier calls, matching the set onLoading reports
            // on.
            mDownloadSize = mDownloadList.size();
            if (idle) {
                startDownload();
            }
        }
    }

    /**
     * Compares canonical paths so ".." and links are resolved first; the added separator keeps
     * "/base/download2/x" from matching "/base/download".
     */
    private boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, so its download is skipped.
            return false;
        }
    }

    /**
     * Runs only the queue head; its success or failure callback calls back here, so downloads
     * proceed one at a time until the queue empties.
     */
    private void startDownload() {
        if (cancelDownload) {
            sendJsMethod("javascript:cancelDownloadSuccessed()");
        } else if (mDownloadList.size() > 0) {
            final MyDownload download = mDownloadList.get(0);
            // Each entry is its own HttpUtils client; keeping the handler lets cancel stop it and
            // marks the entry as the running one.
            download.handler = download.download(download.remoteFilePath,
                    download.filePath, new RequestCallBack<File>() {

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            DownloadFile file = new DownloadFile();
                            file.setRemoteFilePath(download.remoteFilePath);
                            file.setFilePath(download.filePath);
                            saveDownloadFile(file);
                            mDownloadList.remove(download);
                            // Progress from a finished batch is cleared so the next batch starts
                            // from zero.
                            if (mDownloadList.size() == 0) {
                                mDownloadPro.clear();
                            }
                            callbackString("onDownloadSuccessed",
                                    download.remoteFilePath,
                                    responseInfo.result.getAbsolutePath());
                            // Starts the next download, or sends the all-succeeded event once
                            // when none is left.
                            startDownload();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            String errorMsg;
                            // A 404 gets the not-found message and everything else the generic
                            // failure message; both are sent as clientError and onDownloadError.
                            if (error.getExceptionCode() == 404) {
                                errorMsg = ResourceUtils.getString(
                                        LEIApplication.getInstance(),
                                        R.string.warning_file_not_found);
                            } else {
                                errorMsg = ResourceUtils
                                        .getString(
                                                LEIApplication.getInstance(),
                                                R.string.warning_file_download_fail);
                            }
                            sendJsMethod(String.format(JS_METHOD_CLIENT_ERROR,
                                    1, errorMsg));
                            callbackString("onDownloadError",
                                    download.remoteFilePath, errorMsg);
                            mDownloadList.remove(download);
                            // After a failure the next entry starts only if one remains; the
                            // all-succeeded event is not sent when the last entry fails.
                            if (mDownloadList.size() != 0) {
                                startDownload();
                            }

                        }

                        @Override
                        public void onLoading(long total, long current,
                                boolean isUploading) {
                            if (!cancelDownload) {
                                // Float division avoids integer truncation to zero, e.g. 512 of
                                // 2048 bytes gives 25.
                                int percentInt = (int) (100 * (((float) current) / total));
                                mDownloadPro.put(download.remoteFilePath,
                                        percentInt);
                                sendJsMethod(String.format(JS_METHOD_DOWNLOAD,
                                        escapeJs(download.remoteFilePath), percentInt));
                                // Overall percent is the sum of per-file percents over the queue
                                // length, e.g. 4 queued with one at 100 and one at 50 gives 150 /
                                // 4 = 37.
                                if (mDownloadSize != 0) {
                                    int pro = 0;
                                    Iterator<Integer> iterator = mDownloadPro
                                            .values().iterator();
                                    while (iterator.hasNext()) {
                                        pro += iterator.next();

                                    }
                                    sendJsMethod(String.format(
                                            JS_METHOD_DOWNLOAD_PRO, pro
                                                    / mDownloadSize));
                                } else
                                    sendJsMethod(String.format(
                                            JS_METHOD_DOWNLOAD_PRO, percentInt));

                            }
                        }
                    });
        } else {
            sendJsMethod(JS_METHOD_DOWNLOAD_ALL_SUCCESS);
        }
    }

    /**
     * One queued download: remote path as database key, local target path, and the handler, which
     * stays null until startDownload starts it.
     */
    class MyDownload extends HttpUtils {
        String remoteFilePath;
        String filePath;
        HttpHandler<File> handler;

        /**
         * Does nothing for an entry that has not started, so cancelling a waiting entry only takes
         * it out of the queue.
         */
        public void cancel() {
            if (handler != null) {
                handler.cancel();
            }
        }
    }

    /**
     * A record whose file was deleted outside the app counts as not downloaded; a database error
     * is printed and also yields null.
     */
    private DownloadFile checkDownloadFile(String remoteFilePath) {
        try {
            DownloadFile file = mDbUtils.findFirst(Selector.from(
                    DownloadFile.class).where("remoteFilePath", "=",
                    remoteFilePath));
            if (file != null && FileUtil.existFile(file.getFilePath())) {
                return file;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like checkDownloadFile but null-safe and returning only the local path.
     */
    private String checkFileDownload(String remoteFilePath) {
        if (remoteFilePath != null) {
            try {
                DownloadFile file = mDbUtils.findFirst(Selector.from(
                        DownloadFile.class).where("remoteFilePath", "=",
                        remoteFilePath));
                if (file != null && FileUtil.existFile(file.getFilePath())) {
                    return file.getFilePath();
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Deletes the local file before the record; returns whether a record was found, and a database
     * error gives false.
     */
    private boolean deleteFileDownload(String remoteFilePath) {
        if (remoteFilePath != null) {
            try {
                DownloadFile file = mDbUtils.findFirst(Selector.from(
                        DownloadFile.class).where("remoteFilePath", "=",
                        remoteFilePath));
                if (file != null) {
                    FileUtil.deleteFile(file.getFilePath());
                    mDbUtils.delete(file);
                    return true;
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Errors are printed and ignored, so a failed save leaves the file on disk without a record
     * and later checks treat it as not downloaded.
     */
    private void saveDownloadFile(DownloadFile file) {
        try {
            mDbUtils.saveOrUpdate(file);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the page the count, total size formatted by FileUtil.getFileSize, and a JSON array of
     * path, name and length for each selected file.
     */
    private void sendOnSelectedFiles() {
        if (mSelectedFiles != null) {

            JSONArray array = new JSONArray();
            long filesSize = 0;
            Iterator<String> iterator = mSelectedFiles.iterator();
            while (iterator.hasNext()) {
                String filepath = iterator.next();
                File file = new File(filepath);
                filesSize += file.length();
                JSONObject json = new JSONObject();
                try {
                    json.put("filepath", filepath);
                    json.put("filename", file.getName());
                    json.put("length", file.length());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                array.put(json);
            }
            sendJsMethod(String.format(
                    "javascript:onSelectedFiles(%d, '%s', '%s')",
                    mSelectedFiles.size(), FileUtil.getFileSize(filesSize),
                    escapeJs(array.toString())));

        }
    }

    /**
     * Adds the file sizes in bytes and converts them to megabytes, e.g. three 2 MB files give 6,
     * which exceeds a limit of 5; a null selection passes.
     */
    private boolean validFileSize() {
        boolean flag = true;
        if (mSelectedFiles != null) {
            double totalSize = 0;
            Iterator<String> iterator = mSelectedFiles.iterator();
            while (iterator.hasNext()) {
                File file = new File(iterator.next());
                totalSize += file.length();
            }
            double filesize = totalSize / 1024 / 1024;
            if (filesize > mTotalFileSize)
                flag = false;

        }
        return flag;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The request code is not checked, so any returned intent replaces the selection.
        super.onActivityResult(requestCode, resultCode, intent);
        if (intent != null) {
            mSelectedFiles = (HashSet<String>) intent
                    .getSerializableExtra("selectFiles");
            // An over-limit selection is emptied and a toast shown; the page still receives the
            // summary, then with zero files.
            if (!validFileSize()) {
                mSelectedFiles.clear();
                UToast.makeText(
                        cordova.getActivity(),
                        ResourceUtils.getString(LEIApplication.getInstance(),
                                R.string.warning_file_size_limit),
                        Toast.LENGTH_SHORT).show();
            }
            sendOnSelectedFiles();
        }
    }
}
