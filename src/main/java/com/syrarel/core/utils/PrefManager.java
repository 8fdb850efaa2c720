/*
 * Wraps one private SharedPreferences file, named by the caller, for boolean reads with a default
 * and boolean writes.
 */
package com.syrarel.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    private final SharedPreferences pref;

    public PrefManager(Context context, String prefName) {
        pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return pref.getBoolean(key, defValue);
    }

    public void put(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so
        // put does not wait for the disk.
        pref.edit().putBoolean(key, value).apply();
    }
}
