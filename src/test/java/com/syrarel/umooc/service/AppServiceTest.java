/*
 * Checks that AppService logs a spoken-evaluation record to the backend twice: once when it is
 * first sent, and once after its response fields are set. log builds the intent with the record
 * class's simple name as both action and extra key. It then runs the IntentService's handler
 * synchronously through Robolectric.
 */
package com.syrarel.umooc.service;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.model.UMEvaluateRecord;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class AppServiceTest extends AppTestCase {

    static void log(UMEvaluateRecord record) {
        // As the Recorder plugin sends it.
        Intent i = new Intent(LEIApplication.getInstance(), AppService.class).setAction(UMEvaluateRecord.class.getSimpleName())
                .putExtra(UMEvaluateRecord.class.getSimpleName(), record);
        // handleIntent runs the handler on the test thread, so the record reaches the store before
        // log returns.
        Robolectric.buildIntentService(AppService.class, i).create().handleIntent();
    }

    @Test
    public void aSpokenRecordIsLoggedThenItsAnswer() {
        login("student1", "123456");
        UMEvaluateRecord record = new UMEvaluateRecord(1001, "hello", "read_word");
        log(record);
        // The same record object is sent again; once it is marked as answered, the second call is
        // logged as addResponse rather than addRequest.
        record.setResponse(true);
        record.setSuccess(true);
        record.setScore(86);
        log(record);
        List<JsonObject> logged = backend.store().spokenRecords();
        assertEquals(2, logged.size());
        assertEquals("addRequest", logged.get(0).get("kind").getAsString());
        assertEquals("hello", logged.get(0).get("refText").getAsString());
        // The user id is stored as a string.
        assertEquals("1001", logged.get(0).get("userID").getAsString());
        assertEquals("addResponse", logged.get(1).get("kind").getAsString());
        assertEquals(86, logged.get(1).get("score").getAsInt());
    }
}
