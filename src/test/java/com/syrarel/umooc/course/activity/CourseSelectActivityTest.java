/*
 * Checks, as a teacher, that ticking one course on the course selection screen and confirming
 * closes that screen and stores course id 101 in shared preferences under selectedCourse2001. It
 * then checks that a refresh of the main course list shows the ticked course and drops the
 * unticked one.
 */
package com.syrarel.umooc.course.activity;

import android.app.Activity;
import android.app.Fragment;
import android.widget.ListView;

import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.fragment.course.CourseFragment;
import com.syrarel.umooc.util.SharedPreferencesUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CourseSelectActivityTest extends AppTestCase {

    @Test
    public void aTeacherStoresTheTickedCourses() {
        Activity main = login("teacher1", "123456");
        // Blanks any stored selection first, so the later assertion can only see the tick made
        // here.
        SharedPreferencesUtils.saveMsg(main, "selectedCourse2001", "");
        main.findViewById(R.id.select_course_rela).performClick();
        Activity select = follow(main);
        ListView list = select.findViewById(R.id.listView);
        // Waits for a course that stays unticked, so the row loop below runs over a list that is
        // already filled.
        waitFor("the courses", () -> texts(list).contains("英语听力（旧版）"));
        for (int k = 0; k < list.getChildCount(); k++)
            if (texts(list.getChildAt(k)).contains("大学英语入门")) list.performItemClick(list.getChildAt(k), k, k);
        select.findViewById(R.id.title_right_text).performClick();
        assertTrue(select.isFinishing());
        assertEquals("101", SharedPreferencesUtils.getMsg(main, "selectedCourse2001", null));

        ListView courses = main.findViewById(R.id.courses_list_view);
        for (Fragment f : main.getFragmentManager().getFragments())
            if (f instanceof CourseFragment) ((CourseFragment) f).onRefresh(); // pulled down
        // The unticked course must disappear, which shows that the list follows the saved
        // selection instead of showing every course.
        waitFor("the chosen course", () -> texts(courses).contains("大学英语入门") && !texts(courses).contains("英语听力（旧版）"));
    }
}
