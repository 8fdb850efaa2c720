/*
 * Drives a class's details screen, reached from the class list and the members screen, through
 * quitting. With exit approval on, quitting files an application that the student can withdraw.
 * With exitClassApproval set to 0, quitting removes the member at once and closes the screen. The
 * helpers read member status for class 301 from the backend store and scan the broadcasts recorded
 * by Robolectric.
 */
package com.syrarel.umooc.message.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;

import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.syrarel.umooc.classes.activity.ClassesActivityTest.openClass;
import static com.syrarel.umooc.classes.activity.ClassesActivityTest.openClasses;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClassDetailsActivityTest extends AppTestCase {

    /**
     * Opens the user's class list, then the named class's members screen, then the details screen
     * through the title bar's right text; fails if another activity opens.
     */
    static Activity openDetails(String user) {
        Activity members = openClass(openClasses(user), "英语一班");
        members.findViewById(R.id.title_right_text).performClick();
        Activity details = follow(members);
        assertTrue(details instanceof ClassDetailsActivity);
        return details;
    }

    /**
     * Returns the status field of the user's member row in class 301, or Integer.MIN_VALUE when no
     * row exists; the no-approval test reads that as the member being removed.
     */
    static int status(int userID) {
        for (com.google.gson.JsonObject m : backend.store().members(301)) if (m.get("userID").getAsInt() == userID) return m.get("status").getAsInt();
        return Integer.MIN_VALUE;
    }

    static boolean broadcast(String action) {
        // Scans every broadcast recorded on the application since the last clear, so a match may
        // come from an earlier action unless the list was cleared first.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent i : sent) if (action.equals(i.getAction())) return true;
        return false;
    }

    /**
     * Taps quit and accepts the confirm dialog that follows; callers first wait for the quit
     * button to be shown.
     */
    static void quit(Activity details) {
        details.findViewById(R.id.exit_button).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.forward_confirm).performClick();
    }

    @Test
    public void studentAsksToQuitAndWithdrawsTheApplication() {
        Activity details = openDetails("student1");
        Button exit = details.findViewById(R.id.exit_button);
        waitFor("the members", () -> texts(details.getWindow().getDecorView()).contains("学生（2）"));
        assertTrue(texts(details.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("老师（1）", "王老师", "张华", "EN0301")));
        waitFor("the quit button", () -> exit.isShown());
        // Class 301 needs the teacher's approval to quit: the request waits.
        quit(details);
        waitFor("the quit application", () -> status(1001) == -2);
        waitFor("the withdraw label", () -> exit.getText().toString().equals(details.getString(R.string.operation_revocation_apply)));
        assertTrue(broadcast("ACTION_CLASS"));
        // Clearing the recorded broadcasts makes the next check prove that the withdrawal sends
        // its own broadcast.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        exit.performClick();
        waitFor("the withdrawal", () -> status(1001) == 1);
        waitFor("the quit label", () -> exit.getText().toString().equals(details.getString(R.string.operation_quit_class)));
        assertTrue(broadcast("ACTION_CLASS"));
    }

    @Test
    public void studentQuitsAClassWithoutApproval() {
        // Setting exitClassApproval to 0 on the stored class before the screen opens selects the
        // immediate quit path.
        backend.store().clazz(301).addProperty("exitClassApproval", 0);
        Activity details = openDetails("student1");
        waitFor("the quit button", () -> details.findViewById(R.id.exit_button).isShown());
        quit(details);
        waitFor("the screen to close", details::isFinishing);
        assertEquals(Integer.MIN_VALUE, status(1001));
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertTrue(broadcast("class_changed_action"));
    }
}
