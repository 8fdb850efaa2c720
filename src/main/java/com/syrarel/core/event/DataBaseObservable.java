/*
 * A shared Observable, reached through a synchronized lazy accessor, that broadcasts NotifyData
 * events: notifyServer sends a SERVER event without data, and notifyClient sends a CLIENT event
 * carrying the given object.
 */
package com.syrarel.core.event;

import java.util.Observable;

public class DataBaseObservable extends Observable {

    public static String MEDIA_STOP  = "stopMedia";
    public static String MEDIA_PAUSE = "pauseMedia";

    private static DataBaseObservable dataBaseObservable;

    public synchronized static DataBaseObservable dataBaseObservable() {
        if (dataBaseObservable == null) {
            dataBaseObservable = new DataBaseObservable();
        }
        return dataBaseObservable;
    }

    public void notifyServer() {
        setChanged();
        notifyObservers(new NotifyData(NotifyType.SERVER, null));
    }

    public void notifyClient(Object data) {
        setChanged();
        notifyObservers(new NotifyData(NotifyType.CLIENT, data));
    }

    @Override
    public void notifyObservers(Object data) {
        // With no observers registered, the broadcast is skipped; otherwise setChanged here lets
        // any notifyObservers call reach observers, even one made without a prior setChanged.
        if (countObservers() > 0) {
            setChanged();
            super.notifyObservers(data);
        }
    }

    public enum NotifyType {
        SERVER, CLIENT
    };

    public static class NotifyData {
        public NotifyType notifyType;
        public Object     data;

        public NotifyData(NotifyType nType, Object d) {
            notifyType = nType;
            data = d;
        }
    }

}
