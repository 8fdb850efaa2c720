/*
 * Sets up the IM SDK from start. It keeps the application context in mContext, which send and
 * TimeUtil later read. It sets the log level, registers MessageEvent as the message listener, and
 * installs a status listener that turns the two offline events into package-restricted broadcasts.
 * start must run before any status callback fires or TimeUtil formats a time.
 */
package com.mivatro.chatlib.business;

import android.content.Context;
import android.content.Intent;

import com.mivatro.chatlib.event.MessageEvent;
import com.mivatro.chatlib.receiver.ChatBroadcastReceiver;
import com.tencent.TIMLogLevel;
import com.tencent.TIMManager;
import com.tencent.TIMUserStatusListener;

/**
 * Starts the IM SDK once per process: new messages go to MessageEvent, and a forced offline or
 * an expired signature is broadcast to ChatBroadcastReceiver.
 */
public class InitBusiness {
    /**
     * Null until start runs; holds the application context, so the static field keeps no activity
     * alive.
     */
    public static Context mContext;
    public static ProfileInterface contactProxy;

    private InitBusiness() {
    }

    public static void start(Context context, int logLevel) {
        mContext = context.getApplicationContext();
        // logLevel is an index into TIMLogLevel.values(), so a value outside that range throws
        // ArrayIndexOutOfBoundsException.
        TIMManager.getInstance().setLogLevel(TIMLogLevel.values()[logLevel]);
        TIMManager.getInstance().addMessageListener(MessageEvent.getInstance());
        TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                send(ChatBroadcastReceiver.forceOfflineIntent());
            }

            @Override
            public void onUserSigExpired() {
                send(ChatBroadcastReceiver.userSigExpiredIntent());
            }
        });
    }

    private static void send(Intent intent) {
        // setPackage limits delivery to receivers inside this app's own package.
        mContext.sendBroadcast(intent.setPackage(mContext.getPackageName()));
    }
}
