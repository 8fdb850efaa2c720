/*
 * Robolectric tests of two chat reactions. A forced IM offline raises a logout prompt: its confirm
 * button restores the IM session, and its cancel button signs out to the login screen. A group
 * chat's header button opens that class's details. Both tests log in to the app first, and the
 * offline test also needs an IM login so there is a session to be kicked from.
 */
package com.syrarel.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.syrarel.chat.view.ChatActivity;
import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.activity.LoginActivity;
import com.syrarel.umooc.message.activity.ClassDetailsActivity;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.syrarel.umooc.message.activity.MyMessageActivityTest.imLogin;
import static com.syrarel.umooc.message.activity.MyMessageActivityTest.runCoreService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatReceiverTest extends AppTestCase {

    /**
     * Fires the core-service action named by the showLogOut string; the tests then read whatever
     * dialog it left through ShadowDialog.
     */
    static void runLogoutPrompt() {
        runCoreService("com.syrarel.umooc.showLogOut");
    }

    @Test
    public void forcedOfflineShowsLogoutDialog() {
        login("student1", "123456");
        imLogin("student1");
        TIMManager.getInstance().forceOffline();
        // Idling the main looper runs any work forceOffline queued there before the prompt is
        // asked for.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runLogoutPrompt();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> t = texts(dialog.getWindow().getDecorView());
        assertTrue(t.toString(), t.contains("您的账号已在其他设备登录") && t.contains("重新登录") && t.contains("退出"));
        // Log in again: the IM session comes back.
        dialog.findViewById(R.id.forward_confirm).performClick();
        assertFalse(dialog.isShowing());
        // The IM login after confirm finishes later, so the test polls until the IM user is
        // student1 again.
        waitFor("the IM login", () -> "student1".equals(TIMManager.getInstance().getLoginUser()));
        // Quit: back to the login screen.
        TIMManager.getInstance().forceOffline();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runLogoutPrompt();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.forward_cancel).performClick();
        // Cancel must both start LoginActivity and end the IM session, which leaves getLoginUser
        // as an empty string.
        Intent next = shadowOf(LEIApplication.getInstance()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void groupTitleOpensClassDetails() {
        login("student1", "123456");
        // The group id goes in as the string peer 301 and is expected back as the int extra
        // classId.
        Activity chat = launch(ChatActivity.class, ChatActivity.chatIntent(LEIApplication.getInstance(), "301", "英语一班", TIMConversationType.Group));
        chat.findViewById(R.id.ib_rightview).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent details = shadowOf(LEIApplication.getInstance()).getNextStartedActivity();
        assertEquals(ClassDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(301, details.getIntExtra("classId", 0));
    }
}
