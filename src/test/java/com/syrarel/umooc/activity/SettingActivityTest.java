/*
 * Tests the settings screen reached from the mine tab: the Wi-Fi-only download toggle, the
 * notification switches and logout. openSettings either logs in first or starts from a given main
 * screen, opens the mine tab and follows the settings row. runService replays a recorded
 * CoreService start intent by building the service under Robolectric, since started services are
 * only recorded there, not run. Other test classes reuse both helpers. Persistence is checked by
 * launching a second copy of a screen and reading its controls.
 */
package com.syrarel.umooc.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.applib.model.DefaultHXSDKModel;
import com.syrarel.core.Session;
import com.syrarel.core.service.CoreService;
import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.course.CourseSteps;
import com.syrarel.umooc.fragment.mine.MineFragmentTest;
import com.syrarel.umooc.manager.ManagerFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AppTestCase {

    /** Logs in and opens the settings row of the mine tab. */
    public static Activity openSettings(String user) {
        return openSettings(login(user, "123456"));
    }

    /** Opens the settings row of the main screen's mine tab. */
    static Activity openSettings(Activity main) {
        View mine = MineFragmentTest.openMineTab(main);
        // Earlier starts are cleared so the next started activity is the one the settings row
        // starts, not one left from login or the tab switch.
        shadowOf(main).clearNextStartedActivities();
        mine.findViewById(R.id.mine_setting_rela).performClick();
        return follow(main);
    }

    /** Runs the CoreService command the app last started with this action, as the system would. */
    public static CoreService runService(String action) {
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService removes each intent it returns, so non-matching intents are
        // discarded along the way. Only the first match is run. If none matches, the queue ends
        // empty and the AssertionError below is thrown.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (action.equals(i.getAction())) {
                // create and then startCommand with flags 0 and start id 1 stand for a single
                // start request; get returns the running service instance.
                return Robolectric.buildService(CoreService.class, i).create().startCommand(0, 1).get();
            }
        }
        throw new AssertionError("no service started for " + action);
    }

    private static boolean wifiToggle(Activity settings) {
        return ((ToggleButton) settings.findViewById(R.id.toggle_download_wifi)).isChecked();
    }

    /** Switched off, the setting is kept, and a course then downloads on mobile data without asking. */
    @Test
    public void wifiOnlySettingIsKept() {
        // Mobile data must be active before login, so the Wi-Fi-only rule would apply to the
        // download below.
        CourseSteps.onMobile();
        Activity main = login("student1", "123456");
        Activity settings = openSettings(main);
        // The toggle starts checked.
        assertTrue(wifiToggle(settings));
        settings.findViewById(R.id.toggle_download_wifi).performClick();
        assertFalse(wifiToggle(settings));
        // A newly launched settings screen reads the stored value, so this proves the change was
        // saved and not only shown.
        assertFalse(wifiToggle(launch(SettingActivity.class, new Intent())));
        settings.findViewById(R.id.toggle_download_wifi).performClick();
        assertTrue(wifiToggle(launch(SettingActivity.class, new Intent())));
        // Trace: on, tapped off, tapped on, and this third tap leaves it off for the download
        // check.
        settings.findViewById(R.id.toggle_download_wifi).performClick();

        MainActivityTest.tab(main, R.id.course_rela);
        CourseSteps.courseRow(main, "大学英语入门").performClick();
        Activity course = follow(main);
        // No alert dialog asked about mobile data, and the lesson list loading below shows the
        // course opened anyway.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ListView lessons = course.findViewById(R.id.coursedetail_listview);
        waitFor("the lessons", () -> lessons.getAdapter() != null && lessons.getChildCount() > 0);
    }

    @Test
    public void notificationSettingsAreKept() {
        Activity settings = openSettings("student1");
        settings.findViewById(R.id.message_remind).performClick();
        Activity notify = follow(settings);
        // Each first tap below leaves the value false in this model, so the switches start on.
        DefaultHXSDKModel model = DefaultHXSDKModel.getSingle(notify);
        notify.findViewById(R.id.rl_switch_sound).performClick();
        notify.findViewById(R.id.rl_switch_vibrate).performClick();
        assertFalse(model.getSettingMsgSound());
        assertFalse(model.getSettingMsgVibrate());
        notify.findViewById(R.id.rl_switch_notification).performClick();
        assertFalse(model.getSettingMsgNotification());
        // With notifications off, the sound row is hidden.
        assertEquals(View.GONE, notify.findViewById(R.id.rl_switch_sound).getVisibility());

        // A fresh screen reads the stored values: the notification toggle is unchecked and the
        // vibrate row stays hidden.
        Activity again = launch(SettingNotifyActivity.class, new Intent());
        assertFalse(((ToggleButton) again.findViewById(R.id.notification_toggleButton)).isChecked());
        assertEquals(View.GONE, again.findViewById(R.id.rl_switch_vibrate).getVisibility());
        again.findViewById(R.id.rl_switch_notification).performClick();
        // Turning notifications back on shows the sub-rows again, while sound keeps the off value
        // set earlier.
        assertTrue(model.getSettingMsgNotification());
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_switch_vibrate).getVisibility());
        assertFalse(((ToggleButton) again.findViewById(R.id.sound_toggleButton)).isChecked());
    }

    @Test
    public void logoutReturnsToTheLoginScreen() {
        Activity settings = openSettings("student1");
        // Cleared so that runService below sees only services started by the quit flow.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        settings.findViewById(R.id.quit).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Cancel only closes the question.
        ask.findViewById(R.id.forward_cancel).performClick();
        assertFalse(ask.isShowing());
        settings.findViewById(R.id.quit).performClick();
        ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.forward_confirm).performClick();
        // Logout is carried out by CoreService, so it has to be run by hand before its effects can
        // be checked.
        runService("com.syrarel.umooc.logout");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // Logout clears the session account and the stored user id, but it keeps the login name
        // for the next login.
        assertNull(Session.session().getAccount());
        assertEquals(0, ManagerFactory.managerFactory().accountManager().getAccount().getUserID());
        assertEquals("student1", ManagerFactory.managerFactory().accountManager().getLoginName());
    }
}
