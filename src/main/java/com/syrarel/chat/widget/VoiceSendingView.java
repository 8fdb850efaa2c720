/*
 * Overlay shown while a voice message records, switching between an animated microphone with a
 * hint and a cancel state with a second image and warning background. All three methods drive the
 * one AnimationDrawable taken from the mic image.
 */
package com.syrarel.chat.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrarel.dongcai.R;

public class VoiceSendingView extends RelativeLayout{
    private ImageView micImage;

    private TextView recordingHint;

    private ImageView outside;

    private AnimationDrawable frameAnimation;
    public VoiceSendingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.voice_sending, this);
        micImage = (ImageView) findViewById(R.id.mic_image);
        micImage.setBackgroundResource(com.mivatro.chatlib.R.drawable.animation_voice);
        // getBackground returns the drawable set just above, which the cast expects to be a frame
        // animation.
        frameAnimation = (AnimationDrawable) micImage.getBackground();

        recordingHint = (TextView) findViewById(R.id.recording_hint);

        outside = (ImageView) findViewById(R.id.outside_image);
    }
    /**
     * Guarded by isRunning, so repeated calls while recording do nothing; the text, background and
     * image swap apply only on entering this state.
     */
    public void showRecording(){
        if(!frameAnimation.isRunning()) {
            frameAnimation.start();
            recordingHint.setText(getContext().getString(R.string.move_up_to_cancel));
            recordingHint.setBackgroundColor(0x00000000);
            if(outside.getVisibility() == View.VISIBLE) outside.setVisibility(View.GONE);
            if(micImage.getVisibility() == View.GONE) micImage.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Unguarded: every call stops the animation, sets the cancel text and background, and swaps
     * the mic image for the outside image.
     */
    public void showCancel(){
        frameAnimation.stop();
        recordingHint.setText(getContext().getString(R.string.release_to_cancel));
        recordingHint.setBackgroundResource(R.drawable.recording_cancel_bg);
        if(micImage.getVisibility() == View.VISIBLE) micImage.setVisibility(View.GONE);
        if(outside.getVisibility() == View.GONE) outside.setVisibility(View.VISIBLE);
        recordingHint.setBackgroundResource(R.drawable.recording_cancel_bg);
    }

    /**
     * Only the animation stops; texts and visibilities stay as last set.
     */
    public void release(){
        frameAnimation.stop();
    }
}
