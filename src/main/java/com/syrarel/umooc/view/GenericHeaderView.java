/*
 * Title bar whose layout is inflated into the view itself, with its three child views looked up
 * once in the constructor. showBackButton makes the back button visible with either a default
 * finishing click or a given listener. setRightButtonText makes the right button visible, while
 * its click listener is set separately.
 */
package com.syrarel.umooc.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrarel.dongcai.R;

/**
 * Title bar: back button, title, text button on the right.
 */
public class GenericHeaderView extends RelativeLayout {
    private ImageButton mLeftButton;
    private TextView mTitle;
    private Button mRightButton;

    public GenericHeaderView(Context context) {
        this(context, null);
    }

    public GenericHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated directly into this view, so the lookups that follow search its
        // children.
        inflate(context, R.layout.generic_header_view_layout, this);
        mLeftButton = (ImageButton) findViewById(R.id.header_left_button);
        mTitle = (TextView) findViewById(R.id.header_title);
        mRightButton = (Button) findViewById(R.id.header_right_button);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    /**
     * The back button closes the activity showing this bar.
     */
    public void showBackButton() {
        showBackButton(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context can be finished; under any other context the click does
                // nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public void showBackButton(OnClickListener listener) {
        mLeftButton.setVisibility(VISIBLE);
        mLeftButton.setOnClickListener(listener);
    }

    public ImageButton leftButton() {
        return mLeftButton;
    }

    public Button rightButton() {
        return mRightButton;
    }

    /**
     * Setting text also makes the button visible; its listener still has to be set through
     * setRightButtonListener.
     */
    public void setRightButtonText(String text) {
        mRightButton.setText(text);
        mRightButton.setVisibility(VISIBLE);
    }

    public void setRightButtonListener(OnClickListener listener) {
        mRightButton.setOnClickListener(listener);
    }
}
