/*
 * View helpers: an inflater for a context, a view's window position copied into a Location, and a
 * measure pass for a view that has not been laid out.
 */
package com.mivatro.uilib.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class ViewUtils {

    public static class Location {
        public int x;
        public int y;
    }

    public static LayoutInflater getInflater(Context context) {
        return LayoutInflater.from(context);
    }

    public static Location getLocationInWindow(View view) {
        int[] xy = new int[2];
        // Fills the array with the view's x and y in window pixels.
        view.getLocationInWindow(xy);
        Location location = new Location();
        location.x = xy[0];
        location.y = xy[1];
        return location;
    }

    /**
     * Measures a view that is not laid out yet; read getMeasuredWidth/Height afterwards.
     */
    public static void calcViewSize(View view) {
        // UNSPECIFIED with size 0 puts no limit on either axis, so the view reports its preferred
        // size.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
    }
}
