/*
 * Checks bookmarks made on the learning screen as they appear in the course's bookmark menu. The
 * test bookmarks two consecutive pages and then opens the list through the menu helper. Clicking a
 * row must start the learning screen at that bookmark's lesson, section and page. Deleting a row
 * through the confirm dialog removes it from the list and the local table at once, and from the
 * backend asynchronously.
 */
package com.syrarel.umooc.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.course.CourseSteps;
import com.syrarel.umooc.course.bookmark.dao.BookmarkDao;
import com.syrarel.umooc.course.bookmark.model.BookMarkModel;
import com.syrarel.umooc.message.utils.CommonUtils;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MarkActivityTest extends AppTestCase {

    private static View row(ListView list, String title) {
        // A ListView creates no child rows until it is measured and laid out, so the list is given
        // 1080 px of width and at most 2000 px of height, and only rows that fit are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        for (int k = 0; k < list.getChildCount(); k++)
            if (texts(list.getChildAt(k)).toString().contains(title)) return list.getChildAt(k);
        // The failure message lists every text in the list, which makes a missing title easy to
        // diagnose.
        throw new AssertionError(title + " not in " + texts(list));
    }

    /** Pages bookmarked on the learning screen are listed; one opens at its page, one is deleted. */
    @Test
    public void opensAndDeletesBookmarks() throws Exception {
        Activity course = CourseSteps.openCourse("student1", "大学英语入门");
        Activity learn = launch(CourseLearnActivity.class, CourseLearnActivityTest.page(course, 0, 0, 0));
        // The first page is bookmarked, the screen moves to the next page and bookmarks it too,
        // and back then closes the screen, which leaves two bookmarks.
        learn.findViewById(R.id.course_learn_bookmark).performClick();
        learn.findViewById(R.id.course_learn_next).performClick();
        learn.findViewById(R.id.course_learn_bookmark).performClick();
        learn.findViewById(R.id.course_learn_back).performClick();

        Activity marks = MyStoreCourseMenuItemActivityTest.menu(course, R.id.menu_mark);
        ListView list = marks.findViewById(R.id.listView1);
        assertEquals(2, list.getAdapter().getCount());
        View second = row(list, "介绍自己");
        // The page is shown one-based, so the second bookmarked page, at position 1, reads "第2页".
        assertTrue(texts(second).toString(), texts(second).get(0).endsWith("第2页"));
        // The child index works as the adapter position only while the list is unscrolled at the
        // top, which it is after the layout in row.
        list.performItemClick(second, list.indexOfChild(second), 0);
        Intent open = shadowOf(marks).getNextStartedActivity();
        assertEquals(CourseLearnActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("101", open.getStringExtra("courseid"));
        assertEquals(0, open.getIntExtra("GenericActivityCourseLessonPositionInt", -1));
        assertEquals(0, open.getIntExtra("GenericActivityCourseLessonSectionPositionInt", -1));
        // Together the three extras point the learning screen at lesson 0, section 0 and page 1 of
        // course 101.
        assertEquals(1, open.getIntExtra("GENERIC_ACTIVITY_COURSE_LESSON_SECTION_PAGE_POSITION_INT", -1));

        // The server holds this one too: deleting it here deletes it there.
        assertEquals(1, backend.store().bookmarks(1001).size());
        // The row is looked up again, and the delete starts from its hotline view rather than from
        // a long press.
        row(list, "介绍自己").findViewById(R.id.listview_setting_hotline).performClick();
        // The confirm dialog is reached through CommonUtils's static dialog field.
        assertTrue(texts(CommonUtils.dialog.getWindow().getDecorView()).contains("确定删除这个书签吗？"));
        CommonUtils.dialog.findViewById(R.id.forward_confirm).performClick();
        // The adapter count drops right away, before the server has answered.
        assertEquals(1, list.getAdapter().getCount());
        List<BookMarkModel> left = BookmarkDao.getInstance(marks).findByCourseId(101);
        assertEquals(1, left.size());
        // The bookmark that remains in the local table has page id 1111.
        assertEquals(1111, left.get(0).getPageId());
        // The server-side delete is asynchronous, so the test polls the backend store for user
        // 1001.
        waitFor("the server's delete", () -> backend.store().bookmarks(1001).isEmpty());
    }
}
