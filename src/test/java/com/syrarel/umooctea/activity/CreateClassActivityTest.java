/*
 * Drives class creation from a teacher's class list. openCreate opens the list for teacher1 and
 * clicks the title's right text. created scans class ids 9000 to 9999 in the store for a given
 * name and returns null when none matches. The tests cover a certified teacher who picks a course
 * and gets a dialog with the class code, refusals for a blank name and a missing course, and an
 * uncertified teacher who creates a class with no course.
 */
package com.syrarel.umooctea.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooctea.myclass.ClassCourseListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.syrarel.umooc.classes.activity.ClassesActivityTest.openClasses;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreateClassActivityTest extends AppTestCase {

    static JsonObject created(String name) {
        // Only ids 9000 to 9999 are searched, so a class stored outside that range is not found.
        for (int id = 9000; id < 10000; id++) {
            JsonObject c = backend.store().clazz(id);
            if (c != null && name.equals(c.get("name").getAsString())) return c;
        }
        return null;
    }

    static Activity openCreate() {
        Activity classes = openClasses("teacher1");
        classes.findViewById(R.id.title_right_text).performClick();
        Activity create = follow(classes);
        assertTrue(create instanceof CreateClassActivity);
        return create;
    }

    @Test
    public void teacherCreatesAClassWithACourse() {
        Activity create = openCreate();
        ((EditText) create.findViewById(R.id.class_name)).setText("英语三班");
        ((CheckBox) create.findViewById(R.id.join_class_flag)).setChecked(true);
        create.findViewById(R.id.course_choose).performClick();
        // The pick intent is peeked so follow can still take it and the chosen course can be
        // routed back.
        Intent pick = shadowOf(create).peekNextStartedActivity();
        Activity courses = follow(create);
        assertTrue(courses instanceof ClassCourseListActivity);
        ListView list = courses.findViewById(R.id.class_courselistview);
        waitFor("the courses", () -> list.getChildCount() > 0);
        // The first listed course is chosen; the test expects it to be course 101.
        list.performItemClick(list.getChildAt(0), 0, 0);
        courses.findViewById(R.id.tv_confirm).performClick();
        assertTrue(courses.isFinishing());
        // The course list's result is delivered to create by hand.
        shadowOf(create).receiveResult(pick, shadowOf(courses).getResultCode(), shadowOf(courses).getResultIntent());
        waitFor("the chosen course", () -> texts(create.getWindow().getDecorView()).contains("大学英语入门"));

        create.findViewById(R.id.create_class).performClick();
        // The dialog is recognised by its forward_name view, which tells it apart from any other
        // dialog shown before it.
        waitFor("the result dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.forward_name) != null);
        JsonObject c = created("英语三班");
        assertEquals(1, c.get("joinClassApproval").getAsInt());
        assertEquals(101, c.getAsJsonArray("courses").get(0).getAsInt());
        Dialog result = ShadowDialog.getLatestDialog();
        // The dialog text must include the code the backend gave the new class.
        assertTrue(((TextView) result.findViewById(R.id.forward_name)).getText().toString().contains(c.get("code").getAsString()));
        result.findViewById(R.id.forward_cancel).performClick();
        // Cancelling the dialog also closes the creation screen.
        assertTrue(create.isFinishing());
    }

    @Test
    public void emptyNameAndMissingCourseAreRefused() {
        Activity create = openCreate();
        ((EditText) create.findViewById(R.id.class_name)).setText("   ");
        create.findViewById(R.id.create_class).performClick();
        assertEquals(create.getString(R.string.hint_input_class_name), ShadowToast.getTextOfLatestToast());
        // A certified account must also choose a course.
        ((EditText) create.findViewById(R.id.class_name)).setText("英语三班");
        create.findViewById(R.id.create_class).performClick();
        assertEquals(create.getString(R.string.toast_please_choose_class_course), ShadowToast.getTextOfLatestToast());
        // Idling lets any pending request run before the store is checked for the class.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(created("英语三班"));
    }

    @Test
    public void uncertifiedTeacherCreatesWithoutCourse() {
        // Marking teacher1 uncertified in the store before the screen opens removes the course
        // requirement.
        backend.store().userByName("teacher1").addProperty("certified", false);
        Activity create = openCreate();
        ((EditText) create.findViewById(R.id.class_name)).setText("英语四班");
        create.findViewById(R.id.create_class).performClick();
        waitFor("the new class", () -> created("英语四班") != null);
        assertEquals(0, created("英语四班").getAsJsonArray("courses").size());
    }
}
