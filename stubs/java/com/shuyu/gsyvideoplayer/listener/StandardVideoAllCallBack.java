// Stand-in for GSYVideoPlayer's all-events callback: the player's prepared and fullscreen-left events.
package com.shuyu.gsyvideoplayer.listener;

public interface StandardVideoAllCallBack {
    void onPrepared(String url, Object... objects);

    void onQuitFullscreen(String url, Object... objects);
}
