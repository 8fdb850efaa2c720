/*
 * Listens for connectivity-change broadcasts and notifies the shared network event on each one.
 * When the reported network is connected, it broadcasts the study-record sync action. Connections
 * of a type other than mobile, Wi-Fi, Bluetooth, WiMAX or Ethernet are only logged.
 */
package com.syrarel.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syrarel.core.event.NetworkEvent;
import com.syrarel.umooc.util.LogUtil;

public class NetConnInfoReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.err("networking..................");
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            NetworkInfo networkInfo = intent
                    .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // Fires before the connected check, so listeners hear of disconnects as well as
            // connects.
            NetworkEvent.networkEvent().onChange();
            networkInfo.getTypeName();
            networkInfo.getExtraInfo();
            if (networkInfo.isConnected()) {
                // Sent on every connected change, whatever the network type, so the sync runs
                // again each time connectivity returns.
                context.sendBroadcast(new Intent("sync_studyrecord_action"));
                if (networkInfo.getType() != ConnectivityManager.TYPE_MOBILE
                        && networkInfo.getType() != ConnectivityManager.TYPE_WIFI
                        && networkInfo.getType() != ConnectivityManager.TYPE_BLUETOOTH
                        && networkInfo.getType() != ConnectivityManager.TYPE_WIMAX
                        && networkInfo.getType() != ConnectivityManager.TYPE_ETHERNET) {
                    LogUtil.err("其他连接...");
                }
            }
        }
    }

}
