/*
 * Answers whether an app is installed by asking the package manager for its package info; each
 * public check tests one fixed package name through isInstalled.
 */
package com.syrarel.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isQQClientAvailable(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean isWeixinAvilible(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }
}
