/*
 * Tests the chapter screen of a lesson. Downloading a page saves its files and sets its status to
 * 1. A missing file shows a failure toast and leaves status 0 with the download button still
 * visible. Hidden sections and expired courses refuse to open pages. page walks the stored course,
 * from course id through lesson, section and page index.
 */
package com.syrarel.umooc.course.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.activity.CourseLearnActivity;
import com.syrarel.umooc.course.CourseSteps;
import com.syrarel.umooc.courseparse.Lesson;
import com.syrarel.umooc.courseparse.LessonSection;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.manager.ManagerFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChapterDetailActivityTest extends AppTestCase {

    private static LessonSection page(String course, int lesson, int section, int page) {
        StoreCourse c = ManagerFactory.managerFactory().courseManager().getStoreCourse(course);
        return c.getCourse().getLessons().get(lesson).getSections().get(section).getPages().get(page);
    }

    @Test
    public void downloadingAPageSavesItsFiles() {
        Activity chapter = CourseSteps.openLesson("student1", "大学英语入门", "第一单元 问候");
        assertTrue(texts(chapter.getWindow().getDecorView()).contains("第一单元 问候"));
        CourseSteps.pageRow(chapter, 0, "打招呼").findViewById(R.id.download_img).performClick();
        LessonSection hello = page("101", 0, 0, 0);
        // Status 1 marks a downloaded page, and the wait covers the background download.
        waitFor("the page's files", () -> hello.getStatus() == 1);
        Lesson lesson = ManagerFactory.managerFactory().courseManager().getStoreCourse("101").getCourse().getLessons().get(0);
        // The page's files are extracted under the lesson's extract directory.
        File image = new File(lesson.getExtract(), "hello.png");
        assertTrue(image.getPath(), image.length() > 0);
    }

    @Test
    public void aFailedDownloadLeavesThePageToRetry() {
        // Removing one file from the backend makes the page's download fail.
        backend.store().removeFile("course/101/hello.png");
        Activity chapter = CourseSteps.openLesson("student1", "大学英语入门", "第一单元 问候");
        View row = CourseSteps.pageRow(chapter, 0, "打招呼");
        row.findViewById(R.id.download_img).performClick();
        waitFor("the failure", () -> "打招呼下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, page("101", 0, 0, 0).getStatus());
        assertEquals(View.VISIBLE, row.findViewById(R.id.download_img).getVisibility());
    }

    @Test
    public void hiddenSectionsAndExpiredCoursesDoNotOpen() {
        Activity chapter = CourseSteps.openLesson("student1", "大学英语入门", "第二单元 学校");
        // pageRow is called again on each poll, so the section is re-expanded and laid out until
        // the lock appears.
        waitFor("the hidden section locked", () -> CourseSteps.pageRow(chapter, 1, "拓展").findViewById(R.id.locked_linear).getVisibility() == View.VISIBLE);
        CourseSteps.pageRow(chapter, 1, "阅读").performClick();
        assertEquals("该章节学习已关闭", ShadowToast.getTextOfLatestToast());
        // A refused page starts no activity and only shows a toast.
        assertNull(shadowOf(chapter).getNextStartedActivity());
        CourseSteps.pageRow(chapter, 0, "我的学校").performClick();
        Intent learn = shadowOf(chapter).getNextStartedActivity();
        assertEquals(CourseLearnActivity.class.getName(), learn.getComponent().getClassName());
        // The intent carries the lesson's position, 1 for the lesson opened here.
        assertEquals(1, learn.getIntExtra("GenericActivityCourseLessonPositionInt", -1));

        Activity expired = CourseSteps.openLesson("student1", "英语听力（旧版）", "第一单元 听力");
        CourseSteps.pageRow(expired, 0, "听力材料").performClick();
        // An expired course refuses in the same way, with its own toast.
        assertEquals("课程已过期", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(expired).getNextStartedActivity());
    }
}
