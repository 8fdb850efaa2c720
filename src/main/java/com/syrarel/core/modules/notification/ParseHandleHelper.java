/*
 * Turns a JPush-delivered Intent into a BaseNotificationPayload by reading the JPush extra JSON
 * string and mapping it with Gson.
 */
package com.syrarel.core.modules.notification;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class ParseHandleHelper {

    public static final String COURSE_ANNOUNCEMENT_ACTION = "course.announcement";

    @Nullable
    public static BaseNotificationPayload extractPayload(@NonNull Intent intent) {
        BaseNotificationPayload payload = null;
        try {
            String payloadStr = intent.getExtras()
                    .getString(
                    JPushInterface.EXTRA_EXTRA);
            Gson gson = new GsonBuilder().create();
            // Malformed JSON throws JsonSyntaxException, which is swallowed so the method returns
            // null; a missing extra string also makes Gson return null.
            payload = gson.fromJson(payloadStr, BaseNotificationPayload.class);
        } catch (JsonSyntaxException e) {
        }

        return payload;
    }

}
