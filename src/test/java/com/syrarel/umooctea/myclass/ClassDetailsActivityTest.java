/*
 * Covers the class details screen a teacher reaches from the member list of 英语一班 (class 301 in the
 * backend store). The tests rename the class through ModifyInfoActivity, delete it, reject a name
 * that breaks the naming rules, and check which rows only a certified teacher may use. openDetails
 * is the shared entry point for every test. Each test checks the screen and then the stored data
 * in the backend. ModifyInfoActivity's result is handed back by hand with Robolectric's
 * receiveResult, pairing the request Intent with the child's result code and data.
 */
package com.syrarel.umooctea.myclass;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static com.syrarel.umooc.classes.activity.ClassesActivityTest.openClass;
import static com.syrarel.umooc.classes.activity.ClassesActivityTest.openClasses;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClassDetailsActivityTest extends AppTestCase {

    /**
     * Opens the class list as teacher1, then the class, then taps the title's right text. The type
     * assertion makes a wrong navigation fail here rather than in a later lookup.
     */
    static Activity openDetails() {
        Activity members = openClass(openClasses("teacher1"), "英语一班");
        members.findViewById(R.id.title_right_text).performClick();
        Activity details = follow(members);
        assertTrue(details instanceof ClassDetailsActivity);
        return details;
    }

    @Test
    public void teacherRenamesAndDeletesAClass() {
        Activity details = openDetails();
        TextView name = details.findViewById(R.id.detail_classname);
        assertEquals("英语一班", name.getText().toString());
        details.findViewById(R.id.detail_classname_rel).performClick();
        // peek leaves the Intent queued, so follow can still open it, and the same Intent is
        // needed later to match the result to its request.
        Intent edit = shadowOf(details).peekNextStartedActivity();
        Activity modify = follow(details);
        assertTrue(modify instanceof ModifyInfoActivity);
        ((EditText) modify.findViewById(R.id.classinfo)).setText("English-1");
        modify.findViewById(R.id.tv_confirm).performClick();
        // The edit screen finishes only after the rename is accepted, so the store is read once it
        // is finishing.
        waitFor("the rename", modify::isFinishing);
        assertEquals("English-1", backend.store().clazz(301).get("name").getAsString());
        shadowOf(details).receiveResult(edit, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        // The name label changes only after the result is delivered, which shows the screen
        // updates from the result rather than reloading.
        assertEquals("English-1", name.getText().toString());

        details.findViewById(R.id.detail_classdelete).performClick();
        // Deleting asks for confirmation first; the latest shown dialog is the confirm dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitFor("the deletion", details::isFinishing);
        assertNull(backend.store().clazz(301));
        assertTrue(backend.store().members(301).isEmpty());
        // RESULT_OK lets the screen that opened the details know the class is gone.
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
    }

    @Test
    public void nameOutsideTheRulesIsNotSent() {
        Activity details = openDetails();
        details.findViewById(R.id.detail_classname_rel).performClick();
        Activity modify = follow(details);
        ((EditText) modify.findViewById(R.id.classinfo)).setText("A");
        // The warning appears as soon as the text is set, before confirm is tapped.
        assertEquals(View.VISIBLE, modify.findViewById(R.id.warning_text).getVisibility());
        modify.findViewById(R.id.tv_confirm).performClick();
        assertTrue(!modify.isFinishing());
        assertEquals("英语一班", backend.store().clazz(301).get("name").getAsString());
    }

    @Test
    public void onlyCertifiedTeachersEditCodeYearAndCourses() {
        Activity certified = openDetails();
        assertEquals(View.VISIBLE, certified.findViewById(R.id.detail_course_rel).getVisibility());
        certified.findViewById(R.id.detail_classcode_rel).performClick();
        // get (unlike peek) consumes the Intent; matching by suffix ignores the package.
        assertTrue(shadowOf(certified).getNextStartedActivity().getComponent().getClassName().endsWith("ModifyInfoActivity"));

        // Only screens opened after this change see it, so a fresh details screen is opened below.
        backend.store().userByName("teacher1").addProperty("certified", false);
        Activity plain = openDetails();
        assertEquals(View.GONE, plain.findViewById(R.id.detail_course_rel).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.show_right_answer_rela).getVisibility());
        // INVISIBLE rather than GONE: the arrow keeps its space in the row.
        assertEquals(View.INVISIBLE, plain.findViewById(R.id.classcode_img).getVisibility());
        plain.findViewById(R.id.detail_classcode_rel).performClick();
        plain.findViewById(R.id.detail_year_rel).performClick();
        // Neither the code row nor the year row started any screen for the uncertified teacher.
        assertNull(shadowOf(plain).getNextStartedActivity());
        // The join approval toggle stays open to every teacher.
        plain.findViewById(R.id.detail_join).performClick();
        // The toggle is expected to turn join approval off, stored as 0.
        waitFor("the setting", () -> backend.store().clazz(301).get("joinClassApproval").getAsInt() == 0);
    }
}
