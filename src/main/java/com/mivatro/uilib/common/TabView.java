/*
 * A tab item view that inflates a title-and-icon layout and can take its title and icon from XML
 * attributes. The constructor inflates the layout first, because the attribute setters write
 * through the binding. Click handling is routed so that taps on the inflated layout also reach the
 * listener. The callback receives this tab view itself rather than the inner layout.
 */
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
import com.mivatro.uilib.databinding.TabViewLayoutBinding;

public class TabView extends RelativeLayout {
    private TabViewLayoutBinding binding;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This must run before the attributes are applied, since setTitle and setIcon use the
        // binding it creates.
        setupView();
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.tabViewStyle, defStyleAttr, 0);
            // This is null when the attribute is absent, and the null is passed on to the binding
            // as the title.
            String title = typedArray.getString(R.styleable.tabViewStyle_title);
            // The value is -1 when no icon attribute is given, and it is forwarded to setIcon
            // unchanged.
            int icon = typedArray.getResourceId(R.styleable.tabViewStyle_icon, -1);
            setTitle(title);
            setIcon(icon);
            typedArray.recycle();
        }
    }

    private void setupView() {
        LayoutInflater mLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        binding = DataBindingUtil.inflate(mLayoutInflater, R.layout.tab_view_layout, this, true);
    }

    public void setTitle(String title) {
        binding.setTitle(title);
    }

    public void setTitle(int resId) {
        // This resolves a string resource id to text, then goes through the same binding path as
        // plain text.
        setTitle(getResources().getString(resId));
    }

    public void setIcon(@DrawableRes int resId) {
        binding.resourceImg.setImageResource(resId);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // Registering on this view as well covers taps that land outside the inflated layout.
        super.setOnClickListener(listener);
        binding.getRoot().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inflated root was attached to this view, so its parent is this TabView. The
                // listener therefore sees the same view whether the tap hit the root or this view.
                listener.onClick((View) v.getParent());
            }
        });
    }
}
