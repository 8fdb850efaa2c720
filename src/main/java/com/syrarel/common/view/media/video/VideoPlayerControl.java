/*
 * Playback control bar that inflates its layout through data binding and then updates the bound
 * views for total time, current time and seek position. The long overloads format
 * milliseconds-style values with TimeUtil.lToS and pass the result to the String overloads. The
 * binding object is created in the constructor and is the only way the setters reach the child
 * views.
 */
package com.syrarel.common.view.media.video;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.syrarel.dongcai.R;
import com.syrarel.dongcai.databinding.VideoPlayerControlsBinding;
import com.syrarel.umooc.util.TimeUtil;
import com.syrarel.umooc.util.ViewUtil;

public class VideoPlayerControl extends LinearLayout {
    private VideoPlayerControlsBinding binding;

    public VideoPlayerControl(Context context) {
        this(context, null);
    }

    public VideoPlayerControl(Context context, AttributeSet attrs) {
        // This constructor passes -1 as the default style attribute on its way to the
        // three-argument constructor.
        this(context, attrs, -1);
    }

    public VideoPlayerControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    private void setupView() {
        // attachToRoot is true, so the inflated layout becomes a child of this view, and the
        // returned binding holds references to the seek bar and time labels.
        binding = DataBindingUtil.inflate(ViewUtil.getInflater(getContext()), R.layout.video_player_controls, this, true);
    }

    public void setTotalTime(String totalTime) {
        binding.tvTotalTime.setText(totalTime);
    }

    /**
     * Converts the value with TimeUtil.lToS and then uses the String overload, so both overloads
     * write to the same label.
     */
    public void setTotalTime(long totalTime) {
        setTotalTime(TimeUtil.lToS(totalTime));
    }

    public void setCurrentTime(String currentTime) {
        binding.tvPlayTime.setText(currentTime);
    }

    /**
     * Formats the value the same way as setTotalTime(long) and writes it to the play-time label.
     */
    public void setCurrentTime(long currentTime) {
        setCurrentTime(TimeUtil.lToS(currentTime));
    }

    /**
     * The value goes straight to the seek bar, which interprets it against its own maximum.
     */
    public void setProgress(int progress) {
        binding.seekbar.setProgress(progress);
    }
}
