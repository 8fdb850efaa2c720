/*
 * Chat-side connectivity check that forwards straight to NetWorkUtil.isNetWorkConnected.
 */
package com.mivatro.chatlib.utils;

import android.content.Context;

import com.ralberio.okhttp.utils.NetWorkUtil;

public class NetworkUtil {

    public static boolean isConnected(Context context) {
        return NetWorkUtil.isNetWorkConnected(context);
    }
}
