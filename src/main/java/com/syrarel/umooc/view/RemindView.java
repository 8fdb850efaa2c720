/*
 * Empty-state placeholder whose layout is inflated into the view itself. The setters change the
 * image and the text by resource ID, and the button's text and its listener are set separately.
 */
package com.syrarel.umooc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrarel.dongcai.R;

/**
 * Placeholder shown when a list is empty: image, text and an optional button.
 */
public class RemindView extends LinearLayout {
    private ImageView mImage;
    private TextView mText;
    private Button mButton;

    public RemindView(Context context) {
        this(context, null);
    }

    public RemindView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The three children are looked up once here, so the setters rely on this layout's IDs.
        inflate(context, R.layout.remind_view_layout, this);
        mImage = (ImageView) findViewById(R.id.remind_image);
        mText = (TextView) findViewById(R.id.remind_text);
        mButton = (Button) findViewById(R.id.remind_button);
    }

    public void setRemindImage(int resId) {
        mImage.setImageResource(resId);
    }

    public void setRemindText(int resId) {
        mText.setText(resId);
    }

    /**
     * Shows the button with the given text; its click listener is set through
     * setOnButtonClickListener.
     */
    public void showRemindButton(int textId) {
        mButton.setText(textId);
        mButton.setVisibility(VISIBLE);
    }

    public void setOnButtonClickListener(OnClickListener listener) {
        mButton.setOnClickListener(listener);
    }
}
