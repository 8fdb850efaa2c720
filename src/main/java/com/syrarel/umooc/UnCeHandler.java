package com.syrarel.umooc;

import android.util.Log;

/**
 * Crash handler: logs the error, closes the app's activities, then hands the error on to the
 * handler that was installed before.
 */
public class UnCeHandler implements Thread.UncaughtExceptionHandler {
    private final LEIApplication application;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public UnCeHandler(LEIApplication application) {
        this.application = application;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("UnCeHandler", "uncaught exception in " + thread.getName(), ex);
        application.finishProgram();
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
