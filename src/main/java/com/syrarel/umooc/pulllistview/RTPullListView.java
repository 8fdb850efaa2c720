/*
 * A ListView that adds a pull-down header for refresh and a pull-up footer for loading more.
 * onScroll records whether the first or last item is visible. onTouchEvent combines those flags
 * with the drag distance to step two small state machines: done, pulling, release-ready, then
 * refreshing or loading. It shows the header and footer by changing their padding, and it calls
 * the listener when the finger lifts past the threshold. The host must call onRefreshComplete or
 * onLoadMoreComplete to return to done. Pull-down is on by default, and pull-up stays off until
 * setIsLoadable(true).
 */
package com.syrarel.umooc.pulllistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatro.uilib.utils.AnimationUtils;
import com.syrarel.dongcai.R;

import java.text.SimpleDateFormat;

public class RTPullListView extends ListView implements AbsListView.OnScrollListener{
	// 下拉刷新状态
	private static final int REFRESH_DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/**
	 * Finger travel is divided by this to get the visible header height, so a 150px drag reveals
	 * 50px.
	 */
	private static final float REFRESH_RATIO = 3.0f;
	/**
	 * Holds one of the four refresh constants. Only onTouchEvent and onRefreshComplete change it.
	 */
	private int refreshstate;

	// 上拉加载状态
	private static final int LOAD_DONE = 4;
	private static final int PULL_TO_LOAD = 5;
	private static final int RELEASE_TO_LOAD = 6;
	private static final int LOADING = 7;
	private static final float LOAD_RATIO = 3.0f;
	/**
	 * Holds one of LOAD_DONE..LOADING. Only onTouchEvent and onLoadMoreComplete change it.
	 */
	private int loadstate;

	/**
	 * Written by onScroll and read on ACTION_MOVE, so a pull only starts at the top or the bottom
	 * of the list.
	 */
	private boolean isScrollFirst; // 在第一个条目可见时
	private boolean isScrollLast;// 在最后一个条目可见时

	private LinearLayout headerView; // 头
	/**
	 * Natural height from measureView. It is used as negative padding to hide the header and as
	 * the pull threshold.
	 */
	private int headerViewHeight;
	private RefreshAnimView refreshAnimView;
	private ImageView pb;

	private LinearLayout footerView; // 脚
	private int footerViewHeight;
	private RefreshAnimView refreshAnimFootView;
	private ImageView pbfoot;
	private TextView tv_load;

	/**
	 * Set on ACTION_DOWN. Every move offset is measured from it.
	 */
	private float startY;// y轴移动的起点
	private float offsetY;// y轴偏移的距离
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Latest total item count, header and footer included. It is used as the selection target that
	 * keeps the end in view while pulling up.
	 */
	private int totalcount;

	private boolean isRefreshable; // 是否启用下拉刷新功能
	private boolean isLoadable; // 是否启用上拉加载功能

	private OnRefreshListener mOnRefreshListener;
	private OnLoadMoreListener mOnLoadMoreListener;

	public RTPullListView(Context context) {
		super(context);
		init(context);
	}

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RTPullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * init
	 * 
	 * @param context
	 */
	private void init(Context context) {
		// Over-scroll glow is disabled; the pull effect comes only from header and footer padding.
		this.setOverScrollMode(OVER_SCROLL_NEVER);
		// The list listens to its own scrolling so isScrollFirst and isScrollLast stay current.
		this.setOnScrollListener(this);

		headerView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.listview_head_view, null, false);
		refreshAnimView = (RefreshAnimView) headerView.findViewById(R.id.refreshAnimView);
		pb = (ImageView) headerView.findViewById(R.id.pb);

		footerView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.listview_foot_view, null, false);
		refreshAnimFootView = (RefreshAnimView) footerView.findViewById(R.id.refreshAnimView);
		pbfoot = (ImageView) footerView.findViewById(R.id.pb);
		tv_load = (TextView) footerView.findViewById(R.id.tv_load);

		// The views are not laid out yet, so they are measured by hand to get the heights needed
		// below.
		this.measureView(headerView);
		this.measureView(footerView);

		this.addHeaderView(headerView, null, true);
		this.addFooterView(footerView, null, true);

		this.setHeaderDividersEnabled(false);
		this.setFooterDividersEnabled(false);

		headerViewHeight = headerView.getMeasuredHeight();
		// A negative top padding equal to the header's height pushes its content fully out of
		// view.
		headerView.setPadding(0, -headerViewHeight, 0, 0);

		footerViewHeight = footerView.getMeasuredHeight();
		// Hides the footer the same way, through negative bottom padding.
		footerView.setPadding(0, 0, 0, -footerViewHeight);

		refreshstate = REFRESH_DONE;
		loadstate = LOAD_DONE;

		isRefreshable = true;
		isLoadable = false;
	}

	/**
	 * measureView
	 * 
	 * @param child
	 */
	private void measureView(View child) {
		// Height is exact for a positive layout height; otherwise it is UNSPECIFIED, so a
		// WRAP_CONTENT header reports its natural height.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 is UNSPECIFIED mode with size 0, so the width is not bounded by a
		// parent here.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * onScrollStateChanged
	 * 
	 * @param view
	 * @param scrollState
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * onScroll
	 * 
	 * @param view
	 * @param firstVisibleItem
	 * @param visibleItemCount
	 * @param totalItemCount
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		totalcount = totalItemCount;
		if (firstVisibleItem == 0) {
			isScrollFirst = true;
		} else {
			isScrollFirst = false;
		}

		// True once the last position is on screen; for example, first 5 plus 8 visible equals 13
		// total.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			isScrollLast = true;
		} else {
			isScrollLast = false;
		}
	}

	/**
	 * onTouchEvent
	 * 
	 * @param ev
	 * @return
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (isRefreshable) {
				// A pull released before the threshold collapses the header. The check below then
				// no longer matches, so only one branch runs.
				if (refreshstate == PULL_TO_REFRESH) {
					refreshstate = REFRESH_DONE;
					changeHeaderByState(refreshstate);
				}
				// A release past the threshold enters REFRESHING and notifies the listener once.
				if (refreshstate == RELEASE_TO_REFRESH) {
					refreshstate = REFRESHING;
					changeHeaderByState(refreshstate);
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onRefresh();
					}
				}
			}
			if (isLoadable) {
				if (loadstate == PULL_TO_LOAD) {
					loadstate = LOAD_DONE;
					changeFooterByState(loadstate);
				}
				if (loadstate == RELEASE_TO_LOAD) {
					loadstate = LOADING;
					changeFooterByState(loadstate);
					if (mOnLoadMoreListener != null) {
						mOnLoadMoreListener.onLoadMore();
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture drops any pull in progress but leaves REFRESHING or LOADING
			// untouched.
			if (refreshstate == PULL_TO_REFRESH || refreshstate == RELEASE_TO_REFRESH) {
				refreshstate = REFRESH_DONE;
				changeHeaderByState(refreshstate);
			}
			if (loadstate == PULL_TO_LOAD || loadstate == RELEASE_TO_LOAD) {
				loadstate = LOAD_DONE;
				changeFooterByState(loadstate);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger has moved down since ACTION_DOWN.
			offsetY = ev.getY() - startY;
			// 下拉刷新
			if (isRefreshable && offsetY > 0 && loadstate == LOAD_DONE && isScrollFirst
					&& refreshstate != REFRESHING) {
				// With a header height of 60, a 120px drag shows 40 (progress 0.67, padding -20).
				// A 180px drag shows 60, which moves the state to RELEASE_TO_REFRESH.
				float headerViewShowHeight = offsetY / REFRESH_RATIO;
				float scaleProgress = headerViewShowHeight / headerViewHeight;
				scaleProgress = scaleProgress > 1 ? 1 : scaleProgress;
				switch (refreshstate) {
				// The first move only changes state. The padding update below runs in the same
				// pass because the state is now PULL_TO_REFRESH.
				case REFRESH_DONE:
					refreshstate = PULL_TO_REFRESH;
					break;
				case PULL_TO_REFRESH:
					// Keeps the list pinned at its first row while the header grows.
					setSelection(0);
					if (headerViewShowHeight - headerViewHeight >= 0) {
						refreshstate = RELEASE_TO_REFRESH;
						changeHeaderByState(refreshstate);
					}
					break;
				case RELEASE_TO_REFRESH:
					setSelection(0);
					if (headerViewShowHeight - headerViewHeight < 0) {
						refreshstate = PULL_TO_REFRESH;
						changeHeaderByState(refreshstate);
					}
					break;
				}
				if (refreshstate == PULL_TO_REFRESH || refreshstate == RELEASE_TO_REFRESH) {
					// Padding runs from -height (hidden) through 0 (fully shown) to positive
					// values, which stretch the header past its natural size.
					headerView.setPadding(0, (int) (headerViewShowHeight - headerViewHeight), 0, 0);
					// 设置当前刷新的view的进度
					refreshAnimView.setCurrentProgress(scaleProgress);
					refreshAnimView.invalidate();
				}
			}
			// 上拉加载
			if (isLoadable && offsetY < 0 && refreshstate == REFRESH_DONE && isScrollLast
					&& loadstate != LOADING) {
				// Negated so that an upward drag gives a positive visible height.
				float footerViewShowHeight = -offsetY / LOAD_RATIO;
				float scaleProgress = footerViewShowHeight / footerViewHeight;
				switch (loadstate) {
				case LOAD_DONE:
					loadstate = PULL_TO_LOAD;
					break;
				case PULL_TO_LOAD:
					// Keeps the list scrolled to its end while the footer grows.
					setSelection(totalcount);
					if (footerViewShowHeight - footerViewHeight >= 0) {
						loadstate = RELEASE_TO_LOAD;
						changeFooterByState(loadstate);
					}
					break;
				case RELEASE_TO_LOAD:
					setSelection(totalcount);
					if (footerViewShowHeight - footerViewHeight < 0) {
						loadstate = PULL_TO_LOAD;
						changeFooterByState(loadstate);
					}
					break;
				}
				if (loadstate == PULL_TO_LOAD || loadstate == RELEASE_TO_LOAD) {
					footerView.setPadding(0, 0, 0, (int) (footerViewShowHeight - footerViewHeight));
					// 设置当前刷新的view的进度
					scaleProgress = scaleProgress > 1 ? 1 : scaleProgress;
					refreshAnimFootView.setCurrentProgress(scaleProgress);
					refreshAnimFootView.invalidate();
				}
			}
			break;
		}
		// Every event still reaches ListView, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	/**
	 * changeHeaderByState 根据当前状态改变头部
	 * 
	 * @param state
	 */
	private void changeHeaderByState(int state) {
		// Only the resting states change the header here. While pulling, the padding and progress
		// are set by the move handler.
		switch (state) {
		case REFRESH_DONE:
			headerView.setPadding(0, -headerViewHeight, 0, 0);
			refreshAnimView.setVisibility(View.VISIBLE);
			AnimationUtils.stopAnimation(pb);
			pb.setVisibility(View.GONE);
			break;
		case REFRESHING:
			// Zero padding shows the header at its natural height while the pb animation runs.
			headerView.setPadding(0, 0, 0, 0);
			refreshAnimView.setVisibility(View.GONE);
			AnimationUtils.startAnimation(pb);
			pb.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * changeFooterByState 根据当前状态改变脚部
	 * 
	 * @param loadstate
	 */
	private void changeFooterByState(int loadstate) {
		// Besides the resting layouts, the two pull states only change the footer's hint text.
		switch (loadstate) {
		case LOAD_DONE:
			footerView.setPadding(0, 0, 0, -footerViewHeight);
			refreshAnimFootView.setVisibility(View.VISIBLE);
			pbfoot.setVisibility(View.GONE);
			AnimationUtils.stopAnimation(pbfoot);
			tv_load.setText(R.string.text_pull_up_load_more);
			break;
		case PULL_TO_LOAD:
			tv_load.setText(R.string.text_pull_up_load_more);
			break;
		case RELEASE_TO_LOAD:
			tv_load.setText(R.string.text_disentangle_load_more);
			break;
		case LOADING:
			tv_load.setText(R.string.loading);
			footerView.setPadding(0, 0, 0, 0);
			refreshAnimFootView.setVisibility(View.GONE);
			pbfoot.setVisibility(View.VISIBLE);
			AnimationUtils.startAnimation(pbfoot);
			break;
		}
	}

	/**
	 * OnRefreshListener
	 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * OnLoadMoreListener
	 */
	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	public void setOnRefreshListener(RTPullListView.OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	@Override
	public void setEmptyView(View empty_view) {
		super.setEmptyView(empty_view);
		if (empty_view != null) {
			// Touches on the empty view are fed into onTouchEvent, so the list can be pulled while
			// it is empty. Returning false lets the empty view keep its own handling.
			empty_view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (getVisibility() != VISIBLE) {
						setVisibility(View.VISIBLE);
					}
					onTouchEvent(event);
					return false;
				}
			});
		}
	}

	/**
	 * Until this is called, refreshstate stays REFRESHING. That blocks new pull-downs and, because
	 * loading requires REFRESH_DONE, pull-ups too.
	 */
	public void onRefreshComplete() {
		refreshstate = REFRESH_DONE;
		changeHeaderByState(refreshstate);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		mOnLoadMoreListener = onLoadMoreListener;
	}

	/**
	 * Until this is called, loadstate stays LOADING, which blocks further pull-ups and pull-downs.
	 */
	public void onLoadMoreComplete() {
		 loadstate = LOAD_DONE;
		 changeFooterByState(loadstate);
	}

	public void setIsRefreshable(boolean isRefreshable) {
		this.isRefreshable = isRefreshable;
	}

	public void setIsLoadable(boolean isLoadable) {
		this.isLoadable = isLoadable;
	}
}
