package com.mivatro.uilib.common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The audio text layout's progress bar; the same drawing as the app's circular progress view.
 */
public class AnimationProgressView extends com.syrarel.umooc.widget.AnimationProgressView {

    public AnimationProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
