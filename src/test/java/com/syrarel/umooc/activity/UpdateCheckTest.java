/*
 * Tests the update check that CoreService runs. serverVersion writes the backend's version record,
 * runService plays the queued update intent, and the tests then watch dialogs and toasts. A newer
 * server version brings up a NewVersionDialog whose package is refused. An equal version brings up
 * an up-to-date notice only for the check asked for in settings, and notices counts the distinct
 * showing dialogs that carry that message.
 */
package com.syrarel.umooc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mivatro.uilib.update.NewVersionDialog;
import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.util.FileUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateCheckTest extends AppTestCase {

    private static void serverVersion(int code, String name, String desc) {
        // Properties added to the backend's version record are what the next update check
        // receives.
        JsonObject v = backend.store().version();
        v.addProperty("versionCode", code);
        v.addProperty("versionName", name);
        v.addProperty("desc", desc);
    }

    @Test
    public void newerVersionIsOfferedAtStart() {
        serverVersion(2, "1.1", "修复了若干问题");
        login("student1", "123456");
        // Remembered so that assertNotSame proves the offer is a new dialog and not one already on
        // screen.
        Dialog before = ShadowDialog.getLatestDialog();
        SettingActivityTest.runService("com.syrarel.umooc.update");
        // The check finishes in the background, so the test waits for the dialog type instead of
        // asserting at once.
        waitFor("the new version dialog", () -> ShadowDialog.getLatestDialog() instanceof NewVersionDialog);
        NewVersionDialog offer = (NewVersionDialog) ShadowDialog.getLatestDialog();
        assertNotSame(before, offer);
        assertTrue(offer.isShowing());
        assertTrue(texts(offer.getWindow().getDecorView()).contains("修复了若干问题"));

        // The served package is not signed like this app: it is refused and removed.
        offer.findViewById(R.id.update_button).performClick();
        File apk = new File(FileUtil.getSdcard1DownloadPath(), "umooc_1.1.apk");
        Activity last = com.syrarel.umooc.LEIApplication.getInstance().getLastActivity();
        waitFor("the refusal", () -> last.getString(R.string.warning_update_fail).equals(
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // After the refusal the downloaded file is deleted and the stored version value reads -1.
        assertFalse(apk.exists());
        assertEquals(-1, com.syrarel.umooc.util.SharedPreferencesUtils.getApplicationIntValue(last, "version"));
    }

    @Test
    public void sameVersionIsReportedOnlyWhenAsked() {
        Activity settings = SettingActivityTest.openSettings("student1");
        // The start's silent check, then the one asked for in the settings.
        SettingActivityTest.runService("com.syrarel.umooc.update");
        // Clearing after the startup check makes the next runService run the check that
        // checkUpdate starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        ((SettingActivity) settings).checkUpdate(null);
        SettingActivityTest.runService("com.syrarel.umooc.update");
        String upToDate = settings.getString(R.string.warning_version_is_new);
        waitFor("the up-to-date notice", () -> notices(upToDate) == 1);
        // After one notice appears, the main looper is drained and the count is checked again, so
        // a late second notice would fail the test.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, notices(upToDate));
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof NewVersionDialog);
    }

    private static int notices(String text) {
        // A set, so each dialog counts once even if it is listed more than once. Only dialogs
        // still showing whose message equals the text are counted.
        java.util.Set<Dialog> shown = new java.util.HashSet<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(R.id.forward_name);
            if (d.isShowing() && t != null && t.getText().toString().equals(text)) shown.add(d);
        }
        return shown.size();
    }
}
