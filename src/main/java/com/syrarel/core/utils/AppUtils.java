/*
 * Reads device build details and this app's own package data through PackageManager. The version,
 * versionName and metadata getters all go through getPackage, catch NameNotFoundException and fall
 * back to 0, "", -1 or "" respectively. appDirectory picks a dot-prefixed hidden folder named
 * after the package on external storage. It falls back to the app cache directory when storage is
 * not mounted or the folder cannot be created.
 */
package com.syrarel.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class AppUtils {

    /**
     * These three values are read from Build once, when the class is first loaded, and are not
     * refreshed afterwards.
     */
    public static String phoneName = Build.MODEL;
    public static int phoneSDK = Build.VERSION.SDK_INT;
    public static String phoneVersion = Build.VERSION.RELEASE;

    /**
     * A flags value of 0 asks for the basic package info only, with no extra sections.
     */
    public static PackageInfo getPackage(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static int version(Context context) {
        int version = 0;
        try {
            version = getPackage(context).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }


    public static String versionName(Context context) {
        String version = "";
        try {
            version = getPackage(context).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Asks for GET_META_DATA so that metaData is filled in, then looks up the key there. It
     * returns null when the key is absent or the package lookup fails.
     */
    private static Object getMeta(Context context, String key) {
        Object temp = null;
        try {
            temp = context.getPackageManager()
                    .getApplicationInfo(getPackage(context).packageName, PackageManager.GET_META_DATA)
                    .metaData.get(key);
            // Logs every lookup at error level, including the ones that find nothing.
            Log.e("meta", key + ":" + temp);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return temp;
    }

    public static int getIntMeta(Context context, String key) {
        Object temp = getMeta(context, key);
        if (temp != null) {
            // The meta-data value must be stored as an integer; any other type makes this cast
            // throw ClassCastException.
            return (Integer) temp;
        }
        // -1 means the key was not found.
        return -1;
    }

    public static String getStringMeta(Context context, String key) {
        Object temp = getMeta(context, key);
        if (temp != null) {
            return (String) temp;
        }
        return "";
    }

    public static String appDirectory(Context context) throws PackageManager.NameNotFoundException {

        boolean storageMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        String baseAppPath = "";
        if (storageMounted) {
            // Builds the path as external root + "/." + package name, so the folder name starts
            // with a dot.
            baseAppPath = Environment.getExternalStorageDirectory().toString() + "/." + getPackage(context).packageName;
            File file = new File(baseAppPath);
            if (!file.exists()) {
                // mkdir creates only the last path segment, and the external root already exists.
                boolean created = file.mkdir();
                if (!created) {
                    Log.e("growth", "permission is invalid");
                    baseAppPath = context.getCacheDir().getAbsolutePath();
                }
            }
        } else {
            Log.e("growth", "SD is invalid");
            baseAppPath = context.getCacheDir().getAbsolutePath();
        }

        return baseAppPath;

    }
}
