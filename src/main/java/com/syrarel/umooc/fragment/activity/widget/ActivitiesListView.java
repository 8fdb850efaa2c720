/*
 * Shows a pull-to-refresh list of activities filtered by type and class and fetched page by page
 * through ActivitiesManager. Every filter, page or refresh change goes through notifyChanged: the
 * first call also fills the list from ActivitiesLoader before requesting, later calls only request
 * the current page. The response replaces the list on page 1 and appends otherwise, sets the
 * load-more control and tells the OnRefreshLoadListener whether the list is empty, while row taps
 * are passed to ActivitiesListItemView.onClick.
 */
package com.syrarel.umooc.fragment.activity.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.syrarel.dongcai.R;
import com.syrarel.umooc.fragment.activity.adapter.ActivitiesListAdapter;
import com.syrarel.umooc.fragment.activity.loader.ActivitiesLoader;
import com.syrarel.umooc.fragment.activity.manager.ActivitiesManager;
import com.syrarel.umooc.fragment.activity.model.ActivityItem;
import com.syrarel.umooc.pulllistview.RTPullListView;
import com.syrarel.umooc.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class ActivitiesListView extends RTPullListView implements
		AdapterView.OnItemClickListener, RTPullListView.OnRefreshListener, RTPullListView.OnLoadMoreListener {
	private ActivitiesListAdapter adapter;
	/**
	 * Backing list for the adapter; load and resetActivtyState change it in place.
	 */
	public ArrayList<ActivityItem> activitylist = new ArrayList<ActivityItem>();

	/**
	 * Pages start at 1; the -1 type and class are sent to requestActivitiesList as they are.
	 */
	private int page = 1;
	private int activityType = -1;

	private int classId = -1;
	private boolean isCreate = false;
	/**
	 * True after a filter setter changed its value, so a failed request clears the old filter's
	 * rows.
	 */
	private boolean isChanged = false;
	private OnRefreshLoadListener listener;
	/**
	 * True while a load-more request is pending; both callbacks reset it.
	 */
	private boolean more;

	private Context mContext;

	public ActivitiesListView(Context context) {
		super(context);
		this.mContext = context;
		setup();
	}

	public ActivitiesListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		setup();
	}

	public void setPage(int page) {
		this.page = page;
		notifyChanged();
	}

	public void setType(int type) {

		// Page is reset to 1 so the response replaces the list instead of appending to it.
		isChanged = this.activityType == type ? false : true;
		this.activityType = type;
		page = 1;
		notifyChanged();
	}

	public void setClassId(int classId) {

		isChanged = this.classId == classId ? false : true;

		this.classId = classId;
		page = 1;

		notifyChanged();
	}
	
	/**
	 * Sets both filters without touching isChanged.
	 */
	public void setClassAndType(int classId, int type) {

		this.activityType = type;
		this.classId = classId;
		page = 1;

		notifyChanged();
	}
	
	@Override
	public void onRefresh() {
		page = 1;
		notifyChanged();

	}

	@Override
	public void onLoadMore() {

		// Raised before the request; failed() lowers it again.
		page++;
		more = true;
		notifyChanged();
	}

	public void setLoadListener(OnRefreshLoadListener listener) {
		this.listener = listener;
	}

	private void setup() {
		// isCreate makes the notifyChanged call below take the first-load path.
		isCreate = true;
		setOnItemClickListener(this);
		setIsLoadable(true); // 是否显示加载更多按钮
		setOnLoadMoreListener(this);
		adapter = new ActivitiesListAdapter(this);
		setAdapter(this.adapter);
		notifyChanged();
		setOnRefreshListener(this);

		setOverScrollMode(View.OVER_SCROLL_NEVER);
		// AdapterView keeps a single item-click listener, so this one replaces the
		// setOnItemClickListener(this) above.
		this.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parement, View view,
					int position, long id) {
				if (view instanceof ActivitiesListItemView) {
					((ActivitiesListItemView) view).onClick(view);
				}
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

	}

	public void notifyChanged() {

		// Only the first call shows the list from ActivitiesLoader before the request, so rows
		// appear while the first page is loading.
		if (isCreate) {
			ActivitiesLoader loader = new ActivitiesLoader(getContext());
			ArrayList<ActivityItem> list = loader.queryActivityList();
			isCreate = false;
			activitylist.clear();
			activitylist.addAll(list);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			onRefreshComplete();
			load();
		} else {
			load();
		}
	}

	private void load() {
		new ActivitiesManager(getContext()).requestActivitiesList(page,
				activityType, classId, new ActivitiesManager.ActivityManagerCallBack() {
					@Override
					public void succeed(ArrayList<ActivityItem> list,
							boolean isLastPage) {

						if (page == 1) {
							activitylist.clear();
							activitylist.addAll(list);
							onRefreshComplete();
						} else {
							activitylist.addAll(list);
							onLoadMoreComplete();
						}

						isChanged = false;

						// Fewer than 10 items hides the load-more control; for example 7 items
						// turns it off and 10 keeps it on.
						setIsLoadable(list.size() >= 10);
						// An empty load-more page shows the no-more toast and closes the load-more
						// footer.
						if (more && list.size() == 0) {
							ToastUtil.showToast(((Activity) mContext),
									R.string.toast_no_more_activities);
							more = false;
							onLoadMoreComplete();
						}
						if (more) {
							more = false;
						}
						// listener has no null check here, so setLoadListener must be called
						// before any response arrives.
						listener.showRemind(activitylist.size() == 0 ? true
								: false);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void failed() {

						if (more) {
							// 没有获取到数据，处理相关UI逻辑
							ToastUtil.showToast(((Activity) mContext),
									R.string.toast_no_more_activities);
							more = false;
							onLoadMoreComplete();
						}

						// After a filter change the old rows are cleared so they don't stay under
						// the new filter when its request fails.
						if (isChanged) {
							activitylist.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						listener.showRemind(activitylist.size() == 0);
						// A failed later page lowers page again; for example page 3 fails, page
						// goes back to 2, and the next load-more asks for 3 again.
						if (page == 1) {
							onRefreshComplete();
						} else {
							// 让页数减一
							page--;
						}
					}
				});
	}

	public interface OnRefreshLoadListener {
		public void showRemind(boolean b);
	}
	
	/**
	 * Copies state and status onto every entry with the same id.
	 */
	public void resetActivtyState(ActivityItem activityItem) {
		Iterator<ActivityItem> iterator = activitylist.iterator();		
		while(iterator.hasNext()) {
			ActivityItem activity = iterator.next();
			if (activity.getId() == activityItem.getId()) {
				activity.setState(activityItem.getState());
				activity.setStatus(activityItem.getStatus());
			}
		}
	}
}
