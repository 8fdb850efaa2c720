/*
 * Hosts a Cordova web view that shows a page chosen by the signed-in account's role, and acts as
 * the CordovaInterface that the web view and its plugins call back into. onCreateView inflates
 * through a CordovaContext so the inflated views see this fragment as their CordovaInterface;
 * initViews then wires the web view and the pull-to-refresh layout, and initVariables either loads
 * the URL or shows the reminder panel. Cordova page events arriving in onMessage drive the refresh
 * spinner and the reminder panel. Notifications from three shared event sources and the pull
 * gesture all end in onRefresh, and activity results are handed to the plugin that asked for them.
 */
package com.syrarel.umooc.fragment.recourse;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivatro.chatlib.event.GroupEvent;
import com.syrarel.core.event.NetworkEvent;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.activity.MainActivity;
import com.syrarel.umooc.event.my.GrowthEvent;
import com.syrarel.umooc.fragment.BaseFragment;
import com.ralberio.okhttp.utils.NetWorkUtil;
import com.syrarel.umooc.util.WebURLConstans;
import com.syrarel.umooc.widget.SwipeLayout;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

public class ResourceFragment extends BaseFragment implements
		CordovaInterface, SwipeRefreshLayout.OnRefreshListener, Observer {

	/**
	 * Set by onCreateView from the account role and replaced by loadUrl; initVariables and
	 * onRefresh load whatever it holds.
	 */
	public String URL = null;

	private View view;
	protected CordovaWebView webView;
	private ProgressBar progressBar;
	private SwipeLayout refresh_layout;
	private TextView remind_tv;
	private RelativeLayout remind_web;

	/**
	 * Plugin that receives onActivityResult; set by startActivityForResult or
	 * setActivityResultCallback.
	 */
	protected CordovaPlugin activityResultCallback = null;
	/**
	 * Holds the keepRunning value saved just before a plugin's startActivityForResult clears it.
	 */
	protected boolean activityResultKeepRunning;
	protected boolean keepRunning = true;

	private MainActivity activity;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 获得完整的Cloned的LayoutInflater
		inflater = inflater.cloneInContext(new CordovaContext(getActivity(),
				this));
		view = inflater.inflate(R.layout.fragment_recourse, container, false);

		// The host must be a MainActivity whose mAccount is already set, or the cast or the role
		// check fails.
		activity = (MainActivity) getActivity();

		if (activity.mAccount.isStu()) {

			URL = WebURLConstans.RECOURSE_STU;

		} else {

			URL = WebURLConstans.RECOURSE_TEA;

		}

		// Order matters: initViews creates webView and remind_web, which initVariables uses
		// straight away.
		initViews(savedInstanceState);
		initVariables();
		loadData();

		// Registered once per view creation and removed in onDestroyView. Every notification, whatever
		// its data, ends in onRefresh.
		GroupEvent.getInstance().addObserver(this);
		GrowthEvent.getInstance().addObserver(this);
		NetworkEvent.networkEvent().addObserver(this);

		return view;
	}

	/**
	 * load url
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void initVariables() {

		// With no connection or an empty URL nothing is loaded and the no-connection panel is
		// shown; a later onRefresh then loads URL because getUrl is still null.
		if (!NetWorkUtil.isNetWorkConnected(activity)
				|| TextUtils.isEmpty(URL)) {
			showRemindView(true);
		} else {
			webView.loadUrl(URL);
		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onDestroyView() {

		// Releases the Cordova web view before the fragment's view goes away; this runs each time
		// the view is destroyed, matching the init in initViews.
		webView.handleDestroy();
		super.onDestroyView();
		
		GrowthEvent.getInstance().deleteObserver(this);
		GroupEvent.getInstance().deleteObserver(this);
		NetworkEvent.networkEvent().deleteObserver(this);
	}

	@TargetApi(11)
	@Override
	public void initViews(Bundle savedInstanceState) {
		webView = (CordovaWebView) view.findViewById(R.id.webView);
		// Must run before the Config getters on the next line, which read the plugin entries,
		// whitelists and preferences it loads.
		Config.init(activity);
		webView.init(this, webView.makeWebViewClient(this),
				webView.makeWebChromeClient(this), Config.getPluginEntries(),
				Config.getWhitelist(), Config.getExternalWhitelist(),
				Config.getPreferences());

		progressBar = (ProgressBar) view.findViewById(R.id.web_progress);

		refresh_layout = (SwipeLayout) view.findViewById(R.id.refresh_layout);
		refresh_layout.setViewGroup(webView);

		remind_web = (RelativeLayout) view.findViewById(R.id.remind_web);
		remind_web.setBackgroundColor(activity.getResources().getColor(
				com.mivatro.uilib.R.color.overall_bg));

		remind_tv = (TextView) view.findViewById(R.id.textView1);
		// The panel always carries the no-connection text and starts hidden; showRemindView and
		// onRefresh toggle it.
		remind_tv.setText(R.string.login_error_message_no_connection);
		remind_web.setVisibility(View.GONE);

		// A pull gesture calls onRefresh, the same path the event observers take.
		refresh_layout.setOnRefreshListener(this);
		refresh_layout.setColorSchemeResources(com.mivatro.uilib.R.color.refresh1,
				com.mivatro.uilib.R.color.refresh2, com.mivatro.uilib.R.color.refresh3,
				com.mivatro.uilib.R.color.refresh4);

	}

	@Override
	public void loadData() {
	}

	/**
	 * Before the view exists only the field changes, and onCreateView then replaces it with the
	 * role URL; afterwards the new URL loads at once.
	 */
	public void loadUrl(String url) {

		URL = url;
		if (webView != null) {
			initVariables();
		}

	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@TargetApi(11)
	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent,
			int requestCode) {
		// Remembers the plugin so onActivityResult can hand it the result for this request.
		this.activityResultCallback = command;
		this.activityResultKeepRunning = this.keepRunning;

		// If multitasking turned on, then disable it for activities that return
		// results
		if (command != null) {
			this.keepRunning = false;
		}

		// Start activity
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {

		this.activityResultCallback = plugin;
	}

	@Override
	public Object onMessage(String id, Object data) {

		// Ids come from the Cordova web clients; a load error shows the reminder panel, and page
		// start and finish turn the spinner on and off. Every id returns null.
		if ("onReceivedError".equals(id)) {
			showRemindView(true);
		} else if ("onPageStarted".equals(id)) {
			refresh_layout.setRefreshing(true);
		} else if ("onPageFinished".equals(id)) {
			refresh_layout.setRefreshing(false);
		}

		return null;
	}

	public void showRemindView(boolean flag) {
		if (flag) {
			remind_web.setVisibility(View.VISIBLE);
		} else {
			remind_web.setVisibility(View.GONE);
		}
	}

	/**
	 * Created with the fragment and handed out through getThreadPool; cached threads are made on
	 * demand and reused.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}

	/**
	 * A wrapper context that passes through to the real context, but also
	 * implements CordovaInterface.
	 */
	private class CordovaContext extends ContextWrapper implements
			CordovaInterface {
		/**
		 * Target of every CordovaInterface call; Context calls go to the wrapped base context
		 * instead.
		 */
		CordovaInterface cordova;

		public CordovaContext(Context base, CordovaInterface cordova) {
			super(base);
			this.cordova = cordova;
		}

		@Override
		public void startActivityForResult(CordovaPlugin command, Intent intent,
				int requestCode) {
			cordova.startActivityForResult(command, intent, requestCode);
		}

		@Override
		public void setActivityResultCallback(CordovaPlugin plugin) {
			cordova.setActivityResultCallback(plugin);
		}

		@Override
		public Activity getActivity() {
			return cordova.getActivity();
		}

		@Override
		public Object onMessage(String id, Object data) {
			return cordova.onMessage(id, data);
		}

		@Override
		public ExecutorService getThreadPool() {
			return cordova.getThreadPool();
		}
	}

	@Override
	public void onRefresh() {

		// Connected: hide the panel, then load URL when nothing has loaded yet, else reload the
		// current page, which may no longer be URL after navigation. Offline: show the panel and
		// stop the spinner the gesture started.
		if (NetWorkUtil.isNetWorkConnected(activity)) {
			remind_web.setVisibility(View.GONE);
			
			if (webView.getUrl() == null) {
				webView.loadUrl(URL);
			} else {
				webView.reload();
			}
		} else {

			remind_web.setVisibility(View.VISIBLE);
			refresh_layout.setRefreshing(false);
		}
	}

	@Override
	public void update(Observable observable, Object data) {

		// The source and payload are ignored; each notification is a plain refresh.
		onRefresh();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		super.onActivityResult(requestCode, resultCode, intent);
		// A null callback means no plugin is waiting, so the result stops here.
		CordovaPlugin callback = this.activityResultCallback;
		
		if (callback != null) {
			callback.onActivityResult(requestCode, resultCode, intent);
		}
	}
}
