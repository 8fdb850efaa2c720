/*
 * Uploads local files to Qiniu storage and reports progress, success, failure and cancellation
 * both to JavaScript through callbackString and to an optional Java IUploadCallback. upload first
 * asks UploadTokenService for a token through a Handler, then passes the file to the Qiniu
 * UploadManager. Qiniu callbacks are re-posted through mainThreadHandler before any listener runs.
 * cancelMap, guarded by synchronizing on the instance, holds a cancel flag per local file path:
 * upload sets it to false, cancelUpload sets it to true, and the cancellation signal polls it.
 */
package com.syrarel.cordova.plugins;

import android.os.Handler;
import android.os.Message;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.syrarel.cordova.listener.BaseCordovaListener;
import com.syrarel.umooc.service.UploadTokenService;

import java.io.File;
import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONException;
import org.json.JSONObject;

public class Uploader extends BaseCordovaListener {

    /**
     * Static instance for callers that use it directly; any other Uploader keeps its own map and
     * callback.
     */
    public static Uploader shareInstance = new Uploader();
    private UploadManager uploadManager = new UploadManager();
    private HashMap<String, Boolean> cancelMap = new HashMap<>();
    private IUploadCallback uploadCallback;

    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();
        // The field initializers already create both objects, so these only rebuild one that is
        // null.
        if (uploadManager == null) {
            uploadManager = new UploadManager();
        }
        if (cancelMap == null) {
            cancelMap = new HashMap<>();
        }
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        // upload expects args[0] as the local file path, which also serves as the cancel key, and
        // args[1] as the remote file name. callbackContext is never answered; results arrive later
        // through callbackString.
        if ("upload".equals(action)) {
            String file = args.getString(0);
            String filename = args.getString(1);
            upload(file, filename);
        } else if ("stop".equals(action)) {
            String file = args.getString(0);
            cancelUpload(file);
        } else if ("cancel".equals(action)) {
            String file = args.getString(0);
            cancelUpload(file);
        } else {
            return super.execute(action, args, callbackContext);
        }
        return true;
    }

    /**
     * 取消上传
     *
     * @param file
     */
    public void cancelUpload(String file) {
        synchronized (this) {
            if (cancelMap != null) {
                // Only paths with an entry are flagged. That means the upload was started here and
                // not yet removed by the cancellation signal. Unknown paths are ignored, so the
                // map does not grow from stray calls.
                if (cancelMap.containsKey(file)) {
                    cancelMap.put(file, true);
                }
            }
        }
    }

    /**
     * 上传文件
     *
     * @param file
     * @param fileName
     */
    public void upload(final String file, final String fileName) {
        if (cancelMap != null) {
            synchronized (this) {
                // Registers the file as not cancelled; uploading the same path again clears a
                // pending cancel.
                cancelMap.put(file, false);
            }
        }
        new UploadTokenService().getToken(fileName, new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);

                // what 1 carries the token in obj. Any other value is handled as a failure, with
                // obj cast to an Exception.
                if (msg.what == 1) {
                    String token = (String) msg.obj;
                    // fileName is the storage key, and the key passed back to complete builds the
                    // public URL.
                    uploadManager.put(new File(file), fileName, token, new UpCompletionHandler() {
                                @Override
                                public void complete(final String key, final ResponseInfo responseInfo, final JSONObject jsonObject) {
                                    mainThreadHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (responseInfo != null && responseInfo.isOK()) {
                                                String uploadUrl = String.format("http://uploads.example/%s", key);
                                                if (uploadCallback != null) {
                                                    uploadCallback.onSuccess(file, uploadUrl);
                                                }
                                                callbackString("onUploadSuccess", file, uploadUrl);
                                            } else {
                                                if (uploadCallback != null) {
                                                    uploadCallback.onFailed(file, new Exception());
                                                }
                                                callbackString(file, "onUploadFail");
                                            }
                                        }
                                    });
                                }
                            }, new UploadOptions(null, null, false, new UpProgressHandler() {
                                @Override
                                public void progress(String key, final double percent) {
                                    mainThreadHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (uploadCallback != null) {
                                                uploadCallback.onProgress(file, (float) percent);
                                            }
                                            // The percent is sent as its decimal string, so 0.5
                                            // becomes "0.5".
                                            callbackString("onUploadProgress", file, String.valueOf(percent));
                                        }
                                    });

                                }
                            }, new UpCancellationSignal() {
                                @Override
                                public boolean isCancelled() {
                                    final boolean cancel;
                                    synchronized (Uploader.this) {
                                        // A path with no entry, for example one already removed
                                        // after a cancel, reads as not cancelled.
                                        cancel = cancelMap != null && cancelMap.get(file) != null ? cancelMap.get(file) : false;
                                    }
                                    // The flag is read under the lock on the polling thread and
                                    // returned at once. Removing the entry and sending the cancel
                                    // event happen later through mainThreadHandler. Once removed,
                                    // later polls read false.
                                    mainThreadHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (cancel) {
                                                synchronized (Uploader.this) {
                                                    cancelMap.remove(file);
                                                }
                                                callbackString(file, "onUploadCancel");
                                            }
                                        }
                                    });
                                    return cancel;
                                }
                            })
                    );
                } else {
                    // Token failure never reaches Qiniu; listeners get the exception from the
                    // message, and JavaScript gets the fail event.
                    Exception exception = (Exception) msg.obj;
                    if (uploadCallback != null) {
                        uploadCallback.onFailed(file, exception);
                    }
                    callbackString(file, "onUploadFail");
                }
            }
        });
    }

    /**
     * Only one Java listener is held: a new one replaces the old, and null turns Java
     * notifications off.
     */
    public void setUploadCallback(IUploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    /**
     * Java-side listener. Its file argument is the same local path given to upload, so events can
     * be matched to uploads. Progress arrives as the Qiniu percent cast to float.
     */
    public interface IUploadCallback {
        /**
         * 上传进度称
         *
         * @param file
         * @param progress
         */
        void onProgress(String file, float progress);

        /**
         * 上传成功
         *
         * @param file
         * @param fileUrl
         */
        void onSuccess(String file, String fileUrl);

        /**
         * 上传失败
         *
         * @param file
         * @param exception
         */
        void onFailed(String file, Exception exception);
    }

}
