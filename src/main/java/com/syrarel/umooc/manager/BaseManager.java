/*
 * Abstract base for managers that keeps a Context and requires subclasses to implement onDestroy.
 */
package com.syrarel.umooc.manager;

import android.content.Context;

public abstract class BaseManager {

    public Context mContext;

    public BaseManager(Context context) {
        this.mContext = context;
    }

    public abstract void onDestroy();

}
