/*
 * IntentService whose handler is empty, so each intent it receives is consumed with no effect.
 */
package com.syrarel.umooc.service;

import android.app.IntentService;
import android.content.Intent;

public class LogService extends IntentService {

    public LogService() {
        super("logservice");
    }

    public LogService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

}
