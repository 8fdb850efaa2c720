// Stand-in for SuperToasts 2's SuperActivityToast: a SuperToast made for an Activity.
package com.github.johnpersano.supertoasts.library;

import android.content.Context;

public class SuperActivityToast extends SuperToast {
    private SuperActivityToast(Context context) {
        super(context);
    }

    public static SuperActivityToast create(Context context, Style style) {
        return new SuperActivityToast(context);
    }
}
