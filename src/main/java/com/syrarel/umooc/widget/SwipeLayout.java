package com.syrarel.umooc.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull-to-refresh around a web view: a pull starts a refresh only while the given view is
 * scrolled to its top.
 */
public class SwipeLayout extends SwipeRefreshLayout {
    private View mViewGroup;

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewGroup(View viewGroup) {
        mViewGroup = viewGroup;
    }

    @Override
    public boolean canChildScrollUp() {
        if (mViewGroup != null) {
            return mViewGroup.getScrollY() > 0;
        }
        return super.canChildScrollUp();
    }
}
