/*
 * Probes external storage by writing a test file, and runs record-permission checks through one
 * shared RecordAudioPermissionDetect. storageValid reports failures to MobclickAgent. It returns
 * false only when storage is unmounted or the write error mentions a permission. The first record
 * call creates the detector; later calls restart that same one with a new listener.
 */
package com.syrarel.core.utils;

import android.content.Context;
import android.os.Environment;

import com.syrarel.common.utils.RecordAudioPermissionDetect;
import com.syrarel.umooc.LEIApplication;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PermissionCheckUtils {

    /**
     * The detector is shared across callers, and each record call replaces its listener.
     */
    public static RecordAudioPermissionDetect recordAudioPermissionDetect;

    /**
     * 存储功能是否开启
     */
    public static boolean storageValid() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            FileOutputStream fileOutputStream = null;
            try {
                // Writes test.txt at the storage root and deletes any earlier copy first, so each
                // probe starts from a fresh file.
                File file = new File(Environment.getExternalStorageDirectory().toString() + "/test.txt");
                if (file.exists()) {
                    file.delete();
                }
                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write("test".getBytes());
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(LEIApplication.getInstance(), e);
                // The match ignores case, so both "Permission denied" and "EACCES (permission...)"
                // give false. An error such as a full disk, or one with no message, still returns
                // true.
                if (e == null || e.getMessage() == null || !e.getMessage().toLowerCase().contains("permission")) {
                    return true;
                }
                return false;
            } finally {
                // Runs on both the success and the exception paths, so the stream is closed before
                // either return.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }
        return false;
    }



    public static void record(Context context, RecordAudioPermissionDetect.OnPermitRecordListener onPermitRecordListener) {
        // A null context does nothing, so the listener is never called.
        if (context != null) {
            if (recordAudioPermissionDetect != null) {
                // The running check is stopped before the listener is swapped, so the earlier
                // check and the new one do not run at once.
                recordAudioPermissionDetect.stopCheck();
                recordAudioPermissionDetect.setOnPermitRecordListener(onPermitRecordListener);
                recordAudioPermissionDetect.startCheckRecordPermission();
            } else {
                // Keeps the application context, so the static field does not hold an activity.
                recordAudioPermissionDetect = new RecordAudioPermissionDetect(context.getApplicationContext(), onPermitRecordListener);
                recordAudioPermissionDetect.startCheckRecordPermission();
            }
        }
    }


}
