package com.syrarel.umooc.widget;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrarel.dongcai.R;

/**
 * Pull-down refresh of a list: a header row, shown while refreshing, and the touch rule that a drag
 * down from the top of at least 60dp starts a refresh.
 */
public class PullRefreshHeader {
	private final TextView header;
	private float startY = -1;
	private boolean refreshing;

	public PullRefreshHeader(ListView list) {
		header = new TextView(list.getContext());
		header.setGravity(Gravity.CENTER);
		header.setText(R.string.pull_refreshing);
		header.setVisibility(View.GONE);
		list.addHeaderView(header, null, false);
	}

	/** Called from the list's onTouchEvent; true when this touch starts a refresh. */
	public boolean onTouch(ListView list, MotionEvent ev, boolean hasListener) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startY = list.getFirstVisiblePosition() == 0 ? ev.getY() : -1;
		} else if (ev.getAction() == MotionEvent.ACTION_UP && startY >= 0 && !refreshing
				&& ev.getY() - startY > 60 * list.getResources().getDisplayMetrics().density
				&& hasListener) {
			refreshing = true;
			header.setVisibility(View.VISIBLE);
			return true;
		}
		return false;
	}

	public void complete() {
		refreshing = false;
		header.setVisibility(View.GONE);
	}
}
