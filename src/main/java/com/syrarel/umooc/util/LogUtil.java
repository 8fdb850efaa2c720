/*
 * Wraps Android logging so messages reach Log.d or Log.e only in debug builds. A null message is
 * printed as "null", and a null tag is replaced by the class's simple name; the one-argument forms
 * use a fixed tag.
 */
package com.syrarel.umooc.util;

import android.util.Log;

import com.syrarel.dongcai.BuildConfig;

import java.util.Map;

public class LogUtil {

    public static String TAG = LogUtil.class.getSimpleName();

    public static void debug(String msg) {
        debug("leiApp", msg);
    }

    public static void err(String msg) {
        err("leiApp", msg);
    }

    public static void debug(String tag, String msg) {
        if (msg == null) msg = "null";
        if (tag == null) tag = TAG;
        if (BuildConfig.DEBUG) Log.d(tag, msg);
    }

    public static void err(String tag, String msg) {
        if (msg == null) msg = "null";
        if (tag == null) tag = TAG;
        if (BuildConfig.DEBUG) Log.e(tag, msg);
    }

    public static void writeLog(Map<String, Object> data) {
        return;
    }
}
