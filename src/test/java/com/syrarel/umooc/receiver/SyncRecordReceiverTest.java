/*
 * Sends the sync_course broadcast with success false, then true, and checks that only the
 * successful one leads to exactly one mystorecourseupdate broadcast, counted with
 * PushNotificationReceiverTest's helper.
 */
package com.syrarel.umooc.receiver;

import android.content.Intent;

import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.LEIApplication;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class SyncRecordReceiverTest extends AppTestCase {

    /** A successful sync result is relayed as a course-list update; a failed one is not. */
    @Test
    public void successRelayed() {
        LEIApplication app = LEIApplication.getInstance();
        app.sendBroadcast(new Intent("com.syrarel.umooc.action.sync_course").putExtra("success", false));
        // Idling after each send lets the receiver run before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(PushNotificationReceiverTest.broadcasts().contains("com.syrarel.umooc.action.mystorecourseupdate"));
        app.sendBroadcast(new Intent("com.syrarel.umooc.action.sync_course").putExtra("success", true));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A count of exactly one also shows the failed result added nothing.
        assertEquals(1, java.util.Collections.frequency(PushNotificationReceiverTest.broadcasts(), "com.syrarel.umooc.action.mystorecourseupdate"));
    }
}
