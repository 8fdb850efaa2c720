/*
 * Converts between dp and pixels by the display density, rounding to the nearest whole pixel or
 * dp, and reports the screen width in pixels.
 */
package com.syrarel.umooc.util;

import android.content.Context;

public class MetrisUtil {

	public static int dip2Pixel(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: 3dp at density 1.5 is 4.5, which
		// becomes 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int pixel2Dip(Context context, int pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static int screenWidthInPixels(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

}
