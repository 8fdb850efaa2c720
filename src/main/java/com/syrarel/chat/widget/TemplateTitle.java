/*
 * Compound title bar that inflates a fixed layout holding a back button, a right-hand action
 * button and a title, and exposes setters for each. Every constructor funnels into the
 * three-argument one, so the child views are looked up once.
 */
package com.syrarel.chat.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrarel.dongcai.R;
import com.syrarel.umooc.util.ViewUtil;

public class TemplateTitle extends RelativeLayout {
    private ImageButton backButton, rightButton;
    private TextView titleText;

    public TemplateTitle(Context context) {
        this(context, null);
    }

    public TemplateTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUpView();
    }

    /**
     * The child references are set only here, which is why each constructor reaches it before any
     * setter can run.
     */
    private void setUpView() {
        ViewUtil.inflate(getContext(), this, R.layout.message_public_title);
        backButton = (ImageButton) findViewById(R.id.ib_leftview);
        rightButton = (ImageButton) findViewById(R.id.ib_rightview);
        titleText = (TextView) findViewById(R.id.tv_midtext);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setTitleText(int titleTextId) {
        titleText.setText(titleTextId);
    }

    /**
     * Forces the right button visible as well as setting its icon.
     */
    public void setMoreImg(int moreBg) {
        rightButton.setVisibility(VISIBLE);
        rightButton.setImageResource(moreBg);
    }

    public void setMoreImgAction(OnClickListener clickListener) {
        rightButton.setOnClickListener(clickListener);
    }

    /**
     * The back button has no click handler until this is called; afterwards it finishes the host
     * only when the context is an Activity.
     */
    public void canBack() {
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }
}
