package com.syrarel.umooc.service;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.record.dao.StudyRecordDao;
import com.syrarel.umooc.record.dao.SyncRecordDao;
import com.syrarel.umooc.record.table.StudyRecord;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SyncServiceTest extends AppTestCase {

    @Before
    public void storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StudyRecordDao.destroy();
        SyncRecordDao.destroy();
    }

    /** Runs the SyncService the app started with that action, as the system would. */
    public static void run(Application app, String action) {
        Intent service;
        do service = shadowOf(app).getNextStartedService(); while (service != null && !action.equals(service.getAction()));
        assertNotNull("no " + action + " service started", service);
        Robolectric.buildService(SyncService.class, service).create().startCommand(0, 1);
    }

    /** The main screen's "get" brings the server's study records into the app's store. */
    @Test
    public void getMergesServerRecords() {
        Activity main = login("student1", "123456");
        run(main.getApplication(), "get");
        waitFor("the server's record", () -> StudyRecordDao.getInstance(main).getStudyRecordsByCourseID(101).size() == 1);
        StudyRecord r = StudyRecordDao.getInstance(main).getStudyRecordsByCourseID(101).get(0);
        assertEquals(1111, r.getPageID());
        assertEquals(120, r.getStudyTime());
        assertEquals(1, r.getComplete());
    }

    /** A finished sync is relayed to the course lists. */
    @Test
    public void syncResultIsRelayed() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.syrarel.umooc.action.sync_course").putExtra("success", true));
        shadowOf(Looper.getMainLooper()).idle();
        boolean relayed = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) relayed |= "com.syrarel.umooc.action.mystorecourseupdate".equals(i.getAction());
        assertTrue(relayed);
    }

    /** A record download that failed after the stamp was taken is done on the next "get". */
    @Test
    public void getAfterAFailedDownloadStillFetchesTheRecords() {
        Activity main = login("student1", "123456");
        Intent get;
        do get = shadowOf(main.getApplication()).getNextStartedService(); while (!"get".equals(get.getAction()));
        // The record request fails once: the backend knows the user no more, while the stamp still answers.
        com.google.gson.JsonObject user = backend.store().user(1001);
        user.addProperty("userID", 0);
        SyncService failed = Robolectric.buildService(SyncService.class, get).create().startCommand(0, 1).get();
        waitFor("the failed get", () -> shadowOf(failed).isStoppedBySelf());
        assertTrue(StudyRecordDao.getInstance(main).getStudyRecordsByCourseID(101).isEmpty());

        user.addProperty("userID", 1001);
        SyncService again = Robolectric.buildService(SyncService.class, get).create().startCommand(0, 1).get();
        waitFor("the second get", () -> shadowOf(again).isStoppedBySelf());
        assertEquals(1, StudyRecordDao.getInstance(main).getStudyRecordsByCourseID(101).size());
    }
}
