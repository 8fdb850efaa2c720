/*
 * Walks a teacher through the class application screens and checks each decision both on screen
 * and in the backend's stored member records. The first test reaches the per-class list from the
 * class list, approves the single pending join request and expects the emptied list to show its
 * empty view. The second test opens the all-classes screen directly after logging in, refuses a
 * quit request and expects the student to stay in the class. Every backend effect is awaited with
 * waitFor on a condition rather than asserted at once.
 */
package com.syrarel.umooctea.myclass;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;

import org.junit.Test;

import static com.syrarel.umooc.classes.activity.ClassesActivityTest.openClasses;
import static com.syrarel.umooc.classes.activity.ClassesActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ClassApplyListActivityTest extends AppTestCase {

    /**
     * Scans the stored members of classID and returns the status of the record for userID. A user
     * with no record gives Integer.MIN_VALUE, which never equals a real status, so a wait for
     * status 1 keeps waiting instead of matching a removed record.
     */
    static int status(int classID, int userID) {
        for (com.google.gson.JsonObject m : backend.store().members(classID)) if (m.get("userID").getAsInt() == userID) return m.get("status").getAsInt();
        return Integer.MIN_VALUE;
    }

    @Test
    public void teacherApprovesAJoinApplication() {
        Activity classes = openClasses("teacher1");
        // The lambda treats a null row as "not loaded yet", so the click below runs only once the
        // class list has arrived.
        waitFor("the class list", () -> row(classes, "英语一班") != null);
        row(classes, "英语一班").findViewById(R.id.class_status_textview).performClick();
        Activity apply = follow(classes);
        assertTrue(apply instanceof ClassApplyListActivity);
        ListView list = apply.findViewById(R.id.apply_listview);
        waitFor("the applications", () -> list.getChildCount() == 1);
        assertTrue(texts(list.getChildAt(0)).contains("赵磊"));
        list.getChildAt(0).findViewById(R.id.item_ok_bt).performClick();
        waitFor("the approval", () -> status(301, 1003) == 1);
        // Approval alone is not enough: the list must also reload with no rows before the empty
        // view is checked.
        waitFor("the emptied list", () -> list.getChildCount() == 0);
        assertEquals(View.VISIBLE, apply.findViewById(R.id.apply_empty).getVisibility());
    }

    @Test
    public void allApplicationsRefuseAQuit() {
        login("teacher1", "123456");
        // An empty Intent is enough for this screen, so it is launched without going through the
        // class list.
        Activity all = launch(ClassAllApActivity.class, new Intent());
        waitFor("the applications", () -> texts(all.getWindow().getDecorView()).contains("张华"));
        // Applications from both classes appear together on this one screen.
        assertTrue(texts(all.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("英语一班", "赵磊", "英语二班")));
        // 张华 asks to quit 英语二班: refusing keeps the student in the class.
        View row = null;
        android.view.ViewGroup c = all.findViewById(R.id.apply_container);
        for (int i = 0; i < c.getChildCount(); i++) if (texts(c.getChildAt(i)).contains("张华")) row = c.getChildAt(i);
        row.findViewById(R.id.item_no_bt).performClick();
        // Status 1 again for the quitting member means the refusal kept them in the class.
        waitFor("the refusal", () -> status(302, 1002) == 1);
        waitFor("the reload", () -> !texts(all.getWindow().getDecorView()).contains("张华"));
    }
}
