/*
 * Drives a course page's menu from start to finish. openMenu taps the title bar's right image and
 * follows to the menu screen. menu also checks that the glossary entry is hidden, taps the given
 * item, asserts the menu is finishing, and follows to the chosen screen. The glossary test cannot
 * use menu, because its course shows that entry, so it opens the menu by hand once for each
 * destination.
 */
package com.syrarel.umooc.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.course.CourseSteps;
import com.syrarel.umooc.course.activity.CourseDetailActivity;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.manager.ManagerFactory;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyStoreCourseMenuItemActivityTest extends AppTestCase {

    /** The course page's menu. */
    static Activity openMenu(Activity course) {
        course.findViewById(R.id.title_right_image).performClick();
        return follow(course);
    }

    /** From the course page, its menu item: the menu closes and the chosen screen opens. */
    static Activity menu(Activity course, int item) {
        Activity menu = openMenu(course);
        assertEquals(View.GONE, menu.findViewById(R.id.menu_glosarry).getVisibility()); // hidden for course type 4
        menu.findViewById(item).performClick();
        // Checked before following, so a menu that stays open fails here rather than somewhere in
        // the destination's assertions.
        assertTrue(menu.isFinishing());
        return follow(menu);
    }

    @Test
    public void courseInformation() {
        Activity detail = menu(CourseSteps.openCourse("student1", "大学英语入门"), R.id.menu_detail);
        assertTrue(detail instanceof CourseDetailActivity);
        List<String> t = texts(detail.getWindow().getDecorView());
        // The description is matched as a substring of the joined text list, so it still passes if
        // it shares a text view with other text.
        assertTrue(t.toString(), t.contains("大学英语入门") && t.contains("王老师") && t.contains("示范学校") && t.toString().contains("面向初学者的英语课程。"));
    }

    @Test
    public void score() {
        Activity score = menu(CourseSteps.openCourse("student1", "大学英语入门"), R.id.menu_score);
        assertTrue(score instanceof ScoreActivity);
        List<String> t = texts(score.getWindow().getDecorView());
        // A freshly opened course shows a score of zero. It is matched as a substring because the
        // score line may carry more text in the same view.
        assertTrue(t.toString(), t.contains("大学英语入门") && t.toString().contains("得分：0 分"));
    }

    @Test
    public void servedGlossaryAndNoNotes() {
        // A courseware-package course (type 1) fetches its glossary when opened; its menu offers it.
        Activity course = CourseSteps.openCourse("student1", "英语阅读");
        StoreCourse c = ManagerFactory.managerFactory().courseManager().getStoreCourse("103");
        // The glossary arrives in the background after the course opens, and the list is null
        // until then. That is why null is tested before size, and why the wait must finish before
        // the menu's visibility is checked.
        waitFor("the glossary", () -> c.getCourse().getGlossaries() != null && c.getCourse().getGlossaries().size() == 2);
        Activity menu = openMenu(course);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_glosarry).getVisibility());
        menu.findViewById(R.id.menu_glosarry).performClick();
        Activity glossary = follow(menu);
        assertTrue(glossary instanceof GlosarryActivity);
        ListView terms = glossary.findViewById(R.id.listView1);
        // Robolectric does not build ListView rows without layout, so populateItems creates them
        // and lets texts see the terms.
        shadowOf(terms).populateItems();
        List<String> t = texts(glossary.getWindow().getDecorView());
        // The empty-state text must also be absent, so both terms are shown as real rows.
        assertTrue(t.toString(), t.contains("read") && t.contains("story") && !t.contains("还没有词汇"));
        // A new menu is opened from the course page for the second destination.
        menu = openMenu(course);
        menu.findViewById(R.id.menu_note).performClick();
        Activity notes = follow(menu);
        assertTrue(notes instanceof NoteActivity);
        // With no notes, the note list is GONE, which is how the empty notes screen is detected.
        assertEquals(View.GONE, notes.findViewById(R.id.listView1).getVisibility());
    }
}
