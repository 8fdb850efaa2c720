/*
 * Declares the four views of a question title (an audio player, an image, a text and a video
 * player) as final fields. A concrete subclass supplies them through the protected constructor.
 * The static inflate and bind return whatever binding DataBindingUtil creates for the layout,
 * typed as this base class.
 */
package com.syrarel.dongcai.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrarel.dongcai.R;

/**
 * Written by hand as the data-binding compiler would emit it: the base of
 * CoursePracticeQuestionTitleViewBindingImpl (layout course_practice_question_title_view).
 */
public abstract class CoursePracticeQuestionTitleViewBinding extends ViewDataBinding {
    public final com.syrarel.common.view.AudioPlayer audioPlayer;
    public final android.widget.ImageView questionTitleImg;
    public final android.widget.TextView questionTitleTextview;
    public final com.syrarel.umooc.player.videoPlayer.VideoPlayerView questionTitleVideo;

    protected CoursePracticeQuestionTitleViewBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
            com.syrarel.common.view.AudioPlayer audioPlayer, android.widget.ImageView questionTitleImg,
            android.widget.TextView questionTitleTextview, com.syrarel.umooc.player.videoPlayer.VideoPlayerView questionTitleVideo) {
        // localFieldCount comes from the subclass and sizes the base class's table of observed
        // fields.
        super(bindingComponent, root, localFieldCount);
        this.audioPlayer = audioPlayer;
        this.questionTitleImg = questionTitleImg;
        this.questionTitleTextview = questionTitleTextview;
        this.questionTitleVideo = questionTitleVideo;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false means that, at this level, no observed field change triggers a rebind.
        return false;
    }

    public static CoursePracticeQuestionTitleViewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.course_practice_question_title_view, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static CoursePracticeQuestionTitleViewBinding bind(View view) {
        // DataBindingUtil picks the concrete binding from the view's layout tag, and the generic
        // result is returned as this base type.
        return DataBindingUtil.bind(view, DataBindingUtil.getDefaultComponent());
    }
}
