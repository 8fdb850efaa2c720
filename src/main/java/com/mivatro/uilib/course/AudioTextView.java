/*
 * Builds an audio row by inflating a layout with a progress view, a control image and a text view
 * into this LinearLayout, then forwards each setter to one of those views. The text is rendered
 * from HTML. Taps on the control image reach at most one Handler.Callback, and the Message it
 * receives has this view as its obj.
 */
package com.mivatro.uilib.course;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mivatro.uilib.R;
import com.mivatro.uilib.databinding.AudioTextLayoutBinding;
import com.mivatro.uilib.interfaces.IInitView;

import net.nightwhistler.htmlspanner.HtmlSpanner;

public class AudioTextView extends LinearLayout implements IInitView{
    private AudioTextLayoutBinding audioTextLayoutBinding;
    private Handler.Callback callback;

    public AudioTextView(Context context) {
        this(context,null);
    }

    public AudioTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    @Override
    public void setupView() {
        LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing attachToRoot true puts the inflated layout inside this view, and every setter
        // below works through the binding kept here.
        audioTextLayoutBinding = DataBindingUtil.inflate(layoutInflater, R.layout.audio_text_layout, this, true);
        // Passing this works because IInitView makes the class a click listener, so taps arrive in
        // onClick below.
        audioTextLayoutBinding.ctrImg.setOnClickListener(this);
    }

    public void setProgress(int progress){
        audioTextLayoutBinding.audioProgress.setProgress(progress);
    }

    public void setMaxProgress(int maxProgress){
        audioTextLayoutBinding.audioProgress.setMax(maxProgress);
    }

    public void setImgRes(int resId){
        audioTextLayoutBinding.ctrImg.setImageResource(resId);
    }

    public void setAudioText(String audioTextStr){
        audioTextLayoutBinding.audioText.setText(HtmlSpanner.getDefaultHtmlSpanner().fromHtml(audioTextStr));
    }

    public void enableCtr(){
        audioTextLayoutBinding.ctrImg.setEnabled(true);
    }

    public void setOnCtrClickCallback(Handler.Callback callback){
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (callback != null){
            // The message has what 0 and obj set to this view, so one callback can tell several
            // rows apart by obj; if no callback is set, taps are ignored.
            callback.handleMessage(Message.obtain(null,0,this));
        }
    }
}
