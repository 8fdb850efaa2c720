// Stand-in for applib's DefaultHXSDKModel: the message notification, sound and vibrate switches, kept in SharedPreferences.
package com.applib.model;

import android.content.Context;
import android.content.SharedPreferences;

public class DefaultHXSDKModel {
    private final SharedPreferences prefs;

    private DefaultHXSDKModel(Context context) {
        prefs = context.getSharedPreferences("hx_sdk_settings", Context.MODE_PRIVATE);
    }

    public static DefaultHXSDKModel getSingle(Context context) {
        return new DefaultHXSDKModel(context);
    }

    public boolean getSettingMsgNotification() {
        return prefs.getBoolean("notification", true);
    }

    public void setSettingMsgNotification(boolean on) {
        prefs.edit().putBoolean("notification", on).apply();
    }

    public boolean getSettingMsgSound() {
        return prefs.getBoolean("sound", true);
    }

    public void setSettingMsgSound(boolean on) {
        prefs.edit().putBoolean("sound", on).apply();
    }

    public boolean getSettingMsgVibrate() {
        return prefs.getBoolean("vibrate", true);
    }

    public void setSettingMsgVibrate(boolean on) {
        prefs.edit().putBoolean("vibrate", on).apply();
    }
}
