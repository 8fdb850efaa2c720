/*
 * Checks the change-password screen reached from settings. A valid change stores the MD5 of the
 * new password on the backend and keeps the plain password in the local account. Each invalid
 * input shows its own warning, while both copies stay at "123456". fill types the old, new and
 * repeated passwords and presses confirm. openChangePwd logs in through
 * SettingActivityTest.openSettings and follows the settings entry.
 */
package com.syrarel.umooc.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.util.EncryptUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChangePwdActivityTest extends AppTestCase {

    /**
     * All three fields are set before the single click, so each check sees the whole form as
     * given.
     */
    private static void fill(Activity a, String old, String pw, String again) {
        ((TextView) a.findViewById(R.id.oldpass)).setText(old);
        ((TextView) a.findViewById(R.id.newpass)).setText(pw);
        ((TextView) a.findViewById(R.id.twopass)).setText(again);
        a.findViewById(R.id.confirm1).performClick();
    }

    /**
     * Reads the backend's stored password for user 1001, which the tests compare with
     * EncryptUtils.md5Encrypt of the plain text.
     */
    private static String storedPassword() {
        return backend.store().user(1001).get("password").getAsString();
    }

    private static Activity openChangePwd() {
        Activity settings = SettingActivityTest.openSettings("student1");
        settings.findViewById(R.id.pwd_change).performClick();
        return follow(settings);
    }

    @Test
    public void passwordIsChanged() throws Exception {
        Activity pwd = openChangePwd();
        fill(pwd, "123456", "abc654321", "abc654321");
        // The page finishes only after the change is done, and only then are the backend hash and
        // the local account checked.
        waitFor("the page to close", pwd::isFinishing);
        assertEquals(EncryptUtils.md5Encrypt("abc654321"), storedPassword());
        assertEquals("abc654321", ManagerFactory.managerFactory().accountManager().getAccount().getPassword());
        assertEquals(pwd.getString(R.string.hint_pwd_modify_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordRulesRefuseBadInput() throws Exception {
        Activity pwd = openChangePwd();
        // hint1 carries the new-password warnings, and hint2 becomes visible when the repeat
        // differs.
        TextView hint1 = pwd.findViewById(R.id.tishi1), hint2 = pwd.findViewById(R.id.tishi2);
        // An empty old password is refused with a toast read right after the click, without any
        // waiting.
        fill(pwd, "", "abcdef", "abcdef");
        assertEquals(pwd.getString(R.string.warning_old_pwd_null), ShadowToast.getTextOfLatestToast());
        // A wrong old password is also refused at once with a toast, before anything is stored.
        fill(pwd, "1234567", "abcdef", "abcdef");
        assertEquals(pwd.getString(R.string.warning_old_pwd_input_error), ShadowToast.getTextOfLatestToast());
        fill(pwd, "123456", "", "");
        assertEquals(View.VISIBLE, hint1.getVisibility());
        assertEquals(pwd.getString(R.string.warning_new_pwd_null), hint1.getText().toString());
        // Five characters get the length warning. The next fill shows that six characters pass,
        // because hint1 is then gone.
        fill(pwd, "123456", "abcde", "abcde");
        assertEquals(pwd.getString(R.string.warning_pwd_length), hint1.getText().toString());
        assertEquals(View.VISIBLE, hint1.getVisibility());
        // A repeat that differs from the new password hides hint1 and shows hint2 instead.
        fill(pwd, "123456", "abcdef", "abcdeg");
        assertEquals(View.GONE, hint1.getVisibility());
        assertEquals(View.VISIBLE, hint2.getVisibility());
        // More than 16 characters are cut to 16 as they are typed.
        ((TextView) pwd.findViewById(R.id.newpass)).setText("abcdefghijklmnopqr");
        // The 18 characters typed keep only their first 16.
        assertEquals("abcdefghijklmnop", ((TextView) pwd.findViewById(R.id.newpass)).getText().toString());
        assertEquals(pwd.getString(R.string.warning_pwd_length_out_16), ShadowToast.getTextOfLatestToast());
        // After every refused attempt the page stays open, and both the backend hash and the local
        // password are still those of "123456".
        assertFalse(pwd.isFinishing());
        assertEquals(EncryptUtils.md5Encrypt("123456"), storedPassword());
        assertTrue(ManagerFactory.managerFactory().accountManager().getAccount().getPassword().equals("123456"));
    }
}
