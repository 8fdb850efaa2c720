/*
 * Resets an AudioPlayer's controls when a PLMediaPlayer finishes, matching the player's own
 * MediaPlayer completion listener. In controller style it clears the button, cancels and drops the
 * shared timer, and shows "--:--" with the bar at 0; in normal style it restores the play icon. It
 * writes the view's package-private fields directly.
 */
package com.syrarel.common.view;

import com.pili.pldroid.player.PLMediaPlayer;
import com.syrarel.dongcai.R;

class AudioPlayerCompletionListener implements PLMediaPlayer.OnCompletionListener {

    final AudioPlayer audioPlayer;

    AudioPlayerCompletionListener(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    @Override
    public void onCompletion(PLMediaPlayer plMediaPlayer) {
        if (audioPlayer.style == AudioPlayer.StyleController) {
            audioPlayer.audioPlayerLayoutBinding.playImg.setSelected(false);
            if (audioPlayer.mPlayerTimer != null) {
                audioPlayer.mPlayerTimer.cancel();
                audioPlayer.mPlayerTimer = null;
            }
            audioPlayer.audioPlayerLayoutBinding.audioPlayTime.setText("--:--");
            audioPlayer.audioPlayerLayoutBinding.audioProgress.setEnabled(false);
            audioPlayer.audioPlayerLayoutBinding.audioProgress.setProgress(0);
        } else if (audioPlayer.style == AudioPlayer.StyleNormal) {
            audioPlayer.audioPlayerLayoutBinding.audioPlayCtlImg.setImageResource(R.drawable.option_play);
        }
    }
}
