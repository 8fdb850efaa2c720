/*
 * Downloads one page of a lesson, then clears all downloaded resources from the lesson resource
 * screen. It checks that the file goes only after the confirm dialog is accepted, that the page's
 * status returns to 0 and that the screen shows its empty message. The lesson model is read
 * straight from the course manager, so status changes can be polled without the UI.
 */
package com.syrarel.umooc.course.activity;

import android.app.Activity;
import android.app.Dialog;

import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.course.CourseSteps;
import com.syrarel.umooc.courseparse.Lesson;
import com.syrarel.umooc.courseparse.LessonSection;
import com.syrarel.umooc.manager.ManagerFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LessonsClearActivityTest extends AppTestCase {

    @Test
    public void clearingDeletesTheDownloadedPagesAfterConfirmation() {
        Activity chapter = CourseSteps.openLesson("student1", "大学英语入门", "第一单元 问候");
        Lesson lesson = ManagerFactory.managerFactory().courseManager().getStoreCourse("101").getCourse().getLessons().get(0);
        LessonSection hello = lesson.getSections().get(0).getPages().get(0);
        CourseSteps.pageRow(chapter, 0, "打招呼").findViewById(R.id.download_img).performClick();
        // Polls the page's status until it reaches 1; after clearing, the test expects it back at
        // 0.
        waitFor("the download", () -> hello.getStatus() == 1);
        File image = new File(lesson.getExtract(), "hello.png");
        assertTrue(image.exists());

        chapter.findViewById(R.id.resource_rela).performClick();
        Activity clear = follow(chapter);
        assertTrue(texts(clear.findViewById(R.id.lessons_listview)).toString(), texts(clear.findViewById(R.id.lessons_listview)).contains("打招呼"));
        clear.findViewById(R.id.clear_all).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定删除全部已下载的资源吗？"));
        // The file must still exist while the dialog is open, so deletion depends on the confirm
        // tap and not on the clear-all tap.
        assertTrue(image.exists());
        confirm.findViewById(R.id.forward_confirm).performClick();
        waitFor("the files deleted", () -> !image.exists());
        assertEquals(0, hello.getStatus());
        assertFalse(confirm.isShowing());
        assertTrue(texts(clear.getWindow().getDecorView()).contains("还没有已下载的资源"));
    }
}
