package com.mivatro.uilib.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.DataBindingUtil;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.mivatro.uilib.R;
import com.mivatro.uilib.databinding.LinearlayoutItemLayoutBinding;

/**
 * Row view built from linearlayout_item_layout. XML attributes set the title, icon, both divider
 * lines and the unread count.
 */
public class LinearLayoutItemView extends RelativeLayout {
    private LinearlayoutItemLayoutBinding linearlayoutItemLayoutBinding;

    public LinearLayoutItemView(Context context) {
        this(context, null);
    }

    public LinearLayoutItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearLayoutItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must run before the attributes are applied, because every setter below writes through
        // the binding, which is null until inflated.
        initView();
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LinearLayoutItemViewStyle, defStyleAttr, 0);
            String title = typedArray.getString(R.styleable.LinearLayoutItemViewStyle_title);
            int icon = typedArray.getResourceId(R.styleable.LinearLayoutItemViewStyle_icon, -1);
            boolean topLine = typedArray.getBoolean(R.styleable.LinearLayoutItemViewStyle_topLine, true);
            boolean bottonLine = typedArray.getBoolean(R.styleable.LinearLayoutItemViewStyle_bottomLine, true);
            setTitle(title);
            // -1 is the default when no icon attribute is given. In that case the icon view is set
            // to GONE instead of being given an image.
            if (icon == -1) {
                hiddenIcon();
            } else {
                setIcon(icon);
            }
            // Both divider lines default to shown when their attribute is absent.
            showTopLine(topLine);
            showBottomLine(bottonLine);
            // Defaults to 0 when unreadNum isn't set.
            int unreadNum = typedArray.getInt(R.styleable.LinearLayoutItemViewStyle_unreadNum, 0);
            setUnreadNum(unreadNum);
            typedArray.recycle();
        }
    }

    private void initView() {
        LayoutInflater mLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        linearlayoutItemLayoutBinding = DataBindingUtil.inflate(mLayoutInflater, R.layout.linearlayout_item_layout, this, true);
    }

    public void setTitle(String title) {
        linearlayoutItemLayoutBinding.setTitle(title);
    }

    public void setIcon(@DrawableRes int iconId) {
        linearlayoutItemLayoutBinding.icon.setImageResource(iconId);
        linearlayoutItemLayoutBinding.icon.setVisibility(VISIBLE);
    }

    public void hiddenIcon() {
        linearlayoutItemLayoutBinding.icon.setVisibility(GONE);
    }

    public void setUnreadNum(int unreadNum) {
        linearlayoutItemLayoutBinding.setUnReadMessageNumber(unreadNum);
    }

    public void setRightText(String text) {

    }

    /**
     * true makes the line VISIBLE and false makes it GONE.
     */
    public void showTopLine(boolean show) {
        linearlayoutItemLayoutBinding.topLine.setVisibility(show ? VISIBLE : GONE);
    }

    public void showBottomLine(boolean show) {
        linearlayoutItemLayoutBinding.bottomLine.setVisibility(show ? VISIBLE : GONE);
    }

    public void hiddenRightIcon() {
        linearlayoutItemLayoutBinding.rightIcon.setVisibility(GONE);
    }

    public void setRightIcon(int resId) {
        linearlayoutItemLayoutBinding.rightIcon.setImageResource(resId);
    }

    /**
     * Clicks on the inflated root reach listener with the root's parent, this view, as the
     * argument. Callers therefore see the same view whether the root or this container was tapped.
     * listener must not be null, because the wrapper calls it unguarded.
     */
    @Override
    public void setOnClickListener(final OnClickListener listener) {
        super.setOnClickListener(listener);
        linearlayoutItemLayoutBinding.getRoot().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick((View) v.getParent());
            }
        });
    }

}
