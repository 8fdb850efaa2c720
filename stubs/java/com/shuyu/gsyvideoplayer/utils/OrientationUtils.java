// Stand-in for GSYVideoPlayer's OrientationUtils (no orientation sensor here).
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

/**
 * Turns the activity between landscape and portrait on request (there is no orientation sensor here to
 * follow).
 */
public class OrientationUtils {
    private final Activity activity;

    public OrientationUtils(Activity activity, GSYVideoPlayer player) {
        this.activity = activity;
    }

    /** Following the sensor is what this switches; without a sensor there is nothing to switch. */
    public void setEnable(boolean enable) {
    }

    /** Stops following the sensor for good; without a sensor nothing is registered. */
    public void releaseListener() {
    }

    public void resolveByClick() {
        activity.setRequestedOrientation(landscape()
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /** Back to portrait if needed; returns the delay (ms) the turn takes, 0 when none. */
    public int backToProtVideo() {
        if (!landscape()) {
            return 0;
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return 500;
    }

    private boolean landscape() {
        return activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }
}
