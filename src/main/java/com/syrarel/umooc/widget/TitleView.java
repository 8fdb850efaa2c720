/*
 * Reusable title bar inflated from its own layout. Clicks on the left image, the middle area, the
 * right image or the right text all go to one listener. The middle slot shows either the title
 * text or an image, and the right slot either an image or a text button; each setter shows its own
 * choice and hides the other. The getters hand out the views so callers can change them directly.
 */
package com.syrarel.umooc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrarel.dongcai.R;

/**
 * Title bar: left button, middle title or image (with a red dot), right image or text button.
 */
public class TitleView extends RelativeLayout implements View.OnClickListener {

    public interface OnTitleClickListener {
        void onLeftButtonClick(View v);

        void onMiddleButtonClick(View v);

        void onRightButtonClick(View v);
    }

    private ImageView mLeftImage;
    private View mMiddleButton;
    private ImageView mMiddleImage;
    private TextView mTitleText;
    private View mMiddleRedPoint;
    private ImageView mRightImage;
    private TextView mRightText;
    private OnTitleClickListener mListener;

    public TitleView(Context context) {
        this(context, null);
    }

    /**
     * The layout is inflated into this view, so every id looked up below must exist in
     * title_view_layout; otherwise setting the click listeners throws.
     */
    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.title_view_layout, this);
        mLeftImage = (ImageView) findViewById(R.id.title_left_image);
        mMiddleButton = findViewById(R.id.title_middle);
        mMiddleImage = (ImageView) findViewById(R.id.title_middle_image);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mMiddleRedPoint = findViewById(R.id.title_red_point);
        mRightImage = (ImageView) findViewById(R.id.title_right_image);
        mRightText = (TextView) findViewById(R.id.title_right_text);
        mLeftImage.setOnClickListener(this);
        mMiddleButton.setOnClickListener(this);
        mRightImage.setOnClickListener(this);
        mRightText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks made before a listener is set are ignored.
        if (mListener == null) return;
        if (v == mLeftImage) {
            mListener.onLeftButtonClick(v);
        } else if (v == mMiddleButton) {
            mListener.onMiddleButtonClick(v);
        } else {
            mListener.onRightButtonClick(v);
        }
    }

    public void setOnTitleClickListener(OnTitleClickListener listener) {
        mListener = listener;
    }

    public void setTitle(int resId) {
        mTitleText.setText(resId);
        mTitleText.setVisibility(VISIBLE);
        mMiddleImage.setVisibility(GONE);
    }

    public void setLeftButtonImage(int resId) {
        mLeftImage.setImageResource(resId);
        mLeftImage.setVisibility(VISIBLE);
    }

    public void setMiddleButtonImage(int resId) {
        mMiddleImage.setImageResource(resId);
        mMiddleImage.setVisibility(VISIBLE);
        mTitleText.setVisibility(GONE);
    }

    public void setRightButtonImage(int resId) {
        mRightImage.setImageResource(resId);
        mRightImage.setVisibility(VISIBLE);
        mRightText.setVisibility(GONE);
    }

    /**
     * Resolves the string resource and delegates, so the same -1 rules apply.
     */
    public void setRightButtonText(int textId, int colorId, int textSize, int backgroundId) {
        setRightButtonText(getResources().getString(textId), colorId, textSize, backgroundId);
    }

    /**
     * colorId: colour or colour-state-list resource; -1 keeps the default size / no background.
     */
    public void setRightButtonText(String text, int colorId, int textSize, int backgroundId) {
        mRightText.setText(text);
        // getColorStateList also accepts a plain colour resource, which gives a single-colour
        // list.
        if (colorId != -1) mRightText.setTextColor(getResources().getColorStateList(colorId));
        // The size is read in sp, so it scales with the user's font setting.
        if (textSize != -1) mRightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        if (backgroundId != -1) mRightText.setBackgroundResource(backgroundId);
        mRightText.setVisibility(VISIBLE);
        mRightImage.setVisibility(GONE);
    }

    /**
     * The red point is a separate view, and the middle-content setters leave it as it is.
     */
    public void showMiddleRedPoint(boolean show) {
        mMiddleRedPoint.setVisibility(show ? VISIBLE : GONE);
    }

    public View getmMiddleButton() {
        return mMiddleButton;
    }

    public ImageView getmMiddleImage() {
        return mMiddleImage;
    }

    public ImageView getmRightImage() {
        return mRightImage;
    }
}
