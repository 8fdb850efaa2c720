/*
 * Shows a status-bar notification for incoming chat messages while the app is in the background.
 * The single instance is created when the class loads and registers itself on MessageEvent; each
 * update passes a TIMMessage to PushNotify. PushNotify filters the message, resolves the sender's
 * display name, sets a tap to open the chat, and applies vibration and sound according to the
 * user's settings. It posts under one fixed id, so a newer message replaces the older
 * notification, and reset removes it.
 */
package com.syrarel.core.modules.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.applib.model.DefaultHXSDKModel;
import com.mivatro.chatlib.business.InitBusiness;
import com.mivatro.chatlib.event.MessageEvent;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;
import com.syrarel.chat.model.message.CustomMessage;
import com.syrarel.chat.model.message.Message;
import com.syrarel.chat.model.message.MessageFactory;
import com.syrarel.chat.view.ChatActivity;
import com.syrarel.common.utils.Foreground;
import com.syrarel.dongcai.R;

import java.util.Observable;
import java.util.Observer;

public class PushUtil implements Observer {

    private static final String  TAG                = PushUtil.class.getSimpleName();
    private static int           pushNum            = 0;
    private final int            pushId             = 1;

    /**
     * Eager creation runs the constructor, and with it the observer registration, as soon as the
     * class is initialized.
     */
    private static PushUtil      instance           = new PushUtil();
    private DefaultHXSDKModel    defaultHXSDKModel;
    private Vibrator             vibrator;
    private AudioManager audioManager;
    Ringtone                     ringtone           = null;

    public static PushUtil getInstance() {
        return instance;
    }

    /**
     * Settings and system services are read from InitBusiness.mContext only if it is set at this
     * moment; otherwise the three fields stay null for the instance's life, and PushNotify skips
     * the settings, vibration and sound block but still posts.
     */
    private PushUtil() {
        MessageEvent.getInstance().addObserver(this);
        if (InitBusiness.mContext != null) {
            defaultHXSDKModel = DefaultHXSDKModel.getSingle(InitBusiness.mContext);
            audioManager = (AudioManager) InitBusiness.mContext.getSystemService(Context.AUDIO_SERVICE);
            vibrator = (Vibrator) InitBusiness.mContext.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    private void PushNotify(TIMMessage msg) {

        if (msg == null) {
            return;
        }

        if (Foreground.get().isForeground()) {
            return;
        }

        // Only group and one-to-one conversations qualify; messages sent by this user and custom
        // messages are dropped.
        if ((msg.getConversation().getType() != TIMConversationType.Group && msg.getConversation().getType() != TIMConversationType.C2C) || msg.isSelf() || MessageFactory.getMessage(msg) instanceof CustomMessage) {
            return;
        }
        Message message = MessageFactory.getMessage(msg);
        // A null from MessageFactory ends the call without a notification.
        if (message == null) {
            return;
        }
        String sender = message.getMessage().getConversation().getPeer();
        String contentStr = message.getSummary();
        Log.d(TAG, "recv msg " + contentStr);
        // 创建管理器
        NotificationManager notificationManager = (NotificationManager) InitBusiness.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // 新建状态栏通知
        NotificationCompat.Builder builder = new NotificationCompat.Builder(InitBusiness.mContext);
        // The name starts as the peer id; a user profile takes priority, then, for group
        // conversations, a profile summary; otherwise the raw id is shown.
        String senderName = sender;
        if (InitBusiness.contactProxy != null && InitBusiness.contactProxy.getUserProfileSummary(sender) != null) {
            senderName = InitBusiness.contactProxy.getUserProfileSummary(sender).getName();
        } else if (message.getMessage().getConversation().getType() == TIMConversationType.Group && InitBusiness.contactProxy != null && InitBusiness.contactProxy.getProfileSummary(sender) != null) {
            senderName = InitBusiness.contactProxy.getProfileSummary(sender).getName();
        }
        Intent notificationIntent = ChatActivity.chatIntent(InitBusiness.mContext, sender, senderName, message.getMessage().getConversation()
                .getType());
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so a tap
        // opens the chat of the latest message.
        PendingIntent pendingIntent = PendingIntent.getActivity(InitBusiness.mContext, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // 设置通知的事件消息
        builder.setContentTitle(senderName)// 设置通知栏标题
                .setContentText(contentStr).setContentIntent(pendingIntent) // 设置通知栏点击意图
                .setTicker(senderName + ":" + contentStr) // 通知首次出现在通知栏，带上升动画效果的
                .setWhen(System.currentTimeMillis())// 通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
                .setLights(Color.MAGENTA, 300, 300) // <可选> led灯和现实时长，不是所有机型都支持
                .setLargeIcon(BitmapFactory.decodeResource(InitBusiness.mContext.getResources(), R.drawable.icon_status)).setSmallIcon(R.drawable.icon_notify);

        // With notifications turned off in the settings, the method returns here, after the
        // builder is prepared but before anything is posted, vibrated or played.
        if (defaultHXSDKModel != null) {
            if (!defaultHXSDKModel.getSettingMsgNotification()) {
                return;
            } else {
                if (defaultHXSDKModel.getSettingMsgVibrate() && vibrator != null) {
                    long[] pattern = { 0, 180, 80, 120 }; // OFF/ON/OFF/ON...
                    // Repeat index -1 plays the 380 ms pattern once: 0 ms off, 180 ms on, 80 ms
                    // off, 120 ms on.
                    vibrator.vibrate(pattern, -1);
                }
                // Only silent mode suppresses the sound; both normal and vibrate ringer modes play
                // it.
                if (defaultHXSDKModel.getSettingMsgSound() && audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                    // The ringtone is cached across messages. If none can be obtained, no sound
                    // is played and the notification is still posted.
                    if (ringtone == null) {
                        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        ringtone = RingtoneManager.getRingtone(InitBusiness.mContext, notificationSound);
                    }

                    // A ringtone that is still playing is not restarted, so a burst of messages
                    // gives one sound.
                    if (ringtone != null && !ringtone.isPlaying()) {
                        String vendor = Build.MANUFACTURER;
                        ringtone.play();
                        // stop the ringtone after 3 seconds on Samsung devices
                        if (vendor != null && vendor.toLowerCase().contains("samsung")) {
                            // The stop runs on its own thread after a 3000 ms sleep, so this
                            // method returns at once; any exception there, including interruption,
                            // is ignored.
                            Thread ctlThread = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(3000);
                                        if (ringtone.isPlaying()) {
                                            ringtone.stop();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            };
                            ctlThread.start();
                        }
                    }
                }
            }
        }

        Notification notify = builder.build();
        // Auto-cancel removes the notification when the user taps it.
        notify.flags |= Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(pushId, notify);
    }

    /**
     * Sets the static counter back to zero for all callers.
     */
    public static void resetPushNum() {
        pushNum = 0;
    }

    /**
     * Cancels the notification posted under pushId; reads InitBusiness.mContext at call time, so
     * that context must be set.
     */
    public void reset() {
        NotificationManager notificationManager = (NotificationManager) InitBusiness.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(pushId);
    }

    /**
     * Reacts only to MessageEvent; its data must be a TIMMessage or the cast throws
     * ClassCastException, and a null message is ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof MessageEvent) {
            TIMMessage msg = (TIMMessage) data;
            if (msg != null) {
                PushNotify(msg);
            }
        }
    }
}
