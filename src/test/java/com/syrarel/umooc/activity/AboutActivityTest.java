/*
 * Walks from settings to the about screen and on to the feedback page. It checks the version
 * shown, then checks that blank feedback is refused with a toast and nothing stored. Finally it
 * checks that typed text reaches the backend store trimmed, with the user id and version, before
 * the page finishes with a success toast.
 */
package com.syrarel.umooc.activity;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AboutActivityTest extends AppTestCase {

    @Test
    public void aboutShowsTheVersionAndFeedbackIsSent() {
        Activity settings = SettingActivityTest.openSettings("student1");
        settings.findViewById(R.id.about_us).performClick();
        AboutActivity about = (AboutActivity) follow(settings);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.version_textview)).getText().toString());
        // The feedback handler is called directly with a null view instead of a click, and follow
        // then launches the page it started.
        about.feedback(null);
        Activity feedback = follow(about);

        // The content field is still empty here, so the warning toast is expected at once, without
        // waiting.
        feedback.findViewById(R.id.feedback_submit).performClick();
        assertEquals(feedback.getString(R.string.warning_input_content), ShadowToast.getTextOfLatestToast());
        assertTrue(backend.store().feedback().isEmpty());

        ((TextView) feedback.findViewById(R.id.feedback_content)).setText(" 希望增加夜间模式 ");
        // The text typed has a leading and a trailing space, and the stored content is expected
        // without them.
        feedback.findViewById(R.id.feedback_submit).performClick();
        // Sending goes to the backend, so the test waits for the page to finish before reading the
        // store.
        waitFor("the page to close", feedback::isFinishing);
        List<JsonObject> sent = backend.store().feedback();
        assertEquals(1, sent.size());
        assertEquals("希望增加夜间模式", sent.get(0).get("content").getAsString());
        // 1001 is the backend user id for student1. The versionCode sent matches the version text
        // the about screen shows.
        assertEquals("1001", sent.get(0).get("userid").getAsString());
        assertEquals("1.0", sent.get(0).get("versionCode").getAsString());
        assertEquals(feedback.getString(R.string.toast_feedback_success), ShadowToast.getTextOfLatestToast());
    }
}
