/*
 * Holds an AudioPlayer but takes no action when a PLMediaPlayer seek completes.
 */
package com.syrarel.common.view;

import com.pili.pldroid.player.PLMediaPlayer;

class AudioPlayerSeekCompleteListener implements PLMediaPlayer.OnSeekCompleteListener {

    final AudioPlayer audioPlayer;

    AudioPlayerSeekCompleteListener(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    @Override
    public void onSeekComplete(PLMediaPlayer plMediaPlayer) {
    }
}
