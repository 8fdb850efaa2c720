package com.syrarel.umooc.fragment.course;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.course.CourseSteps;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class CourseFragmentTest extends AppTestCase {

    @Test
    public void studentSeesCoursesWithExpiry() {
        Activity main = login("student1", "123456");
        ListView list = main.findViewById(R.id.courses_list_view);
        waitFor("the courses", () -> texts(list).contains("英语听力（旧版）"));
        List<String> t = texts(list);
        assertTrue(t.toString(), t.contains("大学英语入门") && t.contains("有效期至 2099-12-31"));
        // The expired course: its label and date, and no study button (its row then keeps no progress).
        assertTrue(t.toString(), t.contains("已过期") && t.contains("已于 2020-01-01 过期") && !t.contains("查看成绩"));
        // One of course 101's five pages is complete on the backend.
        ProgressBar progress = CourseSteps.courseRow(main, "大学英语入门").findViewById(R.id.course_progress_line);
        assertEquals(20, progress.getProgress());
        ImageView cover = CourseSteps.courseRow(main, "大学英语入门").findViewById(R.id.course_cover_imageview);
        assertNotNull(cover.getDrawable());
    }
}
