/*
 * Expandable list that passes every touch to a PullRefreshHeader, which owns a hidden header row.
 * When the header reports a qualifying pull, the list calls the refresh listener;
 * onRefreshComplete hides the header again.
 */
package com.syrarel.umooc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * Expandable list with pull-down refresh: a drag down from the top of at least 60dp calls the
 * listener.
 */
public class MainExpandableListView extends ExpandableListView {
	private OnRefreshListener mOnRefreshListener;
	private final PullRefreshHeader pull;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public MainExpandableListView(Context context) {
		super(context);
		pull = new PullRefreshHeader(this);
	}

	public MainExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pull = new PullRefreshHeader(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void onRefreshComplete() {
		pull.complete();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a listener the pull never enters the refreshing state. The event still always
		// reaches super, so normal scrolling continues.
		if (pull.onTouch(this, ev, mOnRefreshListener != null)) {
			mOnRefreshListener.onRefresh();
		}
		return super.onTouchEvent(ev);
	}
}
