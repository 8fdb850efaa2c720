/*
 * Checks that a pushed resource notice reaches the system-message list and is handled when tapped.
 * push imitates the push service: it broadcasts the custom-message action with the JSON as extra,
 * then idles the main looper so the receiver has run before it returns. Other tests reuse push.
 * The test opens the message screen, finds the row, taps it, and checks the started web page, the
 * remembered resource id and the stored read state.
 */
package com.syrarel.umooc.message.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.syrarel.cordova.WebActivity;
import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.message.loader.SystemLoader;
import com.syrarel.umooc.util.SharedPreferencesUtils;
import com.syrarel.umooc.util.WebURLConstans;

import org.junit.Test;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SystemMessageActivityTest extends AppTestCase {

    /** Sends a JPush custom message, as the push service does, and lets the receiver handle it. */
    public static void push(String json) {
        LEIApplication.getInstance().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_EXTRA, json));
        // Without this idle the broadcast would still be queued, and checks after push would see
        // nothing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void noticeReceivedListedAndOpened() {
        Activity main = login("student1", "123456");
        push("{\"type\":4,\"id\":55,\"title\":\"新资源\",\"content\":\"老师上传了听力材料\",\"time\":-1,"
                + "\"openUrl\":\"static/view/pagestu/resource.html\",\"operation\":0}");
        main.findViewById(R.id.title_left_image).performClick();
        Activity sys = follow(main);
        ListView list = sys.findViewById(R.id.lv_sys_messagelist);
        waitFor("the notice", () -> texts(list).contains("老师上传了听力材料"));
        assertTrue(texts(list).contains("新资源"));
        // The row is found by its title among the visible children, since its position is not
        // fixed.
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains("新资源")) row = list.getChildAt(i);
        // msg_state is visible while the notice is unread.
        assertEquals(View.VISIBLE, row.findViewById(R.id.msg_state).getVisibility());
        list.performItemClick(row, list.getPositionForView(row), 0);
        // A resource notice opens its page and remembers which resource.
        Intent web = shadowOf(sys).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The pushed openUrl is appended to the backend host to form the page address.
        assertEquals(WebURLConstans.BACKEND_SERVICE_HOST + "static/view/pagestu/resource.html", web.getStringExtra("weburl"));
        // 55 is the id from the pushed JSON.
        assertTrue(SharedPreferencesUtils.getMsg(sys, "goToResourceDet", "").contains("55"));
        // It is stored as read.
        assertTrue(new SystemLoader(sys).queryUnreadSystemList().isEmpty());
        // After the tap no notice is unread, and one notice is stored in total.
        assertEquals(1, new SystemLoader(sys).querySystemList(1).size());
    }
}
