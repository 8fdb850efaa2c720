/*
 * An item view that shows a title and an app icon from an inflated layout bound to a view object.
 * Text comes through data binding. The icon can be set directly from a drawable resource or loaded
 * from a string source with Glide. Both icon paths write to the same image view, so the call made
 * last decides what is shown.
 */
package com.mivatro.uilib.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mivatro.uilib.R;
import com.mivatro.uilib.databinding.AppsItemViewBinding;
import com.mivatro.uilib.vo.TitleIconVO;

public class TitleIconView extends LinearLayout {
    private AppsItemViewBinding appsItemViewBinding;

    public TitleIconView(Context context) {
        this(context, null);
    }

    public TitleIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The three-argument LinearLayout constructor that takes a style attribute is marked as
     * needing API level 11.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TitleIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView();
    }

    private void setupView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to this view, and its binding is kept for the setters below.
        appsItemViewBinding = DataBindingUtil.inflate(layoutInflater, R.layout.apps_item_view, this, true);
    }

    public void setTitleIconVO(TitleIconVO titleIconVO) {
        // The values come from the layout's binding expressions for this object rather than from
        // code here.
        appsItemViewBinding.setTitleIconVO(titleIconVO);
    }

    public void setIcon(@DrawableRes int resId) {
        // This sets a local drawable right away, with no loading or caching.
        appsItemViewBinding.appIcon.setImageResource(resId);
    }

    public void setIcon(String icon) {
        // Glide caches every form of the image on disk, shows the default icon while loading, and
        // shows that same icon if the load fails.
        Glide.with(getContext())
                .load(icon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.default_app_icon)
                .error(R.drawable.default_app_icon).into(appsItemViewBinding.appIcon);
    }

}
