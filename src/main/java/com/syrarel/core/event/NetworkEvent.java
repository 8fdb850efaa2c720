/*
 * A process-wide Observable for connectivity changes. onChange marks the state changed before
 * notifying, because Observable skips notifyObservers otherwise.
 */
package com.syrarel.core.event;

import java.util.Observable;

public class NetworkEvent extends Observable {
    private static NetworkEvent networkEvent = new NetworkEvent();

    private NetworkEvent() {
    }

    public static NetworkEvent networkEvent() {
        return networkEvent;
    }

    /**
     * The connectivity changed.
     */
    public void onChange() {
        setChanged();
        notifyObservers();
    }
}
