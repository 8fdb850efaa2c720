package com.syrarel.umooc.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.course.CourseSteps;
import com.syrarel.umooc.course.activity.CourseDetailActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MyStoreCourseMenuItemActivityTest extends AppTestCase {

    /** From the course page, its menu item: the menu closes and the chosen screen opens. */
    static Activity menu(Activity course, int item) {
        course.findViewById(R.id.title_right_image).performClick();
        Activity menu = follow(course);
        assertEquals(View.GONE, menu.findViewById(R.id.menu_glosarry).getVisibility()); // hidden for course type 4
        menu.findViewById(item).performClick();
        assertTrue(menu.isFinishing());
        return follow(menu);
    }

    @Test
    public void courseInformation() {
        Activity detail = menu(CourseSteps.openCourse("student1", "大学英语入门"), R.id.menu_detail);
        assertTrue(detail instanceof CourseDetailActivity);
        List<String> t = texts(detail.getWindow().getDecorView());
        assertTrue(t.toString(), t.contains("大学英语入门") && t.contains("王老师") && t.contains("示范学校") && t.toString().contains("面向初学者的英语课程。"));
    }

    @Test
    public void score() {
        Activity score = menu(CourseSteps.openCourse("student1", "大学英语入门"), R.id.menu_score);
        assertTrue(score instanceof ScoreActivity);
        List<String> t = texts(score.getWindow().getDecorView());
        assertTrue(t.toString(), t.contains("大学英语入门") && t.toString().contains("得分：0 分"));
    }

    @Test
    public void glossaryAndNotesOfACourseWithoutThem() {
        Activity course = CourseSteps.openCourse("student1", "大学英语入门");
        // The menu hides the glossary for this course type; the screen itself shows its empty state.
        Activity glossary = launch(GlosarryActivity.class, new Intent().putExtra("courseid", "101"));
        assertTrue(texts(glossary.getWindow().getDecorView()).contains("还没有词汇"));
        Activity notes = menu(course, R.id.menu_note);
        assertTrue(notes instanceof NoteActivity);
        assertEquals(View.GONE, notes.findViewById(R.id.listView1).getVisibility());
    }
}
