// Stand-in for SuperToasts 2's SuperToast: shows its text as a plain android.widget.Toast.
package com.github.johnpersano.supertoasts.library;

import android.content.Context;
import android.widget.Toast;

public class SuperToast {
    protected final Context context;
    private String text;
    private int duration;
    private Toast toast;

    protected SuperToast(Context context) {
        this.context = context;
    }

    public SuperToast setText(String text) {
        this.text = text;
        return this;
    }

    /** In milliseconds; above 2000 shows a long toast. */
    public SuperToast setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public SuperToast setFrame(int frame) {
        return this;
    }

    public SuperToast setColor(int color) {
        return this;
    }

    public SuperToast setAnimations(int animations) {
        return this;
    }

    /**
     * This stub shows a plain Toast, short or long. SuperToasts instead draws its own view for the
     * exact duration, with the colour, frame and animations that were set.
     */
    public void show() {
        toast = Toast.makeText(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }

    public void dismiss() {
        if (toast != null) {
            toast.cancel();
        }
    }
}
