/*
 * Implements the service connection callbacks as empty methods, so binding with it neither keeps
 * the binder nor reacts to disconnects.
 */
package com.syrarel.core.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class CoreServiceConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }
}
