/*
 * Turns four custom broadcast actions into calls to hooks that subclasses can override; as
 * written, each hook only logs. onReceive keeps the context, reads the action and the "identify"
 * extra, then calls the hook whose action matches. The static factory methods build intents with
 * these same actions. The profile and group intents also carry the user or group id and a
 * conversation type.
 */
package com.mivatro.chatlib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.TIMConversationType;

public class ChatBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = ChatBroadcastReceiver.class.getSimpleName();

    public static final String ForceOffline = "com.syrarel.chatlib.broadcast.forceOffline";
    public static final String UserSigExpired = "com.syrarel.chatlib.broadcast.userSigExpired";
    public static final String PROFILE = "com.syrarel.chatlib.broadcast.profile";
    public static final String GROUPPROFILE = "com.syrarel.chatlib.broadcast.groupProfile";

    /**
     * Holds the context from the latest onReceive call, for subclasses to read through getContext;
     * it is null until the first broadcast arrives.
     */
    private Context mContext;

    public Context getContext() {
        return mContext;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        // A null intent leaves the action as an empty string, and a null action from getAction
        // fails every equals check, so neither case calls a hook.
        String action = "";
        if (intent != null) action = intent.getAction();
        // getStringExtra returns null when the extra is missing, so a hook may get null, and the
        // log line then prints "null".
        String identify = "";
        if (intent != null)
            identify = intent.getStringExtra("identify");

        if (PROFILE.equals(action)) {
            Log.e(TAG, "个人信息:" + identify);
            profile(identify);

        } else if (GROUPPROFILE.equals(action)) {
            Log.e(TAG, "群组信息:" + identify);
            groupProfile(identify);
        } else if (ForceOffline.equals(action)) {
            onForceOffline();
        } else if (UserSigExpired.equals(action)) {
            onUserSigExpired();
        }
    }

    /**
     * Hook for profile broadcasts, meant to be overridden; as written it only logs the id.
     */
    public void profile(String identify) {
        Log.e(TAG, "receive force profile message identify=" + identify);
    }

    public void groupProfile(String identify) {
        Log.e(TAG, "receive force groupProfile message identify=" + identify);
    }

    public void onForceOffline() {
        Log.e(TAG, "receive force offline message");
    }

    public void onUserSigExpired() {
        Log.e(TAG, "receive force onUserSigExpired message");
    }

    /**
     * 强制下线
     */
    public static Intent forceOfflineIntent() {
        return new Intent(ForceOffline);
    }

    /**
     * 用户票据过期
     */
    public static Intent userSigExpiredIntent() {
        return new Intent(UserSigExpired);
    }

    public static Intent groupIntent(String identify) {
        // onReceive never reads the "type" extra; only "identify" reaches groupProfile.
        return new Intent(GROUPPROFILE).putExtra("type", TIMConversationType.Group).putExtra("identify", identify);
    }

    public static Intent profileIntent(String identify) {
        return new Intent(PROFILE).putExtra("type", TIMConversationType.C2C).putExtra("identify", identify);
    }
}
