/*
 * Keeps one shared, lock-guarded list of service intents: callers add an intent when they start a
 * service and may remove it, and stopAll asks the given context to stop each listed one.
 */
package com.syrarel.core.utils;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Remembers the service intents started, so logout can stop them all.
 */
public class IntentManagerSingle {
    private static IntentManagerSingle instance = new IntentManagerSingle();
    private final List<Intent> intents = new ArrayList<>();

    public static IntentManagerSingle intentManagerSingle() {
        return instance;
    }

    public synchronized void addIntent(Intent intent) {
        intents.add(intent);
    }

    public synchronized void removeIntent(Intent intent) {
        intents.remove(intent);
    }

    public synchronized void stopAll(Context context) {
        for (Intent intent : intents) {
            context.stopService(intent);
        }
        // Clearing after the loop means a second stopAll call stops nothing until new intents are
        // added.
        intents.clear();
    }
}
