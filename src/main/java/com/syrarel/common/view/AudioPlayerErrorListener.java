/*
 * Logs a PLMediaPlayer error code and restores the AudioPlayer's idle look, matching the player's
 * own MediaPlayer error listener. In controller style it brings back the time label, stops and
 * hides the spinner, and deselects the button; in normal style it restores the play icon. It
 * returns false, leaving the error marked as unhandled.
 */
package com.syrarel.common.view;

import android.view.View;

import com.pili.pldroid.player.PLMediaPlayer;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.util.LogUtil;

class AudioPlayerErrorListener implements PLMediaPlayer.OnErrorListener {

    final AudioPlayer audioPlayer;

    AudioPlayerErrorListener(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    @Override
    public boolean onError(PLMediaPlayer plMediaPlayer, int error) {
        LogUtil.err("onError==" + error);
        if (audioPlayer.style == AudioPlayer.StyleController) {
            audioPlayer.audioPlayerLayoutBinding.audioPlayTime.setVisibility(View.VISIBLE);
            audioPlayer.audioPlayerLayoutBinding.audioPlayLoadingImg.setVisibility(View.GONE);
            audioPlayer.audioPlayerLayoutBinding.audioPlayLoadingImg.clearAnimation();
            audioPlayer.audioPlayerLayoutBinding.playImg.setSelected(false);
        } else if (audioPlayer.style == AudioPlayer.StyleNormal) {
            audioPlayer.audioPlayerLayoutBinding.audioPlayCtlImg.setImageResource(R.drawable.option_play);
        }
        return false;
    }
}
