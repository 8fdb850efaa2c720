/*
 * Fetches string resources, using the application instance when no context is passed, and returns
 * "" for a null context.
 */
package com.syrarel.core.utils;

import android.content.Context;

import com.syrarel.umooc.LEIApplication;

public class ResourceUtils {


    public static String getString(int res) {
        return getString(LEIApplication.getInstance(), res);
    }

    public static String getString(Context context, int res) {
        if (context == null) return "";
        return context.getString(res);
    }

}
