/*
 * Drives a logged-in student's profile screen through its views and checks the effect in the
 * backend store. openOwnProfile logs in, opens the mine tab and clicks the personal-settings row.
 * Each test then clicks a field row and follows the edit screen it starts. When the edit screen
 * finishes, its result is handed back to the profile by hand. A contact's profile, opened from a
 * UserInfo click, must start nothing when its rows are clicked.
 */
package com.syrarel.umooc.message.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrarel.dongcai.R;
import com.syrarel.table.UserInfo;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.fragment.mine.MineFragmentTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonInfoActivityTest extends AppTestCase {

    private Activity openOwnProfile() {
        Activity main = login("student1", "123456");
        View mine = MineFragmentTest.openMineTab(main);
        // Clearing the queued starts makes follow pick up the profile screen rather than an
        // activity started earlier by login or the tab switch.
        shadowOf(main).clearNextStartedActivities();
        mine.findViewById(R.id.mine_person_set_rela).performClick();
        return follow(main);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void editedNameIsSavedAndShown() {
        Activity info = openOwnProfile();
        assertEquals("李明", text(info, R.id.tv_realname1));
        info.findViewById(R.id.linear_name).performClick();
        // The request is peeked, not taken, so follow can still use it; it is kept to route the
        // edit screen's result back to info.
        Intent request = shadowOf(info).peekNextStartedActivityForResult().intent;
        Activity set = follow(info);
        assertEquals("李明", text(set, R.id.editText));
        ((EditText) set.findViewById(R.id.editText)).setText("李小明");
        set.findViewById(R.id.tv_confirm).performClick();
        // The save reaches the store asynchronously, so the test polls user 1001's name instead of
        // asserting right after the click.
        waitFor("the saved name", () -> "李小明".equals(backend.store().user(1001).get("name").getAsString()));
        waitFor("the edit screen to close", set::isFinishing);
        // The unchanged student ID shows that only the name field was written.
        assertEquals("2024001", backend.store().user(1001).get("studentID").getAsString());
        // The edit screen's result is not delivered on its own, so its code and intent are passed
        // to info by hand; the profile then shows the new name.
        shadowOf(info).receiveResult(request, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        assertEquals("李小明", text(info, R.id.tv_realname1));
    }

    @Test
    public void invalidFieldsAreRefused() {
        Activity info = openOwnProfile();
        info.findViewById(R.id.linear_email).performClick();
        Activity set = follow(info);
        ((EditText) set.findViewById(R.id.editText)).setText("liming@");
        set.findViewById(R.id.tv_confirm).performClick();
        assertEquals(set.getString(R.string.toast_email_format_error), ShadowToast.getTextOfLatestToast());
        assertFalse(set.isFinishing());

        info.findViewById(R.id.linear_name).performClick();
        set = follow(info);
        ((EditText) set.findViewById(R.id.editText)).setText("李 明");
        set.findViewById(R.id.tv_confirm).performClick();
        assertEquals(set.getString(R.string.toast_name_empty), ShadowToast.getTextOfLatestToast());
        // The unchanged value closes the screen without a request.
        ((EditText) set.findViewById(R.id.editText)).setText(" 李明 ");
        set.findViewById(R.id.tv_confirm).performClick();
        assertTrue(set.isFinishing());
        assertNull(shadowOf(set).getResultIntent());
        // The rejected address earlier left the stored email as it was.
        assertEquals("liming@school.example", backend.store().user(1001).get("email").getAsString());
    }

    @Test
    public void contactProfileIsReadOnly() {
        Activity main = login("student1", "123456");
        // Only id, user name, name and role are set here; the screen loads the rest, such as the
        // student number, which is why the test waits for it.
        UserInfo contact = new UserInfo();
        contact.setUserID(1002);
        contact.setUserName("student2");
        contact.setName("张华");
        contact.setRole(UserInfo.ROLE_STU);
        contact.onClick(main);
        Activity info = follow(main);
        waitFor("the contact's details", () -> "2024002".equals(text(info, R.id.tv_stunum1)));
        assertEquals("张华", text(info, R.id.tv_realname1));
        assertEquals("student2", text(info, R.id.tv_name));
        // img1 is expected to be hidden on a contact's profile.
        assertEquals(View.GONE, info.findViewById(R.id.img1).getVisibility());
        shadowOf(info).clearNextStartedActivities();
        // Every editable row, the head row included, is clicked; none may start an activity.
        for (int id : new int[]{R.id.linear_name, R.id.linear_num, R.id.linear_email, R.id.linear_phone, R.id.linear_sex, R.id.head_linear}) {
            info.findViewById(id).performClick();
        }
        assertNull(shadowOf(info).getNextStartedActivity());
    }
}
