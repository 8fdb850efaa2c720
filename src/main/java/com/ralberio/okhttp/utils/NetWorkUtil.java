/*
 * Answers connectivity questions through ConnectivityManager: whether any active network is
 * connected or connecting, or whether the Wi-Fi network specifically is.
 */
package com.ralberio.okhttp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * <h1>检测网络连接状态的</h1>
 */

public class NetWorkUtil {

    public static boolean isNetWorkConnected(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service is treated as no connection rather than as an error.
        if (cm == null) {
            return false;
        } else {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return (netInfo != null) && netInfo.isConnectedOrConnecting();
        }
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Looks up the Wi-Fi network by type, so it reports Wi-Fi even when another network is
            // the active one.
            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return (wifiNetworkInfo != null) && wifiNetworkInfo.isConnectedOrConnecting();
        } else {
            return false;
        }
    }
}
