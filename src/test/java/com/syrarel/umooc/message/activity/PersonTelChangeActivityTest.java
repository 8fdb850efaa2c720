/*
 * Tests the phone-change flow, from requesting an SMS code to the new number showing on the
 * profile. openPhoneChange goes login, mine tab, profile, phone screen, change screen, and keeps
 * the profile in info for later. One test reads the code the backend stored for the new number,
 * first submits a code that cannot match, then the real one, and checks both the store and the
 * logged-in account. The other covers three refusals before any code is sent: a malformed number,
 * the current number and an occupied number.
 */
package com.syrarel.umooc.message.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.fragment.mine.MineFragmentTest;
import com.syrarel.umooc.manager.ManagerFactory;

import org.junit.Test;

import java.time.Duration;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PersonTelChangeActivityTest extends AppTestCase {

    /**
     * Kept so the phone test can hand the profile its new intent and read the phone field
     * afterwards.
     */
    private PersonInfoActivity info;

    private Activity openPhoneChange() {
        Activity main = login("student1", "123456");
        View mine = MineFragmentTest.openMineTab(main);
        shadowOf(main).clearNextStartedActivities();
        mine.findViewById(R.id.mine_person_set_rela).performClick();
        info = (PersonInfoActivity) follow(main);
        info.findViewById(R.id.linear_phone).performClick();
        PersonTelActivity tel = (PersonTelActivity) follow(info);
        assertEquals("13800000001", ((TextView) tel.findViewById(R.id.telText)).getText().toString());
        // changeTel is called directly with a null view, the way the button's click would call it,
        // to open the change screen.
        tel.changeTel(null);
        return follow(tel);
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String tel() {
        return backend.store().user(1001).get("telphone").getAsString();
    }

    @Test
    public void phoneIsBoundWithTheRightCodeOnly() {
        Activity change = openPhoneChange();
        type(change, R.id.phone_num, "13800000009");
        change.findViewById(R.id.check_num_btn).performClick();
        waitFor("the SMS code", () -> backend.store().smsCode("13800000009") != null);
        String code = backend.store().smsCode("13800000009");

        // Choosing the other of two fixed strings guarantees a wrong code: if the backend's code
        // is 000000 the test types 111111, otherwise 000000.
        type(change, R.id.check_num, code.equals("000000") ? "111111" : "000000");
        change.findViewById(R.id.changeTel).performClick();
        waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the stored phone is still the original one.
        assertEquals("13800000001", tel());

        type(change, R.id.check_num, code);
        change.findViewById(R.id.changeTel).performClick();
        waitFor("the bound phone", () -> "13800000009".equals(tel()));
        // The in-memory account held by the account manager must also carry the new number, not
        // just the backend.
        waitFor("the account's phone", () -> "13800000009".equals(
                ManagerFactory.managerFactory().accountManager().getAccount().getUser().getTelphone()));
        // Back on the profile (a single-task screen, so it gets the new intent), the new number shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent back = shadowOf(change).getNextStartedActivity();
        assertEquals(PersonInfoActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, launchMode(change, PersonInfoActivity.class));
        // onNewIntent is called by hand, as the system would for a single-task activity already
        // running.
        info.onNewIntent(back);
        assertEquals("13800000009", ((TextView) info.findViewById(R.id.tv_phonenum1)).getText().toString());
    }

    /**
     * Reads the launch mode from the manifest entry for type; a missing entry turns into an
     * assertion failure instead of a checked exception.
     */
    private static int launchMode(Activity a, Class<?> type) {
        try {
            return a.getPackageManager().getActivityInfo(new ComponentName(a, type), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void badSameOrTakenNumbersGetNoCode() {
        Activity change = openPhoneChange();
        // Seven digits fail the format check, and the toast appears at once without a backend
        // call.
        type(change, R.id.phone_num, "1380000");
        change.findViewById(R.id.check_num_btn).performClick();
        assertEquals(change.getString(R.string.toast_telphone_format_error), ShadowToast.getTextOfLatestToast());
        // The current number is refused on the spot as the same phone.
        type(change, R.id.phone_num, "13800000001");
        change.findViewById(R.id.check_num_btn).performClick();
        assertEquals(change.getString(R.string.toast_same_telphone), ShadowToast.getTextOfLatestToast());
        type(change, R.id.phone_num, "13900000001");
        change.findViewById(R.id.check_num_btn).performClick();
        // The occupied-number refusal comes back from the backend, so the test waits for it; no
        // SMS code may be stored for that number.
        waitFor("the refusal", () -> change.getString(R.string.toast_phone_number_has_been_occupied).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(backend.store().smsCode("13900000001"));
    }
}
