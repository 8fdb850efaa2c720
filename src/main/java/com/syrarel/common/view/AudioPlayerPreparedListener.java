/*
 * When a PLMediaPlayer is prepared, it runs the AudioPlayer's playUpdateView before starting
 * playback, so the timer and labels are ready first.
 */
package com.syrarel.common.view;

import com.pili.pldroid.player.PLMediaPlayer;

class AudioPlayerPreparedListener implements PLMediaPlayer.OnPreparedListener {

    final AudioPlayer audioPlayer;

    AudioPlayerPreparedListener(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    @Override
    public void onPrepared(PLMediaPlayer plMediaPlayer, int preparedTime) {
        audioPlayer.playUpdateView();
        plMediaPlayer.start();
    }
}
