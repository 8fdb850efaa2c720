/*
 * Checks the comment compose screen for course 101. Blank text is refused. A new comment is stored
 * by user 1001 with parentID 0 and returned to the caller as a Comment parcel. A reply to comment
 * "1" is stored with that parentID. Text at the 500-character limit refuses more input. stored
 * finds a backend comment by its exact text, and send types text and presses send.
 */
package com.syrarel.umooc.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.course.CourseSteps;
import com.syrarel.umooc.courseparse.Comment;

import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentComposeActivityTest extends AppTestCase {

    private static JsonObject stored(String text) {
        // Returns the first comment with exactly that text, or null. The callers dereference the
        // result, so a missing comment fails the test.
        for (JsonObject c : backend.store().comments(101)) if (c.get("text").getAsString().equals(text)) return c;
        return null;
    }

    private static Activity send(Activity compose, String text) {
        ((EditText) compose.findViewById(R.id.comment_compose_edittext)).setText(text);
        compose.findViewById(R.id.comment_send_textview).performClick();
        return compose;
    }

    /** An empty comment is refused; a comment and a reply reach the course's comments and return to the caller. */
    @Test
    public void writesACommentAndAReply() {
        Activity course = CourseSteps.openCourse("student1", "大学英语入门");
        // Launched directly with the course id as the string "101". The heading differs between a
        // new comment and a reply, which is checked further on.
        Activity compose = launch(CommentComposeActivity.class, new Intent(course, CommentComposeActivity.class).putExtra("courseid", "101"));
        assertTrue(texts(compose.getWindow().getDecorView()).contains("发表评论"));
        // Text of spaces only is refused: the page stays open and the course keeps its two seeded
        // comments.
        send(compose, "   ");
        assertFalse(compose.isFinishing());
        assertEquals(2, backend.store().comments(101).size());

        send(compose, "发音讲得很清楚");
        waitFor("the comment sent", compose::isFinishing);
        JsonObject made = stored("发音讲得很清楚");
        assertEquals(1001, made.get("userID").getAsInt());
        assertEquals(0, made.get("parentID").getAsInt());
        // The result intent carries the new comment as a parcel under the same key the caller
        // uses. Its id is the one the backend assigned.
        Comment back = shadowOf(compose).getResultIntent().getParcelableExtra("CommentComposeActivityCommentObject");
        assertEquals(made.get("id").getAsString(), back.getId());

        // Passing a Comment with id "1" under that key turns the screen into a reply, stored with
        // parentID 1.
        Comment first = new Comment();
        first.setId("1");
        Activity reply = launch(CommentComposeActivity.class, new Intent(course, CommentComposeActivity.class).putExtra("courseid", "101")
                .putExtra("CommentComposeActivityCommentObject", first));
        assertTrue(texts(reply.getWindow().getDecorView()).contains("回复评论"));
        send(reply, "同意");
        waitFor("the reply sent", reply::isFinishing);
        assertEquals(1, stored("同意").get("parentID").getAsInt());
    }

    /** A comment at its 500 characters keeps its text when one more is typed at the start. */
    @Test
    public void aFullCommentRefusesTheTypedCharacter() {
        Activity course = CourseSteps.openCourse("student1", "大学英语入门");
        Activity compose = launch(CommentComposeActivity.class, new Intent(course, CommentComposeActivity.class).putExtra("courseid", "101"));
        EditText field = compose.findViewById(R.id.comment_compose_edittext);
        // The text is 499 characters of one kind plus "!", 500 in all. Inserting "x" at the start
        // leaves it unchanged, so the insertion is refused as a whole rather than the end being
        // cut.
        String full = new String(new char[499]).replace('\0', '好') + "!";
        field.setText(full);
        field.getText().insert(0, "x");
        assertEquals(full, field.getText().toString());
    }
}
