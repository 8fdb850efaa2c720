/*
 * Opens a course as a student and checks that its detail screen shows both lessons and a 0/2
 * count. It also checks that the course manager's stored copy has status 3, two parsed lessons and
 * a download path that is a directory.
 */
package com.syrarel.umooc.course.activity;

import android.app.Activity;

import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.course.CourseSteps;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.manager.ManagerFactory;

import org.junit.Test;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MyCourseDetailActivityTest extends AppTestCase {

    @Test
    public void openingACourseDownloadsItsPackageAndListsLessons() {
        Activity course = CourseSteps.openCourse("student1", "大学英语入门");
        List<String> t = texts(course.getWindow().getDecorView());
        assertTrue(t.toString(), t.contains("第一单元 问候") && t.contains("第二单元 学校") && t.contains("0/2"));
        StoreCourse c = ManagerFactory.managerFactory().courseManager().getStoreCourse("101");
        assertEquals(3, c.getStatus());
        assertEquals(2, c.getCourse().getLessons().size());
        assertTrue(new File(c.getDownload()).isDirectory());
    }
}
