/*
 * Exercises the main screen after login: tabs, title buttons, broadcasts, the back key and logout.
 * Tab state is read from the fragment manager by tag, and started intents are taken from the
 * Robolectric shadows. Main-looper idling lets posted work finish before each assertion. Teacher
 * and student accounts take different branches for the right title button, and the teacher's red
 * dot depends on the pending class applications held in the backend store.
 */
package com.syrarel.umooc.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.syrarel.core.service.CoreService;
import com.syrarel.cordova.WebActivity;
import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.message.activity.SystemMessageActivity;
import com.syrarel.umooc.event.my.ClassManagerEvent;
import com.syrarel.umooc.model.Account;
import com.syrarel.umooc.util.WebURLConstans;
import com.syrarel.umooctea.activity.CreateClassActivity;
import com.zbar.CaptureActivity;

import org.afinal.simplecache.ACache;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    @Before
    public void loggedOut() {
        ManagerFactory.managerFactory().performLogout();
    }

    static String started(Activity a) {
        // This pops the next started intent and fails with the activity's class name when nothing
        // was started.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(a.getClass().getSimpleName() + " started nothing", next);
        return next.getComponent().getClassName();
    }

    static boolean shown(Activity main, String tag) {
        Fragment f = main.getFragmentManager().findFragmentByTag(tag);
        // A fragment counts as shown only when it is added and not hidden, so a tab whose fragment
        // stays added but hidden reads as not shown.
        return f != null && f.isAdded() && !f.isHidden();
    }

    static void tab(Activity main, int id) {
        main.findViewById(id).performClick();
        // Idling the main looper runs the posted fragment transactions before the caller checks
        // visibility.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static PopupWindow popup() {
        // The popup is looked up through the application's shadow, which records the latest popup
        // window shown.
        return shadowOf(LEIApplication.getInstance()).getLatestPopupWindow();
    }

    @Test
    public void teacherRightButtonCreatesClassStudentsGetPopup() {
        Activity teacher = login("teacher1", "123456");
        teacher.findViewById(R.id.title_right_image).performClick();
        // For a teacher the right button opens class creation directly, with no popup.
        assertEquals(CreateClassActivity.class.getName(), started(teacher));

        Activity student = login("student1", "123456");
        // The token is read first because both popup entries add it to the end of their web URL.
        String token = ManagerFactory.managerFactory().accountManager().getToken();
        student.findViewById(R.id.title_right_image).performClick();
        assertTrue(popup().isShowing());
        popup().getContentView().findViewById(R.id.myclass_rela).performClick();
        // Choosing an entry closes the popup.
        assertFalse(popup().isShowing());
        Intent join = shadowOf(student).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), join.getComponent().getClassName());
        assertEquals(WebURLConstans.JOIN_CLASS + token, join.getStringExtra("weburl"));
        // The popup is opened again because the previous choice closed it.
        student.findViewById(R.id.title_right_image).performClick();
        popup().getContentView().findViewById(R.id.creatclass_rela).performClick();
        assertEquals(WebURLConstans.ACTIVITY + token, shadowOf(student).getNextStartedActivity().getStringExtra("weburl"));
    }

    @Test
    public void tabsSwitchFragmentAndTitleButtons() {
        Activity main = login("student1", "123456");
        // The title bar comes from the uilib library's resources and not from the app's own R.
        View header = main.findViewById(com.mivatro.uilib.R.id.title);
        assertTrue(shown(main, MainActivity.COURSE_CLICK));
        tab(main, R.id.resource_rela);
        assertTrue(shown(main, MainActivity.RESOURCE_CLICK));
        assertFalse(shown(main, MainActivity.COURSE_CLICK));
        main.findViewById(R.id.title_middle).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        // On the resource tab the middle title area opens the search page at the activity's
        // stuSearchUrl.
        assertEquals(((MainActivity) main).stuSearchUrl, search.getStringExtra("weburl"));
        tab(main, R.id.activity_rela);
        assertTrue(shown(main, MainActivity.ACTIVTY_CLICK));
        // The activity tab hides the middle title image.
        assertEquals(View.GONE, main.findViewById(R.id.title_middle_image).getVisibility());
        tab(main, R.id.mine_rela);
        assertTrue(shown(main, MainActivity.MINE_CLICK));
        assertFalse(shown(main, MainActivity.ACTIVTY_CLICK));
        // The mine tab hides the whole title bar, and going back to the course tab shows it again.
        assertEquals(View.GONE, header.getVisibility());
        tab(main, R.id.course_rela);
        assertTrue(shown(main, MainActivity.COURSE_CLICK));
        assertFalse(shown(main, MainActivity.MINE_CLICK));
        assertEquals(View.VISIBLE, header.getVisibility());

        main.findViewById(R.id.title_left_image).performClick();
        Intent messages = shadowOf(main).getNextStartedActivity();
        assertEquals(SystemMessageActivity.class.getName(), messages.getComponent().getClassName());
        // The message screen is opened with the system-notice key in its fromKey extra.
        assertEquals("sys_notify_user", messages.getStringExtra("fromKey"));

        // The scanner asks for the camera first.
        main.findViewById(R.id.title_middle).performClick();
        // Camera permission has not been granted yet, so the first click sends a permission
        // request instead of starting the scanner.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        // The request code is read from the shadow so that the simulated grant matches the request
        // the activity made.
        int code = shadowOf(main).getLastRequestedPermission().requestCode;
        main.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(CaptureActivity.class.getName(), started(main));
    }

    @Test
    public void teachersPendingApplicationsLightMineDot() {
        Activity teacher = login("teacher1", "123456");
        View dot = teacher.findViewById(R.id.mine_red_point);
        // The backend data for teacher1 includes pending applications, so the dot turns visible
        // after login.
        waitFor("the mine dot", () -> dot.getVisibility() == View.VISIBLE);
        // Once the applications are answered, the next class-apply event clears the dot.
        for (JsonObject m : backend.store().members(301)) m.addProperty("status", 1);
        for (JsonObject m : backend.store().members(302)) m.addProperty("status", 1);
        ClassManagerEvent.getInstance().notifyClassApplyUpdate();
        waitFor("no mine dot", () -> dot.getVisibility() == View.GONE);
    }

    @Test
    public void broadcastsBackAndLogout() {
        Activity main = login("student1", "123456");
        main.sendBroadcast(new Intent(MainActivity.ACTION_HAVE_ACTIVITY_UNREAD).putExtra("haveActivityUnread", true));
        main.sendBroadcast(new Intent(MainActivity.ACTION_HAVE_SYSTEM_UNREAD));
        // The receivers run on the main looper, so it is idled before the two red dots are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.red_point).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.title_red_point).getVisibility());
        tab(main, R.id.mine_rela);
        // With select set to true, the course-changed broadcast switches from the mine tab back to
        // the course tab.
        main.sendBroadcast(new Intent(MainActivity.COURSE_CHANGED_ACTION).putExtra("select", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main, MainActivity.COURSE_CLICK));

        // Back on the main screen returns false and moves the task to the background instead of
        // finishing the activity.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());

        main.sendBroadcast(new Intent(MainActivity.ACTION_LOGOUT));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service;
        // Other services may have started earlier, so the loop drains the started services until
        // it reaches the logout prompt's action or runs out.
        do service = shadowOf(LEIApplication.getInstance()).getNextStartedService();
        while (service != null && !"com.syrarel.umooc.showLogOut".equals(service.getAction()));
        assertNotNull("the logout prompt", service);
        // Robolectric records started services without running them, so the service is built and
        // given the start command here.
        Robolectric.buildService(CoreService.class, service).create().startCommand(0, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.forward_cancel).performClick();
        Intent login = shadowOf(LEIApplication.getInstance()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(main.isFinishing());
        Account stored = (Account) ACache.get(ManagerFactory.managerFactory().getContext()).getAsObject("user");
        // Logout clears the cached token, or the whole cached account, but the account manager
        // still holds the last login name.
        assertTrue(stored == null || stored.getToken() == null || stored.getToken().isEmpty());
        assertEquals("student1", ManagerFactory.managerFactory().accountManager().getLoginName());
    }
}
