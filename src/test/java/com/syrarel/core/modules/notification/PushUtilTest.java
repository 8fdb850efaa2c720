/*
 * Checks that a one-to-one IM message becomes a system notification only while the app is in the
 * background, and that the notification leads into the chat. Messages are injected with
 * TIMManager.deliver. The first one, delivered while the app is in front, must leave the
 * notification list empty. The app is then moved to the background and a second message is
 * delivered. The notification's saved content intent is launched as ChatActivity, whose list must
 * hold both messages.
 */
package com.syrarel.core.modules.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;

import com.syrarel.chat.view.ChatActivity;
import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.LEIApplication;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static com.syrarel.umooc.message.activity.MyMessageActivityTest.clearIm;
import static com.syrarel.umooc.message.activity.MyMessageActivityTest.text;
import static com.syrarel.umooc.message.activity.MyMessageActivityTest.imLogin;
import static com.syrarel.umooc.message.activity.MyMessageActivityTest.toBackground;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushUtilTest extends AppTestCase {

    @Before
    public void clearConversations() {
        clearIm();
    }

    /** A chat message that comes while the app is in the background is announced; the notice opens the chat. */
    @Test
    public void backgroundMessageNotifiesAndOpensChat() {
        login("student1", "123456");
        imLogin("student1");
        NotificationManager nm = (NotificationManager) LEIApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        TIMManager.getInstance().deliver("student1", TIMConversationType.C2C, "student2", "student2", text("在前台收到"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A single idle is enough for this check, and no notification is expected for the message
        // received in the foreground.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        toBackground();
        // The device's notification sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LEIApplication.getInstance(), Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        // The media info, a 500 ms duration with no preparation delay, is registered before the
        // delivery. Robolectric's ShadowMediaPlayer needs info for any data source it is given.
        TIMManager.getInstance().deliver("student1", TIMConversationType.C2C, "student2", "student2", text("晚上上线吗"));
        // waitFor keeps idling the main looper for up to 30 s. The count must be exactly one,
        // because the foreground message added none.
        waitFor("the notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("晚上上线吗", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // getSavedIntent gives the intent wrapped by the PendingIntent, as a tap on the
        // notification would send it.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("student2", open.getStringExtra("identify"));
        // The intent is launched as ChatActivity, the same way as tapping the notification would.
        Activity chat = launch(ChatActivity.class, open);
        ListView list = chat.findViewById(R.id.chat_list);
        waitFor("the messages", () -> texts(list).contains("晚上上线吗"));
        // The earlier foreground message is in the same list, because both came from student2 in
        // one C2C conversation.
        assertTrue(texts(list).contains("在前台收到"));
    }
}
