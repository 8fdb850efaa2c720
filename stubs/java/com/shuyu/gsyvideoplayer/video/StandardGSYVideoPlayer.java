// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer: the player view that reports to an all-events callback.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class StandardGSYVideoPlayer extends GSYVideoPlayer {
    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only prepared and quit-fullscreen events reach this callback here.
     */
    public void setStandardVideoAllCallBack(StandardVideoAllCallBack callBack) {
        videoAllCallBack = callBack;
    }
}
