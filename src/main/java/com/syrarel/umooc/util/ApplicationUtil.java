/*
 * Static helpers for course page keys, reading streams, storage space and package info. All three
 * space methods go through getSpaceDirectory. That method returns the ".umoocstu" folder on
 * external storage and creates it on first use. When storage is not mounted it shows a toast on
 * the last activity and returns null. A null directory makes getFreeSpace return 0 and makes the
 * two check methods return false.
 */
package com.syrarel.umooc.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import com.syrarel.common.view.UToast;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.LEIApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class ApplicationUtil {

    public static String getPageErWeiMaKey(String courseId, String pageId) {
        // For example, courseId "12" and pageId "3" give "courseID:12;pageID:3".
        return String.format("courseID:%s;pageID:%s", courseId, pageId);
    }

    /**
     * Reads one byte at a time until read returns -1. Returns null when inStream is null or when
     * reading throws, because bt is set only after the loop ends. The method does not close
     * inStream.
     */
    public static byte[] getBytesFromInputStream(InputStream inStream) {
        byte[] bt = null;
        if (inStream != null) {
            ByteArrayOutputStream streamBuilder = null;
            try {
                streamBuilder = new ByteArrayOutputStream();
                int i = inStream.read();
                while (i != -1) {
                    streamBuilder.write(i);
                    i = inStream.read();
                }
                bt = streamBuilder.toByteArray();
                streamBuilder.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bt;
    }

    public static long getFreeSpace(Activity activity) {
        long freeSpaceMb = 0;
        String directory = getSpaceDirectory(activity);
        if (directory != null) {
            StatFs stat = new StatFs(directory);
            // The block count is multiplied as a long so that large volumes do not overflow int,
            // and the integer division gives whole MB. For example, 250,000 blocks of 4096 bytes
            // is 1,024,000,000 bytes, which gives 976 MB.
            freeSpaceMb = stat.getAvailableBlocks() * (long) stat.getBlockSize() / (1024 * 1024);
        }
        return freeSpaceMb;
    }

    public static boolean checkSpaceAvailability(Context context) {
        boolean availability = false;
        String directory = getSpaceDirectory(context);
        if (directory != null) {
            StatFs stat = new StatFs(directory);
            long size = stat.getAvailableBlocks() * (long) stat.getBlockSize() / (1024 * 1024);
            // At least 5 whole MB must be free. 4.9 MB truncates to 4 and fails the check.
            if (size >= 5) {
                availability = true;
            }
        }
        return availability;
    }

    /**
     * Works the same way as checkSpaceAvailability but needs 50 MB. Like it, it reaches the toast
     * in getSpaceDirectory when storage is not mounted.
     */
    public static boolean checkSpaceAvailabilityNoMsg(Context context) {
        boolean availability = false;
        String directory = getSpaceDirectory(context);
        if (directory != null) {
            StatFs stat = new StatFs(directory);
            long size = stat.getAvailableBlocks() * (long) stat.getBlockSize() / (1024 * 1024);
            if (size >= 50) {
                availability = true;
            }
        }
        return availability;
    }

    public static String getSpaceDirectory(Context context) {
        String absolutePath = null;
        // Only the MEDIA_MOUNTED state counts as usable; any other state goes to the toast branch.
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            absolutePath = Environment.getExternalStorageDirectory().toString()
                    + "/.umoocstu";
            File spaceDirectoryFile = new File(absolutePath);
            if (!spaceDirectoryFile.exists()) {
                // mkdir creates only the last part of the path. If it fails, the method returns
                // null so that callers report no space.
                boolean result = spaceDirectoryFile.mkdir();
                if (!result) {
                    absolutePath = null;
                }
            }
        } else {
            Activity lastActivity = LEIApplication.getInstance().getLastActivity();
            // The last activity tracked by LEIApplication serves as the toast's context.
            UToast.makeText(lastActivity, R.string.toast_please_check_if_the_SD_card_is_inserted, 1).show();
        }
        return absolutePath;
    }

    public static PackageInfo getPackageInfo() {
        PackageManager pm = LEIApplication.getInstance().getPackageManager();
        PackageInfo packInfo = null;
        try {
            // Flags 0 ask for the basic package info only. If the package name is not found, the
            // method returns null.
            packInfo = pm.getPackageInfo(LEIApplication.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo;
    }

}
