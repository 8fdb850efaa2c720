/*
 * Runs a runtime-permission check from an activity. chekPermissions either reports success at once
 * or asks the system for the missing permissions, and the activity must forward its
 * onRequestPermissionsResult here to get the callback. One shared instance holds one pending
 * callback, so a second request made before the first answer replaces the first callback.
 */
package com.syrarel.umooc.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限: 已全部授予时直接回调, 否则申请后在 onRequestPermissionsResult 中回调
 */
public class PermissionsUtils {
    /**
     * Results carrying any other request code are ignored.
     */
    private static final int REQUEST_CODE = 100;
    private static PermissionsUtils instance;
    private IPermissionsResult mPermissionsResult;

    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }

    public static PermissionsUtils getInstance() {
        if (instance == null) {
            instance = new PermissionsUtils();
        }
        return instance;
    }

    public void chekPermissions(Activity context, String[] permissions, IPermissionsResult permissionsResult) {
        mPermissionsResult = permissionsResult;
        // Only permissions not yet granted are requested; an empty permissions array counts as all
        // granted.
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            mPermissionsResult = null;
            permissionsResult.passPermissons();
        } else {
            ActivityCompat.requestPermissions(context, denied.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        // Also ignored when no request is pending, such as a repeated result.
        if (requestCode != REQUEST_CODE || mPermissionsResult == null) return;
        IPermissionsResult callback = mPermissionsResult;
        // Cleared before calling back, so the callback can start a new check.
        mPermissionsResult = null;
        // An empty result array, as when the request is interrupted, counts as refused.
        boolean passed = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) passed = false;
        }
        if (passed) {
            callback.passPermissons();
        } else {
            callback.forbitPermissons();
        }
    }
}
