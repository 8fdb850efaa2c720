/*
 * Checks the class member list as a teacher and as a student see it. Opening a class from the
 * classes screen lands on ClassMemberActivity. rows reads each shown row of its RecyclerView as a
 * list of texts. A teacher sees the two students ordered by growth points and can switch to
 * student-number order. A student sees three rows, the first marked with R.string.text_me, and no
 * sort button.
 */
package com.syrarel.umooc.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static com.syrarel.umooc.classes.activity.ClassesActivityTest.openClass;
import static com.syrarel.umooc.classes.activity.ClassesActivityTest.openClasses;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ClassMemberActivityTest extends AppTestCase {

    /** The member rows shown, each as its visible texts. */
    static List<List<String>> rows(Activity members) {
        // getChildCount counts the rows laid out as child views, not the adapter's items. Hence
        // the tests wait on this count.
        RecyclerView list = members.findViewById(R.id.recycler_view);
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(texts(list.getChildAt(i)));
        return out;
    }

    @Test
    public void teacherSortsMembersByGrowthAndByStudentNumber() {
        Activity members = openClass(openClasses("teacher1"), "英语一班");
        assertTrue(members instanceof ClassMemberActivity);
        // Waits for exactly two rows, as the load may still be running.
        waitFor("the members", () -> rows(members).size() == 2);
        assertTrue(texts(members.getWindow().getDecorView()).contains("英语一班"));
        // By growth: 张华 (60) before 李明 (42); the teacher is not listed.
        assertTrue(rows(members).get(0).contains("张华"));
        // The points text is the number followed directly by R.string.points, with no space
        // between them.
        assertTrue(rows(members).get(0).contains("60" + members.getString(R.string.points)));
        assertTrue(rows(members).get(1).contains("李明"));
        members.findViewById(R.id.change_sort).performClick();
        // After the sort is switched, waitFor idles until the reordered list is shown. The first
        // row then also carries the student number 2024001.
        waitFor("the new order", () -> rows(members).get(0).contains("李明"));
        assertTrue(rows(members).get(0).contains("2024001"));
        assertTrue(rows(members).get(1).contains("张华"));
    }

    @Test
    public void studentSeesHimselfFirstAndNoSortButton() {
        Activity members = openClass(openClasses("student1"), "英语一班");
        // A student's list has three rows, one more than the teacher's list of the same class.
        waitFor("the members", () -> rows(members).size() == 3);
        assertEquals(View.GONE, members.findViewById(R.id.change_sort).getVisibility());
        // The student's own row comes first, marked with R.string.text_me, and the highest-growth
        // student follows it.
        assertTrue(rows(members).get(0).contains(members.getString(R.string.text_me)));
        assertTrue(rows(members).get(1).contains("张华"));
    }
}
