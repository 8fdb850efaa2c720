/*
 * Converts density-independent pixels to pixels for a float value by delegating to MetrisUtil.
 */
package com.syrarel.umooc.util;

import android.content.Context;

public class DipPxUtils {

    public static int dip2px(Context context, float dpValue) {
        return MetrisUtil.dip2Pixel(context, dpValue);
    }
}
