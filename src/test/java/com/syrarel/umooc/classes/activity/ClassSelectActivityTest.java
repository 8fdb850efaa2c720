/*
 * Tests the class picker as a teacher. Opened without a course, it allows several classes to be
 * chosen, and tapping a row toggles its check icon. Opened with a course, one tap opens that
 * class's progress web page and closes the picker. icon reads the resource id the row's check
 * drawable was created from.
 */
package com.syrarel.umooc.classes.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.courseparse.StoreCourse;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClassSelectActivityTest extends AppTestCase {

    static int icon(ListView list, int row) {
        // Idling first lets the click's redraw run before the drawable is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.check_view)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void teacherPicksClasses() {
        login("teacher1", "123456");
        Activity select = launch(ClassSelectActivity.class, new Intent());
        ListView list = select.findViewById(R.id.listView);
        // More than two children means rows 1 and 2 exist to be clicked. Child index equals list
        // position here because nothing has scrolled.
        waitFor("the classes", () -> list.getChildCount() > 2);
        assertTrue(texts(list).containsAll(java.util.Arrays.asList("英语一班", "英语二班")));
        // Several classes can be chosen, and a second tap clears one.
        list.performItemClick(list.getChildAt(1), 1, 0);
        list.performItemClick(list.getChildAt(2), 2, 0);
        // Trace: rows 1 and 2 tapped once each are both checked, and the second tap on row 2
        // returns it to the normal icon.
        assertEquals(R.drawable.multiple_click, icon(list, 1));
        assertEquals(R.drawable.multiple_click, icon(list, 2));
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertEquals(R.drawable.multiple_normal, icon(list, 2));
    }

    @Test
    public void fromACourseOneClassOpensItsProgress() {
        login("teacher1", "123456");
        StoreCourse course = new StoreCourse();
        course.setId("101");
        // Passing a course switches the picker from multi-select to opening a single class.
        Activity select = launch(ClassSelectActivity.class, new Intent().putExtra("course", course));
        ListView list = select.findViewById(R.id.listView);
        waitFor("the classes", () -> texts(list).contains("英语一班"));
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent web = shadowOf(select).getNextStartedActivity();
        assertTrue(web.getStringExtra("weburl").endsWith("/static/view/pages/progress.html"));
        // The picker finishes after it starts the progress page.
        assertTrue(select.isFinishing());
    }
}
