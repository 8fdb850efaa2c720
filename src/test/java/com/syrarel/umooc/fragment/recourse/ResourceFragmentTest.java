/*
 * Checks that the resources tab loads a web page chosen by role into its Cordova web view: the
 * student page after a student login and the teacher page after a teacher login.
 */
package com.syrarel.umooc.fragment.recourse;

import android.app.Activity;
import android.view.View;

import com.syrarel.cordova.WebActivityTest;
import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.util.WebURLConstans;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ResourceFragmentTest extends AppTestCase {

    /**
     * Waits for the fragment tagged recource_click to have a view, then returns the Cordova web
     * view found inside it by WebActivityTest.webView.
     */
    static CordovaWebView openResourceTab(Activity main) {
        main.findViewById(R.id.resource_rela).performClick();
        waitFor("the resources tab", () -> main.getFragmentManager().findFragmentByTag("recource_click") != null
                && main.getFragmentManager().findFragmentByTag("recource_click").getView() != null);
        View tab = main.getFragmentManager().findFragmentByTag("recource_click").getView();
        return WebActivityTest.webView(tab);
    }

    @Test
    public void loadsTheResourcePageOfTheRole() {
        CordovaWebView student = openResourceTab(login("student1", "123456"));
        waitFor("the page", () -> shadowOf(student).getLastLoadedUrl() != null);
        assertEquals(WebURLConstans.RECOURSE_STU, shadowOf(student).getLastLoadedUrl());
        // A new login gives a new main activity, whose tab must load the teacher page.
        CordovaWebView teacher = openResourceTab(login("teacher1", "123456"));
        waitFor("the page", () -> shadowOf(teacher).getLastLoadedUrl() != null);
        assertEquals(WebURLConstans.RECOURSE_TEA, shadowOf(teacher).getLastLoadedUrl());
    }
}
