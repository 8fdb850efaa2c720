package com.syrarel.umooc.message.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.syrarel.umooc.widget.PullRefreshHeader;

/**
 * Swipe-menu list with pull-down refresh: a drag down from the top of at least 60dp calls the
 * listener. Its header row is position 0.
 */
public class RTPullListViewMsglist extends SwipeMenuListView {
	private OnRefreshListener mOnRefreshListener;
	private final PullRefreshHeader pull;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public RTPullListViewMsglist(Context context) {
		super(context);
		pull = new PullRefreshHeader(this);
	}

	public RTPullListViewMsglist(Context context, AttributeSet attrs) {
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
		if (pull.onTouch(this, ev, mOnRefreshListener != null)) {
			mOnRefreshListener.onRefresh();
		}
		return super.onTouchEvent(ev);
	}
}
