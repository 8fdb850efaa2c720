package com.mivatro.chatlib.event;

import java.util.Observable;

/**
 * Fired when the local message store was reloaded; chat screens then read their messages again.
 */
public class RefreshEvent extends Observable {
    private static final RefreshEvent instance = new RefreshEvent();

    private RefreshEvent() {
    }

    public static RefreshEvent getInstance() {
        return instance;
    }
}
