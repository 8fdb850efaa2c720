/*
 * startAnimation and stopAnimation pair up: stop halts a frame animation and also clears any view
 * animation, so it undoes either branch of start.
 */
package com.mivatro.uilib.utils;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Loading spinners: a frame animation drawable is started, any other image turns round.
 */
public class AnimationUtils {

    public static void startAnimation(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        } else {
            startRotateAnimation(view);
        }
    }

    public static void startRotateAnimation(ImageView view) {
        // Pivots are relative to the view itself at 0.5, so the image turns about its centre.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn per second, repeated without end, at constant speed.
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        view.startAnimation(rotate);
    }

    public static void stopAnimation(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        // Runs in both cases, which removes the rotation that startAnimation falls back to.
        view.clearAnimation();
    }
}
