/*
 * Sends scanned codes of the form courseID:N;pageID:M to the capture-result receiver as broadcasts
 * and checks which learning page opens. The course row is first shown on the main screen. One code
 * must open CourseLearnActivity with lesson, section and page positions. Two others, a page the
 * plan hides and a page of an expired course, must be refused with a toast and start nothing.
 */
package com.syrarel.umooc.receiver;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.activity.CourseLearnActivity;
import com.syrarel.umooc.course.CourseSteps;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CaptureResultReceiverTest extends AppTestCase {

    /**
     * Clears the application's start queue, broadcasts the code to the app's own package, idles
     * the main looper once, and returns the next started activity, or null if none started by
     * then.
     */
    private static Intent scan(String code) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(CaptureResultReceiver.ACTION_COURSELEARN).setPackage(app.getPackageName()).putExtra("msg", code));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** A scanned page code opens that page once the package is fetched; a page the plan hides and an expired course's page do not open. */
    @Test
    public void scannedPageCodesOpenTheirPage() {
        CourseSteps.onWifi();
        Activity main = login("student1", "123456");
        CourseSteps.courseRow(main, "大学英语入门");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        // This code is sent without scan because the page opens only after the package is fetched,
        // later than a single idle.
        app.sendBroadcast(new Intent(CaptureResultReceiver.ACTION_COURSELEARN).setPackage(app.getPackageName()).putExtra("msg", "courseID:101;pageID:1211"));
        // Other activities may start meanwhile, so the wait also checks that the next queued one
        // is CourseLearnActivity.
        waitFor("the page", () -> shadowOf(app).peekNextStartedActivity() != null
                && CourseLearnActivity.class.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName()));
        Intent learn = shadowOf(app).getNextStartedActivity();
        assertEquals("101", learn.getStringExtra("courseid"));
        // For page 1211 of course 101 the expected positions are lesson 1, section 0 and page 0.
        assertEquals(1, learn.getIntExtra("GenericActivityCourseLessonPositionInt", -1));
        assertEquals(0, learn.getIntExtra("GenericActivityCourseLessonSectionPositionInt", -1));
        assertEquals(0, learn.getIntExtra("GENERIC_ACTIVITY_COURSE_LESSON_SECTION_PAGE_POSITION_INT", -1));

        // Nothing starts at once; the toast comes later, and the queue is checked again so that no
        // page opened in the meantime.
        assertNull(scan("courseID:101;pageID:1221"));
        waitFor("the plan's refusal", () -> "该章节学习已关闭".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());

        // A page of course 102 must get the expiry toast instead of a page.
        scan("courseID:102;pageID:2111");
        waitFor("the expiry refusal", () -> "课程已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
