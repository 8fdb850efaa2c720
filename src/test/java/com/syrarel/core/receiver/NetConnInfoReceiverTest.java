/*
 * Checks that connectivity broadcasts become NetworkEvent notifications and that only a broadcast
 * for a connected network starts SyncService with the action "sync". change builds a
 * CONNECTIVITY_ACTION intent that carries a Wi-Fi NetworkInfo in the requested state. The test
 * counts the calls made to a registered observer and reads the services the application has
 * started.
 */
package com.syrarel.core.receiver;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syrarel.core.event.NetworkEvent;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.service.SyncService;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Observer;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class NetConnInfoReceiverTest extends AppTestCase {

    /**
     * The flag sets both the detailed state and the state, CONNECTED or DISCONNECTED. The type is
     * Wi-Fi, the subtype is 0 and isAvailable is true.
     */
    static Intent change(boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
    }

    @Test
    public void aNetworkChangeStartsTheSync() {
        Activity main = login("student1", "123456");
        AtomicInteger events = new AtomicInteger();
        // The observer only counts calls. It is removed in finally so it does not stay registered
        // after the test, even when an assertion fails.
        Observer o = (obs, data) -> events.incrementAndGet();
        NetworkEvent.networkEvent().addObserver(o);
        try {
            // getNextStartedService removes each recorded start, so this empty loop discards the
            // services started during login before the broadcasts are sent.
            while (shadowOf(main.getApplication()).getNextStartedService() != null) { }
            main.sendBroadcast(change(false));
            waitFor("the network event", () -> events.get() == 1);
            // The disconnect produced an event but started no service.
            assertNull(shadowOf(main.getApplication()).getNextStartedService());

            main.sendBroadcast(change(true));
            // peekNextStartedService waits without consuming, so the following
            // getNextStartedService still returns this intent.
            waitFor("the sync", () -> shadowOf(main.getApplication()).peekNextStartedService() != null);
            Intent sync = shadowOf(main.getApplication()).getNextStartedService();
            assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
            assertEquals("sync", sync.getAction());
            // The count is two: one event for the disconnect and one for the connect.
            assertEquals(2, events.get());
        } finally {
            NetworkEvent.networkEvent().deleteObserver(o);
        }
    }
}
