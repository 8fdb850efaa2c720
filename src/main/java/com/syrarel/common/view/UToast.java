/*
 * Shows at most one activity-bound SuperActivityToast from this class at a time: makeText
 * dismisses the toast kept in the static field before building a new grey one with fixed frame,
 * colour and animation settings. makeText does not show the toast; it returns it for the caller to
 * show.
 */
package com.syrarel.common.view;

import android.app.Activity;
import android.content.Context;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.github.johnpersano.supertoasts.library.SuperToast;
import com.github.johnpersano.supertoasts.library.utils.PaletteUtils;

/**
 * 统一的Toast
 */
public class UToast {

    private static SuperToast superToast;

    public UToast(Context context) {
    }

    public static SuperToast makeText(Activity context, int resId, int duration) {
        // Resolves the string resource through the activity, then delegates to the text overload.
        return makeText(context, context.getResources().getString(resId), duration);
    }


    public static SuperToast makeText(Activity context, String text, int duration) {
        if (superToast != null) {
            superToast.dismiss();
            superToast = null;
        }
        // A duration of 0 becomes 2000 ms, and any other value becomes 3500 ms.
        superToast = SuperActivityToast.create(context, Style.grey())
                .setText(text)
                .setDuration(duration == 0 ? 2000 : 3500)
                .setFrame(1)
                .setColor(PaletteUtils.getSolidColor("757575"))
                .setAnimations(4);
        return superToast;
    }

}
