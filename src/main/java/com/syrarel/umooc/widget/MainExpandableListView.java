package com.syrarel.umooc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.syrarel.dongcai.R;

/**
 * Expandable list with pull-down refresh: a drag down from the top of at least 60dp calls the
 * listener.
 */
public class MainExpandableListView extends ExpandableListView {
	private TextView header;
	private OnRefreshListener mOnRefreshListener;
	private float startY = -1;
	private boolean refreshing;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public MainExpandableListView(Context context) {
		super(context);
		init(context);
	}

	public MainExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setText(R.string.pull_refreshing);
		header.setVisibility(GONE);
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
		} else if (ev.getAction() == MotionEvent.ACTION_UP && startY >= 0 && !refreshing
				&& ev.getY() - startY > 60 * getResources().getDisplayMetrics().density
				&& mOnRefreshListener != null) {
			refreshing = true;
			header.setVisibility(VISIBLE);
			mOnRefreshListener.onRefresh();
		}
		return super.onTouchEvent(ev);
	}
}
