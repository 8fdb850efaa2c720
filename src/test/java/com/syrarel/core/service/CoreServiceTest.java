/*
 * Checks that, after a login, running CoreService with the push action leaves the account with a
 * push tag for the user's class and without one for another class. Robolectric records the
 * services the app starts instead of running them. runStarted therefore finds the recorded intent
 * and builds and starts the service itself.
 */
package com.syrarel.core.service;

import android.app.Activity;
import android.content.Intent;

import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.manager.ManagerFactory;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Set;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CoreServiceTest extends AppTestCase {

    /** Runs the service with the intent the main screen started for the given action. */
    static void runStarted(Activity main, String action) {
        Intent i;
        // Recorded intents are taken in order, and ones with other actions are dropped for good. A
        // later call only sees starts made after this one. startCommand(0, 1) passes flags 0 and
        // start id 1. An AssertionError is thrown if no intent matches.
        while ((i = shadowOf(main.getApplication()).getNextStartedService()) != null) {
            if (action.equals(i.getAction())) {
                Robolectric.buildService(CoreService.class, i).create().startCommand(0, 1);
                return;
            }
        }
        throw new AssertionError("not started: " + action);
    }

    @Test
    public void pushTagsAreSetAfterLogin() {
        Activity main = login("student1", "123456");
        runStarted(main, "com.syrarel.umooc.push");
        // Waits until the set is both non-null and non-empty, checking null first so size() is
        // never called on null.
        waitFor("the push tags", () -> ManagerFactory.managerFactory().accountManager().getAccount().getPushIDs() != null
                && ManagerFactory.managerFactory().accountManager().getAccount().getPushIDs().size() > 0);
        Set<String> tags = ManagerFactory.managerFactory().accountManager().getAccount().getPushIDs();
        // The set's toString is the failure message, so a failing check shows every tag the
        // account holds.
        assertTrue(tags.toString(), tags.contains("class_301"));
        assertFalse(tags.toString(), tags.contains("class_302"));
    }
}
