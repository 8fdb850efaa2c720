/*
 * Logs each buffering percentage reported by a PLMediaPlayer; the AudioPlayer it holds is not used
 * in its callback.
 */
package com.syrarel.common.view;

import com.pili.pldroid.player.PLMediaPlayer;
import com.syrarel.umooc.util.LogUtil;

class AudioPlayerBufferingListener implements PLMediaPlayer.OnBufferingUpdateListener {

    final AudioPlayer audioPlayer;

    AudioPlayerBufferingListener(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    @Override
    public void onBufferingUpdate(PLMediaPlayer plMediaPlayer, int percent) {
        LogUtil.err("onBufferingUpdate==" + percent);
    }
}
