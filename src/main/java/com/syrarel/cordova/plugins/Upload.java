/*
 * Cordova plugin that uploads one local image on a background thread and returns its remote URL to
 * JavaScript. execute starts the thread and returns true at once, and the thread later calls
 * success or error on the captured callback. The newest UploadUtil and Thread are kept in fields
 * so that onDestroy can set the cancel flag and interrupt the thread. A second upload overwrites
 * both fields, so onDestroy reaches only the most recent one.
 */
package com.syrarel.cordova.plugins;

import android.net.Uri;

import com.syrarel.umooc.util.JNIUtil;
import com.syrarel.umooc.util.LogUtil;
import com.syrarel.umooc.util.UploadUtil;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class Upload extends CordovaPlugin {
    private UploadUtil uploadUtil;
    private Thread thread;
    @Override
    public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext)
                      throws JSONException {
    	boolean returnValue = false;
        if ("uploadImg".equals(action)) {
            JSONObject jsonObject = args.getJSONObject(0);
            final String filename = jsonObject.getString("filename");
            // imgUrl is parsed as a URI and only its path is used, so a file-scheme URI becomes a
            // plain file path.
            final String localFile = jsonObject.getString("imgUrl");
            final UploadUtil util = new UploadUtil();
            uploadUtil = util;
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Progress is only written to the log; JavaScript receives nothing until the
                    // upload ends.
                    String url = util.uploadFile(new File(Uri.parse(localFile).getPath()), filename, new UploadUtil.UploaderProgressInteger() {
                        @Override
                        public void onUploading(String string, double percent) {
                            LogUtil.err(string + ":" + percent);
                        }
                    });
                    // A returned "error" is reported as error code 1. Any other value is appended
                    // to the domain from JNIUtil to form the full URL sent to success.
                    if ("error".equals(url)) {
                        callbackContext.error(1);
                    } else {
                        url = JNIUtil.getQiNiuDomain() + url;
                        callbackContext.success(url);
                    }
                }
            });
            thread.start();
            returnValue = true;
        }else{
        	returnValue = super.execute(action, args, callbackContext);
        }
        return returnValue;
    }

    @Override
    public void onDestroy() {
        // The flag and the interrupt are applied to the latest upload only, and the fields are
        // cleared so a second onDestroy does nothing.
        if(uploadUtil != null) {
            uploadUtil.cancel = true;
            uploadUtil = null;
        }
        if(thread != null) {
            thread.interrupt();
            thread = null;
        }
        super.onDestroy();
    }
}
