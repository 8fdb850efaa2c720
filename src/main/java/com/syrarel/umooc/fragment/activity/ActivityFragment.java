/*
 * Fragment showing the activity list through ActivityListFilterView, or a remind view when the
 * account has no classes. The remind view's button depends on the account's role: students get a
 * join-class page, others a create-class screen. The fragment observes GroupEvent, which reloads
 * the class list, and GrowthEvent, which resets the list. It also listens for a local broadcast
 * that resets the list. Observers and the receiver are added while the view is created and removed
 * in onDestroy.
 */
package com.syrarel.umooc.fragment.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivatro.chatlib.event.GroupEvent;
import com.mivatro.uilib.utils.AnimationUtils;
import com.syrarel.cordova.WebActivity;
import com.syrarel.dongcai.R;
import com.syrarel.table.Classes;
import com.syrarel.umooc.event.my.GrowthEvent;
import com.syrarel.umooc.fragment.BaseFragment;
import com.syrarel.umooc.fragment.activity.model.ActivityItem;
import com.syrarel.umooc.fragment.activity.widget.ActivityListFilterView;
import com.syrarel.umooc.loader.ClassLoaderCom;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.model.Account;
import com.syrarel.umooc.util.LogUtil;
import com.syrarel.umooc.util.WebURLConstans;
import com.syrarel.umooc.view.RemindView;
import com.syrarel.umooctea.activity.CreateClassActivity;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ActivityFragment extends BaseFragment implements Observer {
	private View view;
	private ActivityListFilterView filter_view;
	private RelativeLayout gif_rela;
	private ImageView gif_view;
	private Account account;
	private RemindView remind_view;
	private BroadcastReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflated first because initViews looks up every child view in it.
		view = inflater.inflate(R.layout.fragment_activity, container, false);
		// initViews sets account and the views that the loadData callback and receiver later use,
		// so it must precede initVariables.
		initViews(savedInstanceState);
		initVariables();
		// After this, each notify on either singleton calls update below.
		GroupEvent.getInstance().addObserver(this);
		GrowthEvent.getInstance().addObserver(this);
		return view;
	}

	@Override
	public void initVariables() {
		loadData();
		if (Build.VERSION.SDK_INT >= 11) {
			// Drops any earlier receiver so repeated calls leave only one registered.
			if (receiver != null) {
				LocalBroadcastManager.getInstance(getActivity())
						.unregisterReceiver(receiver);
			}
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Any broadcast with this action resets the list.
					notifyData();

				}
			};
			LocalBroadcastManager.getInstance(getActivity())
					.registerReceiver(
							receiver,
							new IntentFilter(
									"kLENotificationRefreshActivieList"));
		}

	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		// Read once here; it decides the remind button's role and supplies the token for the join
		// URL.
		account = ManagerFactory.managerFactory().accountManager().getAccount();
		gif_rela = (RelativeLayout) view.findViewById(R.id.gif_rela);
		gif_view = (ImageView) view.findViewById(R.id.gif_view);
		// Runs until hideLoadingView stops it and hides its container; filter_view gets this
		// fragment through setFragment.
		AnimationUtils.startAnimation(gif_view);
		filter_view = (ActivityListFilterView) view
				.findViewById(R.id.filter_view);
		filter_view.setFragment(this);
		remind_view = (RemindView) view.findViewById(R.id.remind_view);
		remind_view.setRemindImage(R.drawable.remind1);
		// Students are offered joining a class; any other account is offered creating one.
		if (account.isStu()) {
			remind_view.setRemindText(R.string.remind_no_joinclass);
			remind_view.showRemindButton(R.string.main_join_class);
			remind_view.setOnButtonClickListener(new View.OnClickListener() {

				@TargetApi(11)
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							ActivityFragment.this.getActivity(),
							WebActivity.class);
					// The account token is appended directly to the JOIN_CLASS constant.
					intent.putExtra("weburl", WebURLConstans.JOIN_CLASS
							+ account.getToken());
					getActivity().startActivity(intent);
				}
			});
		} else {
			remind_view.setRemindText(R.string.remind_no_create_class);
			remind_view.showRemindButton(R.string.remind_create_class);
			remind_view.setOnButtonClickListener(new View.OnClickListener() {

				@TargetApi(11)
				@Override
				public void onClick(View v) {
					CreateClassActivity.navSelf(getActivity());
				}
			});

		}
	}

	@TargetApi(11)
	@Override
	public void loadData() {
		// Only list visibility depends on the result; a failure leaves the views as they were.
		new ClassLoaderCom(getActivity(),
				new ClassLoaderCom.ClassListCallBack() {

					@Override
					public void onGetClassListSuccess(
							ArrayList<Classes> classesList) {
						// A null or empty list, such as 0 classes, shows the remind view and hides
						// the filter list.
						if (classesList == null || classesList.size() == 0) {
							remind_view.setVisibility(View.VISIBLE);
							filter_view.setVisibility(View.GONE);
						} else {
							remind_view.setVisibility(View.GONE);
							filter_view.setVisibility(View.VISIBLE);

						}

					}

					@Override
					public void onGetClassListFail() {

					}
				});
	}

	public void notifyData() {
		resetView();
	}

	public void hideLoadingView() {
		AnimationUtils.stopAnimation(gif_view);
		gif_rela.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void resetView() {
		// filter_view is still null before initViews has run.
		if (filter_view != null) {
			filter_view.resetView();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 10 is handled, and data must then carry an ActivityItem under
		// "activity", whose state is updated in the list.
		if (resultCode == 10) {
			ActivityItem activity = (ActivityItem) data
					.getSerializableExtra("activity");
			filter_view.resetActivtyState(activity);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Without removal the singletons would keep calling this fragment after it is destroyed.
		GroupEvent.getInstance().deleteObserver(this);
		GrowthEvent.getInstance().deleteObserver(this);
        if (receiver != null) {
            if (Build.VERSION.SDK_INT >= 11) {
                LocalBroadcastManager.getInstance(getActivity())
                        .unregisterReceiver(receiver);
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        LogUtil.err("GroupEvent");
        // The data argument is ignored; observables of any other type do nothing.
        if (observable instanceof GroupEvent) {
            loadData();
        } else if (observable instanceof GrowthEvent) {
			notifyData();
		}
    }
}
