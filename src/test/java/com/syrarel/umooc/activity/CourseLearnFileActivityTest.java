/*
 * Drives the file-attachment path of a course page from the learning screen to an external viewer.
 * It opens course 101 as student1, clicks the file item to reach CourseLearnFileActivity, and
 * presses its button twice. The first press downloads the file and checks the progress bar and the
 * bytes stored on disk. The second press, once the file is stored, starts an ACTION_VIEW intent
 * for that local file.
 */
package com.syrarel.umooc.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.course.CourseSteps;
import com.syrarel.umooc.view.CourseLearnPageFileItemView;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CourseLearnFileActivityTest extends AppTestCase {

    /** The page's file is downloaded with progress, then handed to a viewer. */
    @Test
    public void downloadsTheFileAndOpensItInAViewer() throws Exception {
        Activity course = CourseSteps.openCourse("student1", "大学英语入门");
        // The learning screen's intent comes from CourseLearnActivityTest.page, built from the
        // already opened course screen.
        Activity learn = launch(CourseLearnActivity.class, CourseLearnActivityTest.page(course, 0, 0, 1));
        CourseLearnPageFileItemView item = CourseLearnActivityTest.find(learn.findViewById(R.id.course_learn_content), CourseLearnPageFileItemView.class).get(0);
        assertTrue(texts(item).contains("单词表.txt"));
        item.performClick();
        // follow returns the activity that the click started, so the next screen must be the file
        // screen.
        Activity file = follow(learn);
        assertTrue(file instanceof CourseLearnFileActivity);
        TextView button = file.findViewById(R.id.download_btn);
        assertEquals("下载", button.getText().toString());

        button.performClick();
        // The download runs off the main thread, so the test polls until the reminder text becomes
        // visible and takes that as the signal that the download has finished.
        waitFor("the download", () -> file.findViewById(R.id.remind_tv).getVisibility() == View.VISIBLE);
        assertEquals(100, ((ProgressBar) file.findViewById(R.id.progress_bar)).getProgress());
        // The expected path is the extract directory of the first lesson of stored course 101,
        // which is where the downloaded words.txt must land.
        File local = new File(com.syrarel.umooc.manager.ManagerFactory.managerFactory().courseManager().getStoreCourse("101")
                .getCourse().getLessons().get(0).getExtract(), "words.txt");
        assertEquals("hello 你好\nteacher 老师\n", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));

        // The same button now opens the file rather than downloading it again, because the file is
        // already on disk.
        button.performClick();
        Intent view = shadowOf(file).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer receives a URI whose path is exactly the stored file's absolute path.
        assertEquals(local.getAbsolutePath(), view.getData().getPath());
        assertEquals("text/plain", view.getType());
    }
}
