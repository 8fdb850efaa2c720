/*
 * Drives CourseLearnActivity over course 101 as student1. It covers text and image pages, a
 * bookmark and a note, a timed one-question practice, paging limits set by the class plan, and
 * study records kept locally and synced to the backend. page builds the intent that opens a page.
 * read simulates time on a page by advancing the main looper's clock. shown, html, find, choose
 * and submit read and operate the page content. Records are checked through StudyRecordDao locally
 * and backend.store() remotely.
 */
package com.syrarel.umooc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.course.CourseSteps;
import com.syrarel.umooc.course.bookmark.dao.BookmarkDao;
import com.syrarel.umooc.course.note.dao.NoteDao;
import com.syrarel.umooc.record.dao.StudyRecordDao;
import com.syrarel.umooc.record.dao.SyncRecordDao;
import com.syrarel.umooc.record.table.StudyRecord;
import com.syrarel.umooc.service.SyncServiceTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CourseLearnActivityTest extends AppTestCase {

    /** Mounted storage, and the record stores opened anew on this test's storage (they outlive a test). */
    @Before
    public void storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StudyRecordDao.destroy();
        SyncRecordDao.destroy();
        NoteDao.destroy();
        BookmarkDao.destroy();
    }

    /** The intent a page tap on the chapter screen builds. */
    static Intent page(Activity from, int lesson, int section, int page) {
        Intent intent = new Intent(from, CourseLearnActivity.class);
        intent.putExtra("courseid", "101");
        intent.putExtra("GenericActivityCourseLessonPositionInt", lesson);
        intent.putExtra("GenericActivityCourseLessonSectionPositionInt", section);
        intent.putExtra("GENERIC_ACTIVITY_COURSE_LESSON_SECTION_PAGE_POSITION_INT", page);
        return intent;
    }

    /**
     * Searches depth-first. Only visible matches are collected, but the children of an invisible
     * group are still searched, unlike texts, which stops at an invisible view.
     */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE) out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(find(((ViewGroup) root).getChildAt(i), type));
        return out;
    }

    static List<String> shown(Activity a) {
        // Idles first so that updates the page posted are shown before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        return texts(a.findViewById(R.id.course_learn_content));
    }

    static String html(Activity a) {
        StringBuilder s = new StringBuilder();
        // Joins, in tree order, the HTML last loaded with loadDataWithBaseURL into each visible
        // WebView of the content area.
        for (WebView w : find(a.findViewById(R.id.course_learn_content), WebView.class)) s.append(shadowOf(w).getLastLoadDataWithBaseURL().data);
        return s.toString();
    }

    /** Time a student spends on the page. */
    static void read(int seconds) {
        // idleFor advances the looper clock and runs the tasks due, so timers fire. For example,
        // read(59) then read(1) reaches a 60-second limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The picture Glide put into the view (cross-faded in from the placeholder), or null before. */
    static com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable loaded(ImageView v) {
        android.graphics.drawable.Drawable d = v.getDrawable();
        // During Glide's cross-fade, layer 1 of the TransitionDrawable is the loaded picture and
        // layer 0 is the placeholder.
        if (d instanceof android.graphics.drawable.TransitionDrawable) d = ((android.graphics.drawable.TransitionDrawable) d).getDrawable(1);
        return d instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable ? (com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) d : null;
    }

    /** Notes and bookmarks in the app's database not yet sent to the server. */
    static int unsent(Activity a) {
        try {
            // Counts the notes and bookmarks still queued for sync. The DbException is turned into
            // an AssertionError so the method can be used inside waitFor lambdas.
            return NoteDao.getInstance(a).findSyncNoteAll().size() + BookmarkDao.getInstance(a).findSyncBookmarkAll().size();
        } catch (com.lidroid.xutils.exception.DbException e) {
            throw new AssertionError(e);
        }
    }

    static void next(Activity a) {
        a.findViewById(R.id.course_learn_next).performClick();
    }

    static void choose(Activity a, int option) {
        a.findViewById(R.id.start_practice).performClick();
        shown(a);
        // A negative option starts the practice without picking an answer. Otherwise the list item
        // at that zero-based position is clicked, so 0 gives answer A and 1 gives answer B.
        if (option >= 0) shadowOf(find(a.findViewById(R.id.course_learn_content), ListView.class).get(0)).performItemClick(option);
    }

    static void submit(Activity a) {
        // The submit button is found by its text, and the first visible match is clicked.
        for (Button b : find(a.findViewById(R.id.course_learn_content), Button.class))
            if (b.getText().toString().equals(a.getString(R.string.operation_submit_answer))) { b.performClick(); return; }
        fail("no submit button");
    }

    static JsonObject serverRecord(int pageID) {
        // Returns null until the backend holds a record for that page, which the waitFor
        // conditions rely on.
        for (JsonObject o : backend.store().studyRecords(1001)) if (o.get("pageID").getAsInt() == pageID) return o;
        return null;
    }

    /** Text and image pages, a bookmark and a note, the next page, a practice answered right, the record stored and synced, the course progress. */
    @Test
    public void studiesPagesAnswersAndSyncs() {
        Activity course = CourseSteps.openCourse("student1", "大学英语入门");
        // The server's records (a note on this page among them) come in first, as the main screen asks at start.
        SyncServiceTest.run(course.getApplication(), "get");
        // After "get", the one local record is the server's record for page 1111, which holds 120
        // seconds of study time.
        waitFor("the server's records", () -> StudyRecordDao.getInstance(course).getStudyRecordsByCourseID(101).size() == 1);
        CourseLearnActivity learn = launch(CourseLearnActivity.class, page(course, 0, 0, 0));
        assertEquals("打招呼", ((android.widget.TextView) learn.findViewById(R.id.course_learn_title)).getText().toString());
        assertTrue(html(learn).contains("<p>Hello! 你好！</p>"));
        ImageView image = find(learn.findViewById(R.id.course_learn_content), ImageView.class).get(0);
        // The image loads asynchronously, so the test waits for Glide's picture to replace the
        // placeholder.
        waitFor("the image", () -> loaded(image) != null);

        image.performClick();
        Intent viewer = shadowOf(learn).getNextStartedActivity();
        assertEquals(CourseLearnImageActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the image's absolute URL, built on the backend's base URL.
        assertEquals(backend.baseUrl() + "files/course/101/hello.png", viewer.getStringExtra("CourseLearnImageActivityImageString"));
        learn.findViewById(R.id.course_learn_bookmark).performClick();
        learn.findViewById(R.id.course_learn_note).performClick();
        // The note dialog's view is the text field, and its positive button saves the note.
        android.app.AlertDialog note = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) shadowOf(note).getView()).setText("见面先说 hello");
        note.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        read(30);
        next(learn);
        assertEquals("2/2", ((android.widget.TextView) learn.findViewById(R.id.course_learn_page_number)).getText().toString());
        assertTrue(html(learn).contains("I am a student."));
        StudyRecord first = StudyRecordDao.getInstance(learn).getStudyRecord(101, 11, 111, 1111);
        // Leaving page 1111 after 30 seconds marks it complete and adds the time: 120 from the
        // server plus 30 gives 150.
        assertEquals(1, first.getComplete());
        assertEquals(120 + 30, first.getStudyTime());

        read(20);
        next(learn);
        // Twenty seconds on page 2, then next leads to the practice's start screen, with one
        // question and a one-minute limit.
        assertTrue(shown(learn).containsAll(java.util.Arrays.asList("共1题", "限时01分钟", "开始答题")));
        choose(learn, 0);
        assertTrue(shown(learn).containsAll(java.util.Arrays.asList("1.hello 的意思是？", "你好", "再见")));
        read(5);
        submit(learn);
        // The 5 seconds read are reported as the time used.
        assertTrue(shown(learn).containsAll(java.util.Arrays.asList("用时05秒，限时01分钟", "答对1题", "答错0题")));
        StudyRecord practice = StudyRecordDao.getInstance(learn).getStudyRecord(101, 11, 112, 1121);
        assertEquals(10, practice.getScore());
        assertEquals(1, practice.getComplete());
        // Option 0 is stored as answer "A" for question 2, scoring 10 with right set to 1.
        assertEquals("[{\"questionID\":2,\"answer\":\"A\",\"right\":1}]", practice.getAnswerRecord());

        // Leaving asks the main screen to sync; the system runs the service it starts.
        learn.findViewById(R.id.course_learn_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SyncServiceTest.run(learn.getApplication(), "sync");
        // Both the practice record and the 20 seconds on page 1112 must reach the backend.
        waitFor("the records on the server", () -> serverRecord(1121) != null && serverRecord(1112) != null);
        assertEquals(10, serverRecord(1121).get("score").getAsInt());
        assertEquals("A", serverRecord(1121).getAsJsonArray("questions").get(0).getAsJsonObject().get("answer").getAsString());
        assertEquals(20, serverRecord(1112).get("studyTime").getAsInt());
        // The 150 seconds of page 1111 are sent as well.
        assertEquals(150, serverRecord(1111).get("studyTime").getAsInt());
        waitFor("the sent records cleared", () -> SyncRecordDao.getInstance(learn).findAll().isEmpty());
        assertTrue(backend.store().notes(1001).stream().anyMatch(n -> n.get("pageID").getAsInt() == 1111 && n.get("text").getAsString().equals("见面先说 hello")));
        assertTrue(backend.store().bookmarks(1001).stream().anyMatch(b -> b.get("pageID").getAsInt() == 1111));
        waitFor("the note and bookmark marked sent", () -> unsent(learn) == 0);
        // The course page: the first of two lessons done.
        waitFor("the course progress", () -> texts(course.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("1/2", "已完成")));
    }

    /** A wrong answer scores 0 and the page reopens checked, with no new start. */
    /** Paging stops on the page before a section the class plan hides, which the chapter screen refuses to open. */
    @Test
    public void pagingStopsBeforeAHiddenSection() {
        Activity course = CourseSteps.openCourse("student1", "大学英语入门");
        CourseLearnActivity learn = launch(CourseLearnActivity.class, page(course, 1, 0, 0));
        // The plan loads asynchronously, and the next button is disabled once the following
        // section is known to be hidden.
        waitFor("the plan", () -> !learn.findViewById(R.id.course_learn_next).isEnabled());
        // The click must leave the same page showing, and the title check confirms it.
        next(learn);
        assertEquals("我的学校", ((android.widget.TextView) learn.findViewById(R.id.course_learn_title)).getText().toString());
    }

    @Test
    public void wrongAnswerScoresNothingAndReopensChecked() {
        Activity course = CourseSteps.openCourse("student1", "大学英语入门");
        CourseLearnActivity learn = launch(CourseLearnActivity.class, page(course, 0, 1, 0));
        // Option 1 is answer B, which is wrong here, and 8 seconds pass before submitting.
        choose(learn, 1);
        read(8);
        submit(learn);
        assertTrue(shown(learn).containsAll(java.util.Arrays.asList("答对0题", "答错1题")));
        StudyRecord wrong = StudyRecordDao.getInstance(learn).getStudyRecord(101, 11, 112, 1121);
        assertEquals(0, wrong.getScore());
        assertEquals(1, wrong.getComplete());
        // The wrong answer is recorded with right 0, and the page still counts as complete.
        assertEquals("[{\"questionID\":2,\"answer\":\"B\",\"right\":0}]", wrong.getAnswerRecord());
        // The activity is finished so that the reopened page is built from the stored record.
        learn.finish();

        CourseLearnActivity again = launch(CourseLearnActivity.class, page(course, 0, 1, 0));
        List<String> seen = shown(again);
        assertTrue(seen.contains("1.hello 的意思是？"));
        // An answered practice reopens with its question shown, and with neither the start button
        // nor the submit button.
        assertFalse(seen.contains("开始答题"));
        assertFalse(seen.contains(again.getString(R.string.operation_submit_answer)));
    }

    /** A practice started and left unanswered is submitted empty when its minute is up. */
    @Test
    public void timeUpSubmitsEmptyAnswer() {
        Activity course = CourseSteps.openCourse("student1", "大学英语入门");
        CourseLearnActivity learn = launch(CourseLearnActivity.class, page(course, 0, 1, 0));
        // The practice is started without picking an answer.
        choose(learn, -1);
        read(59);
        // At 59 seconds the submit button is still shown.
        assertTrue(shown(learn).contains(learn.getString(R.string.operation_submit_answer)));
        // The last second reaches the one-minute limit, and the empty answer is submitted and
        // counted wrong.
        read(1);
        assertTrue(shown(learn).containsAll(java.util.Arrays.asList("用时01分钟，限时01分钟", "答对0题", "答错1题")));
        StudyRecord empty = StudyRecordDao.getInstance(learn).getStudyRecord(101, 11, 112, 1121);
        assertEquals(0, empty.getScore());
        // The unanswered question is stored with an empty answer and right 0.
        assertEquals("[{\"questionID\":2,\"answer\":\"\",\"right\":0}]", empty.getAnswerRecord());
    }

    /** Opening a page of a section that has no record yet keeps the section's stored values. */
    @Test
    public void newPageKeepsTheSectionValues() {
        Activity course = CourseSteps.openCourse("student1", "大学英语入门");
        SyncServiceTest.run(course.getApplication(), "get");
        waitFor("the server's records", () -> StudyRecordDao.getInstance(course).getStudyRecordsByCourseID(101).size() == 1);
        // The server's record carries a section study time of 120 for the first section.
        assertEquals(120, StudyRecordDao.getInstance(course).getStudyRecord(101, 11, 111, 1111).getSectionStudyTime());
        CourseLearnActivity learn = launch(CourseLearnActivity.class, page(course, 0, 0, 1));
        // Opening page index 1 of that section adds a second record next to the server's one.
        assertEquals(2, StudyRecordDao.getInstance(learn).getStudyRecordsByCourseID(101).size());
        StudyRecord first = StudyRecordDao.getInstance(learn).getStudyRecord(101, 11, 111, 1111);
        // The first page's record keeps its section time, its study time and its completion after
        // the new page is opened.
        assertEquals(120, first.getSectionStudyTime());
        assertEquals(120, first.getStudyTime());
        assertEquals(1, first.getComplete());
    }
}
