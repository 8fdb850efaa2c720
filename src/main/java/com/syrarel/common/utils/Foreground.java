/*
 * Counts resumed activities through lifecycle callbacks registered on the application and reports
 * foreground while the count is above zero. init must run before get, which otherwise throws.
 * Calling init again with the same application returns the existing instance, while a different
 * application gets a fresh instance registered on it.
 */
package com.syrarel.common.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks whether any activity of the app is resumed.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {
    private static Foreground instance;
    private static Application app;
    /**
     * Resumes minus pauses seen since this instance was registered.
     */
    private int resumed;

    public static Foreground init(Application application) {
        if (instance == null || app != application) {
            instance = new Foreground();
            app = application;
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static Foreground get() {
        if (instance == null) {
            throw new IllegalStateException("Foreground is not initialised");
        }
        return instance;
    }

    public boolean isForeground() {
        return resumed > 0;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Guarded so an unmatched pause cannot push the count below zero.
        if (resumed > 0) resumed--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
