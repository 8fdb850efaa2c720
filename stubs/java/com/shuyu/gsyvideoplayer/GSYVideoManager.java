// Stand-in for GSYVideoPlayer's GSYVideoManager: this player caches nothing, so there is nothing to clear.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

public class GSYVideoManager {
    public static void clearAllDefaultCache(Context context) {
    }
}
