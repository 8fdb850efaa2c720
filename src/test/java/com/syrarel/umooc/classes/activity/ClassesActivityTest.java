/*
 * Tests the "my classes" screen for a student, a student with a pending application, and a
 * teacher. openClasses reaches the screen through the mine tab. row by index counts only
 * ClassListItemView children, skipping any other views, and row by name scans those indexes until
 * one reports the name. openClass waits for the named row, clicks it at its adapter position and
 * follows to the screen it starts.
 */
package com.syrarel.umooc.classes.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.classes.view.ClassListItemView;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClassesActivityTest extends AppTestCase {

    /** Logs in and opens "my classes" from the mine tab. */
    public static Activity openClasses(String user) {
        Activity main = login(user, "123456");
        main.findViewById(R.id.mine_rela).performClick();
        waitFor("the mine tab", () -> main.findViewById(R.id.my_class_rela) != null);
        main.findViewById(R.id.my_class_rela).performClick();
        return follow(main);
    }

    public static ClassListItemView row(Activity classes, String name) {
        // Scans indexes 0, 1, 2 and so on until row returns null. Returns null if no row carries
        // the name.
        for (int i = 0; row(classes, i) != null; i++) if (name.equals(row(classes, i).mClasses.getClassName())) return row(classes, i);
        return null;
    }

    public static ClassListItemView row(Activity classes, int index) {
        ListView list = classes.findViewById(R.id.classes_listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            // index is decremented only on item views, so index 0 is the first class row even when
            // other views come before it.
            if (list.getChildAt(i) instanceof ClassListItemView && index-- == 0) return (ClassListItemView) list.getChildAt(i);
        }
        return null;
    }

    /** Opens the class in the given row of "my classes" and returns the screen it starts. */
    public static Activity openClass(Activity classes, String name) {
        waitFor("the class list", () -> row(classes, name) != null);
        ListView list = classes.findViewById(R.id.classes_listview);
        ClassListItemView item = row(classes, name);
        // getPositionForView gives the adapter position of the clicked row, which may differ from
        // its child index.
        list.performItemClick(item, list.getPositionForView(item), 0);
        return follow(classes);
    }

    @Test
    public void listsMyClasses() {
        Activity classes = openClasses("student1");
        waitFor("the class list", () -> row(classes, 0) != null);
        assertTrue(texts(row(classes, 0)).containsAll(java.util.Arrays.asList("英语一班", "EN0301", "2", "2024")));
        // Only one row is shown, so the archived class is left out.
        assertNull("the archived class is not listed", row(classes, 1));
        // The title button opens the join page with the account's token.
        classes.findViewById(R.id.title_right_text).performClick();
        Intent web = shadowOf(classes).getNextStartedActivity();
        assertTrue(web.getStringExtra("weburl").contains("joinClass.jsp"));
    }

    @Test
    public void pendingApplicationIsNotListed() {
        Activity classes = openClasses("student3");
        // The empty-state message is the signal that loading finished with no classes.
        waitFor("the empty state", () -> texts(classes.getWindow().getDecorView()).contains(classes.getString(R.string.remind_no_joinclass)));
        assertNull(row(classes, 0));
        assertFalse(texts(classes.getWindow().getDecorView()).contains("英语一班"));
    }

    @Test
    public void teacherSeesApplyBadge() {
        Activity classes = openClasses("teacher1");
        waitFor("the class list", () -> row(classes, "英语一班") != null);
        // The badge text is the pending count, 1 here, followed by the apply label.
        assertTrue(texts(row(classes, "英语一班")).contains("1" + classes.getString(R.string.class_apply)));
    }
}
