/*
 * Tests where the launch screen leads. With no account it goes to the login screen. With a stored
 * account it logs in again and opens the main screen. If the server rejects the stored password,
 * it goes to login. Each test starts logged out, and next waits until the splash has started
 * another screen, because that choice is made asynchronously.
 */
package com.syrarel.umooc.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.manager.ManagerFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTestCase {

    @Before
    public void loggedOut() {
        // Runs before each test, so only tests that call login have a stored account when the
        // splash starts.
        ManagerFactory.managerFactory().performLogout();
    }

    static Activity next(Activity from) {
        // peek leaves the intent queued so that follow can still take it.
        waitFor("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        return follow(from);
    }

    @Test
    public void launcherWithoutAccountShowsLoginScreen() {
        Activity splash = launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Activity login = next(splash);
        assertTrue(login instanceof LoginActivity);
        assertTrue(splash.isFinishing());
        assertEquals("用户名", ((EditText) login.findViewById(R.id.loginname)).getHint().toString());
        assertEquals("密码", ((EditText) login.findViewById(R.id.password)).getHint().toString());
        assertTrue(login.findViewById(R.id.login).isShown());
        assertTrue(login.findViewById(R.id.register_button).isShown());
        assertTrue(texts(login.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("登录", "注册", "忘记密码？")));
    }

    @Test
    public void storedAccountLogsInAgain() {
        // Logging in stores the account that the new splash then reuses.
        login("student1", "123456");
        Activity splash = launch(SplashActivity.class, new Intent());
        Activity main = next(splash);
        assertTrue(main instanceof MainActivity);
        assertEquals(1001, ManagerFactory.managerFactory().accountManager().getUserId());

        // A splash that is not the task root closes at once.
        ActivityController<SplashActivity> second = Robolectric.buildActivity(SplashActivity.class);
        // Set before create, because the assertion runs right after create with no further
        // lifecycle steps.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.create();
        assertTrue(second.get().isFinishing());
    }

    @Test
    public void failedReloginGoesToLogin() {
        login("student1", "123456");
        // Changing the backend's stored password after login makes the automatic login with the
        // saved credentials fail.
        backend.store().user(1001).addProperty("password", "0");
        Activity splash = launch(SplashActivity.class, new Intent());
        assertTrue(next(splash) instanceof LoginActivity);
    }
}
