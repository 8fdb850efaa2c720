/*
 * Covers the settings path that deletes downloaded course packages. It logs in on Wi-Fi, fetches
 * course 101's package through PackageManager, and confirms the download directory exists. It then
 * moves through the mine tab and the settings screen to the clear screen. "Clear all" must delete
 * the directory, reset the course status, empty the list and show the empty view, all without
 * waiting.
 */
package com.syrarel.umooc.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.course.CourseSteps;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.manager.PackageManager;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DownloadsClearActivityTest extends AppTestCase {

    @Test
    public void downloadedCourseIsCleared() {
        // Network state is set before login so that the later package request runs under Wi-Fi
        // conditions.
        CourseSteps.onWifi();
        Activity main = login("student1", "123456");
        // The course list loads asynchronously after login, and getStoreCourse returns null until
        // course 101 has been stored.
        waitFor("the course list", () -> ManagerFactory.managerFactory().courseManager().getStoreCourse("101") != null);
        StoreCourse course = ManagerFactory.managerFactory().courseManager().getStoreCourse("101");
        // The course package is fetched as the course page does.
        new PackageManager(main).requestPackage(course, new PackageManager.PackageManagerCallback() {
            // The callbacks do nothing, and the test polls the course status instead.
            public void onPackageRequestFinish() { }
            public void onPackageRequestFail(String error) { }
            public void onPackageRequestProcess(int progress) { }
        });
        // 3 is the status this test expects once the package has been fetched and stored, after
        // which getDownload names an existing directory.
        waitFor("the course package", () -> course.getStatus() == 3);
        File dir = new File(course.getDownload());
        assertTrue(dir.isDirectory());

        main.findViewById(R.id.mine_rela).performClick();
        // The setting row is looked up only after the mine tab has been built, so the test waits
        // for it before clicking.
        waitFor("the mine tab", () -> main.findViewById(R.id.mine_setting_rela) != null);
        main.findViewById(R.id.mine_setting_rela).performClick();
        Activity settings = follow(main);
        settings.findViewById(R.id.clean_course).performClick();
        Activity clear = follow(settings);
        ListView list = clear.findViewById(R.id.downloads_listview);
        // The adapter holds exactly one entry, the downloaded course's title as a plain string.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("大学英语入门", list.getAdapter().getItem(0));

        clear.findViewById(R.id.downloads_clear_all).performClick();
        // These checks run straight after the click, so the delete, the status reset to 1 and the
        // list refresh must all happen synchronously.
        assertFalse(dir.exists());
        assertEquals(1, course.getStatus());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, clear.findViewById(R.id.downloads_empty).getVisibility());
    }
}
