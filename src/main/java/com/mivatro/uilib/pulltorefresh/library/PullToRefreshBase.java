/*
 * Hides the header with a negative top padding equal to its height and reveals it by shrinking
 * that padding. Drag state lives in mStartY, which is -1 when no pull is armed, and in
 * mRefreshing. onInterceptTouchEvent arms a pull on ACTION_DOWN only if isReadyForPull, then takes
 * over the gesture once the finger has moved more than 10 px down. From then on onTouchEvent
 * tracks half the finger's travel. Subclasses supply the inner view and the readiness test.
 */
package com.mivatro.uilib.pulltorefresh.library;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical layout of a loading header over a refreshable view. Children declared in XML go into
 * the refreshable view. Pulling down while the view is at its top uncovers the header; releasing
 * past the header's height calls the OnRefreshListener, and onRefreshComplete hides it again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final TextView mHeader;
	private final T mRefreshableView;
	private final int mHeaderHeight;
	private CharSequence mPullLabel = "", mReleaseLabel = "", mRefreshingLabel = "";
	private OnRefreshListener<T> mOnRefreshListener;
	/**
	 * -1 means no pull is armed; any value of 0 or more is the y where the finger went down.
	 */
	private float mStartY = -1;
	private boolean mRefreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 48 dp in pixels, for example 96 px at density 2.
		mHeaderHeight = (int) (48 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		// super.addView bypasses the override below, which would otherwise try to redirect this
		// child.
		super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
		// Starts hidden: top padding equals minus the header height.
		setHeaderShown(0);
		// Called from the constructor, so a subclass's own fields are not yet initialised when
		// createRefreshableView runs.
		mRefreshableView = createRefreshableView(context, attrs);
		// Must be super.addView: mRefreshableView is already set here, so the override would try
		// to add the view into itself. Height 0 with weight 1 gives it all the space below the
		// header.
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	/**
	 * Called exactly once, during construction.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when a downward pull should uncover the header. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Children inflated from XML arrive after construction and are moved into the refreshable
		// view when it is a ViewGroup.
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * Each call returns a new proxy that writes to this view's fields. New labels appear on the
	 * next move or release, and setLastUpdatedLabel has no effect.
	 */
	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			public void setPullLabel(CharSequence pullLabel) { mPullLabel = pullLabel; }
			public void setRefreshingLabel(CharSequence refreshingLabel) { mRefreshingLabel = refreshingLabel; }
			public void setReleaseLabel(CharSequence releaseLabel) { mReleaseLabel = releaseLabel; }
			public void setTextTypeface(Typeface tf) { mHeader.setTypeface(tf); }
			public void setLastUpdatedLabel(CharSequence label) { }
			public void setLoadingDrawable(Drawable drawable) { mHeader.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null); }
			public void setTextColor(int color) { mHeader.setTextColor(color); }
		};
	}

	/**
	 * Must be called after onRefresh. Until then mRefreshing stays true and both touch methods
	 * ignore new pulls.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		setHeaderShown(0);
	}

	private void setHeaderShown(int shown) {
		// shown runs from 0 to the header height: 0 gives top padding of minus that height
		// (hidden), and the full height gives 0 (fully visible).
		setPadding(getPaddingLeft(), shown - mHeaderHeight, getPaddingRight(), getPaddingBottom());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The start point is recorded only when the inner view reports it is ready for a pull;
			// otherwise -1 disarms the gesture.
			mStartY = isReadyForPull() ? ev.getY() : -1;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && mStartY >= 0 && !mRefreshing) {
			// More than 10 px of downward movement counts as a pull; smaller or upward moves stay
			// with the child.
			return ev.getY() - mStartY > 10;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mStartY < 0 || mRefreshing) {
			return false;
		}
		// Half the finger travel, never negative. 200 px down gives 100, which passes a 96 px
		// header.
		int pulled = (int) Math.max(0, (ev.getY() - mStartY) / 2);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mHeader.setText(pulled >= mHeaderHeight ? mReleaseLabel : mPullLabel);
			// Clamped so the header never shows more than its own height.
			setHeaderShown(Math.min(pulled, mHeaderHeight));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mStartY = -1;
			// Only ACTION_UP with a listener starts a refresh; a cancel or a short pull slides the
			// header back.
			if (pulled >= mHeaderHeight && ev.getAction() == MotionEvent.ACTION_UP && mOnRefreshListener != null) {
				mRefreshing = true;
				mHeader.setText(mRefreshingLabel);
				// The header stays fully shown until onRefreshComplete hides it.
				setHeaderShown(mHeaderHeight);
				mOnRefreshListener.onRefresh(this);
			} else {
				setHeaderShown(0);
			}
			return true;
		}
		// Any other action is consumed while a pull is armed.
		return true;
	}
}
