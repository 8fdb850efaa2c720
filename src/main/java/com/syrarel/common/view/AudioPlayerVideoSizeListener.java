/*
 * Logs the width and height a PLMediaPlayer reports when its video size changes; the AudioPlayer
 * it holds is not used.
 */
package com.syrarel.common.view;

import com.pili.pldroid.player.PLMediaPlayer;
import com.syrarel.umooc.util.LogUtil;

class AudioPlayerVideoSizeListener implements PLMediaPlayer.OnVideoSizeChangedListener {

    final AudioPlayer audioPlayer;

    AudioPlayerVideoSizeListener(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    @Override
    public void onVideoSizeChanged(PLMediaPlayer plMediaPlayer, int width, int height) {
        LogUtil.err("onVideoSizeChanged======" + width + ":" + height);
    }
}
