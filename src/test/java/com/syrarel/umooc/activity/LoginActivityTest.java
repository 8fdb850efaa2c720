/*
 * Tests the login screen end to end against the fake backend. Each test starts logged out. submit
 * fills in both fields and presses login without waiting. The tests then read either the started
 * activity or the text of the latest message dialog through shownDialogText. They cover a
 * successful login and what it stores, the server's refusal reasons, the local empty-field check,
 * and the register and forgot-password web pages, whose result logs the user in.
 */
package com.syrarel.umooc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.syrarel.cordova.WebActivity;
import com.syrarel.dongcai.R;
import com.syrarel.table.UserInfo;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.model.Account;
import com.syrarel.umooc.util.WebURLConstans;

import org.afinal.simplecache.ACache;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestCase {

    @Before
    public void loggedOut() {
        ManagerFactory.managerFactory().performLogout();
    }

    /** The text of the message dialog shown last (null while none shows). */
    static String shownDialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog that has already been dismissed counts as no dialog, and its message is read
        // from the forward_name text view.
        TextView message = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.forward_name);
        return message == null ? null : message.getText().toString();
    }

    static Activity submit(String name, String password) {
        // Each call launches a fresh login screen, so earlier input or dialogs on another instance
        // do not carry over.
        Activity login = launch(LoginActivity.class, new Intent());
        ((TextView) login.findViewById(R.id.loginname)).setText(name);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    @Test
    public void studentLogsInAndSeesCourses() throws Exception {
        Activity main = login("student1", "123456");
        assertTrue(main instanceof MainActivity);
        waitFor("my courses", () -> texts(main.getWindow().getDecorView()).contains("大学英语入门"));
        assertTrue(texts(main.getWindow().getDecorView()).contains("课程"));
        // A successful login caches the Account under "user" in ACache, with user id 1001 and a
        // non-empty token.
        Account stored = (Account) ACache.get(ManagerFactory.managerFactory().getContext()).getAsObject("user");
        assertEquals(1001, stored.getUserID());
        assertTrue(stored.getToken().length() > 0);
        // The user row lives in a per-login database named after the login name plus "_db", keyed
        // by the user id.
        UserInfo row = DbUtils.create(ManagerFactory.managerFactory().getContext(), "student1_db").findById(UserInfo.class, 1001);
        assertNotNull("user row saved", row);
    }

    @Test
    public void wrongPasswordOrNameKeepsLoginWithReason() {
        Activity login = submit("student1", "654321");
        // The server's reason arrives asynchronously, so the test waits for a dialog before
        // reading its text.
        waitFor("the reason", () -> shownDialogText() != null);
        assertEquals("密码错误", shownDialogText());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        // The reset clears the first dialog so that the second wait cannot pick up the "密码错误"
        // message again.
        ShadowDialog.reset();
        Activity unknown = submit("nobody", "123456");
        waitFor("the reason", () -> shownDialogText() != null);
        assertEquals("用户不存在", shownDialogText());
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }

    @Test
    public void emptyFieldIsRefused() {
        Activity login = submit("student1", "");
        // No wait is needed here because the empty-field check happens locally before any request
        // is sent.
        assertEquals("请输入用户名和密码", shownDialogText());
        ShadowDialog.reset();
        submit("", "123456");
        assertEquals("请输入用户名和密码", shownDialogText());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordAndRegisterOpenWebPages() {
        Activity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.register_button).performClick();
        Intent register = shadowOf(login).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), register.getComponent().getClassName());
        // The register page URL is compared against a literal, while the forgot-password URL comes
        // from WebURLConstans.
        assertEquals("http://www.portal.example/web/role.jsp", register.getStringExtra("weburl"));
        login.findViewById(R.id.forget_password).performClick();
        Intent forgot = shadowOf(login).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), forgot.getComponent().getClassName());
        assertEquals(WebURLConstans.FORGETPWD, forgot.getStringExtra("weburl"));
        // The reset page hands back the account and the screen logs in with it.
        shadowOf(login).receiveResult(forgot, 10, new Intent().putExtra("loginname", "student2").putExtra("password", "123456"));
        // The wait accepts either outcome, so a refused login fails on the assertion below instead
        // of timing out.
        waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null || shownDialogText() != null);
        assertNull(shownDialogText());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The login name field is refilled with the name that the reset page returned.
        assertEquals("student2", ((TextView) login.findViewById(R.id.loginname)).getText().toString());
    }
}
