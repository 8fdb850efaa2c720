/*
 * Checks how the push receiver handles custom messages and opened notifications for a logged-in
 * student. Messages are sent through push, and broadcasts lists the actions the application has
 * sent since its last clear, so a test can see which signals a notice raised. The first test
 * pushes notices of several types and operations and expects exactly two titles in the stored
 * system list. The second checks the opened action in the foreground, in the background and after
 * logout.
 */
package com.syrarel.umooc.receiver;

import android.app.Activity;
import android.content.Intent;

import com.syrarel.table.SysNotify;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.activity.SplashActivity;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.message.loader.SystemLoader;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

import static com.syrarel.umooc.message.activity.MyMessageActivityTest.toBackground;
import static com.syrarel.umooc.message.activity.SystemMessageActivityTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushNotificationReceiverTest extends AppTestCase {

    /**
     * Actions are listed in send order with duplicates kept, so SyncRecordReceiverTest can count
     * them.
     */
    static List<String> broadcasts() {
        List<String> out = new ArrayList<>();
        for (Intent i : shadowOf(LEIApplication.getInstance()).getBroadcastIntents()) out.add(i.getAction());
        return out;
    }

    /** For a student only course, graded-homework (with a page) and resource notices are stored; the others only signal. */
    @Test
    public void studentNoticesStoredByType() {
        Activity main = login("student1", "123456");
        // Clearing first keeps the broadcasts sent during login out of the checks.
        shadowOf(LEIApplication.getInstance()).clearBroadcastIntents();
        push("{\"type\":0,\"id\":101,\"title\":\"课程更新\",\"content\":\"大学英语入门有新内容\",\"time\":-1,\"operation\":0}");
        assertTrue(broadcasts().contains("course_changed_action"));
        push("{\"type\":2,\"id\":7,\"title\":\"新作业\",\"content\":\"请完成第一单元作业\",\"time\":-1,\"openUrl\":\"hw/7\",\"operation\":1}");
        assertTrue(broadcasts().contains("activity_changed"));
        // This graded notice has no openUrl and must not be stored; the next one, with a link,
        // must be.
        push("{\"type\":2,\"id\":7,\"title\":\"无链接\",\"content\":\"作业已批改\",\"time\":-1,\"operation\":3}");
        push("{\"type\":2,\"id\":7,\"title\":\"作业已批改\",\"content\":\"第一单元作业得分90\",\"time\":-1,\"openUrl\":\"hw/7\",\"operation\":3}");
        assertTrue(broadcasts().contains("system_unread"));
        // A type-4 notice without content is not stored either, so only the course notice and the
        // linked graded notice end up in the list.
        push("{\"type\":4,\"id\":8,\"title\":\"无内容\",\"time\":-1}");
        push("{\"type\":1,\"id\":301,\"title\":\"班级变更\",\"content\":\"英语一班信息更新\",\"time\":-1,\"operation\":1}");
        assertTrue(broadcasts().contains("class_changed_action"));
        Set<String> titles = new HashSet<>();
        for (SysNotify n : new SystemLoader(main).querySystemList(1)) titles.add(n.getTitle());
        // Comparing sets ignores order but still fails on any extra stored title.
        assertEquals(new HashSet<>(java.util.Arrays.asList("课程更新", "作业已批改")), titles);
        // Both stored notices are still unread.
        assertEquals(2, new SystemLoader(main).queryUnreadSystemList().size());
    }

    /** A tapped notification reopens the app only from the background; without a session nothing is handled. */
    @Test
    public void openedNotificationAndNoSession() {
        Activity main = login("student1", "123456");
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        LEIApplication.getInstance().sendBroadcast(opened);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // While the app is in the foreground, an opened notification starts nothing.
        assertNull(shadowOf(LEIApplication.getInstance()).getNextStartedActivity());
        toBackground();
        LEIApplication.getInstance().sendBroadcast(opened);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent splash = shadowOf(LEIApplication.getInstance()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The splash intent carries FLAG_ACTIVITY_CLEAR_TASK, so it restarts the task.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // After logout there is no session, and a pushed course notice must raise no
        // course_changed_action.
        ManagerFactory.managerFactory().performLogout();
        shadowOf(LEIApplication.getInstance()).clearBroadcastIntents();
        push("{\"type\":0,\"id\":101,\"title\":\"课程更新\",\"content\":\"大学英语入门有新内容\",\"time\":-1}");
        assertFalse(broadcasts().contains("course_changed_action"));
    }
}
