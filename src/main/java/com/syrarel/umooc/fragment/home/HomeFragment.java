/*
 * Embeds a Cordova web view in a fragment that shows a fixed H5 home page, with the fragment
 * acting as the web view's CordovaInterface. onCreateView inflates the layout through a
 * CordovaContext wrapper, then initViews sets up the web view from Config, and initVariables loads
 * the URL only when online. onRefresh loads or reloads the page, or shows a no-connection overlay
 * when offline. A plugin that starts an activity is kept in activityResultCallback until
 * onActivityResult hands it the result once. The fragment observes three event singletons from
 * creation until onDestroy.
 */
package com.syrarel.umooc.fragment.home;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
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

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

/**
 * 主页
 */
public class HomeFragment extends BaseFragment implements CordovaInterface, SwipeRefreshLayout.OnRefreshListener, Observer {
    protected CordovaWebView webView;
    private MainActivity activity;
    private View view;
    private ProgressBar progressBar;
    private RelativeLayout remind_web;
    private TextView remind_tv;
    private HomeFragmentEvent event = new HomeFragmentEvent();
    /**
     * Null until onCreateView assigns it, so initVariables' empty check only matters if that
     * assignment changes.
     */
    public String URL = null;

    public static final String HOME_FRAGMENT_VIEW_CHOOSE_ITEM = "HOME_FRAGMENT_VIEW_CHOOSE_ITEM";
    public static final String HOME_FRAGMENT_VIEW_POP_DISMISS = "HOME_FRAGMENT_POP_DISMISS";

    @Override
    public void onRefresh() {
        if (NetWorkUtil.isNetWorkConnected(activity)) {
            remind_web.setVisibility(View.GONE);

            // A null URL means nothing was ever loaded, for example when the device was offline
            // during onCreateView, so reload would have no page and loadUrl is used instead.
            if (webView.getUrl() == null) {
                webView.loadUrl(URL);
            } else {
                webView.reload();
            }
        } else {
            // Offline, the current page content stays underneath and only the overlay is shown.
            remind_web.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gives inflated views a Context that is also a CordovaInterface; every interface method just
     * forwards to the wrapped instance, which onCreateView sets to this fragment.
     */
    private static class CordovaContext extends ContextWrapper implements CordovaInterface {
        CordovaInterface cordova;

        public CordovaContext(Context base, CordovaInterface cordova) {
            super(base);
            this.cordova = cordova;
        }

        public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
            cordova.startActivityForResult(command, intent, requestCode);
        }

        public void setActivityResultCallback(CordovaPlugin plugin) {
            cordova.setActivityResultCallback(plugin);
        }

        public Activity getActivity() {
            return cordova.getActivity();
        }

        public Object onMessage(String id, Object data) {
            return cordova.onMessage(id, data);
        }

        public ExecutorService getThreadPool() {
            return cordova.getThreadPool();
        }
    }

    @TargetApi(11)
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating through the cloned inflater builds the layout's views, the web view included,
        // with the CordovaContext. This must happen before initViews, which looks the web view up
        // in this view.
        view = inflater.cloneInContext(new CordovaContext(getActivity(), this)).inflate(R.layout.fragment_home, container, false);
        // The cast throws ClassCastException if the host activity is not a MainActivity.
        activity = (MainActivity) getActivity();
        URL = "https://h5.example/#/";
        initViews(savedInstanceState);
        // Runs after initViews because it uses webView, which initViews assigns.
        initVariables();
        loadData();
        GroupEvent.getInstance().addObserver(this);
        GrowthEvent.getInstance().addObserver(this);
        NetworkEvent.networkEvent().addObserver(this);
        return view;
    }

    /**
     * One pool per fragment, returned to plugins through getThreadPool; a cached pool creates
     * threads on demand and reuses idle ones.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    public ExecutorService getThreadPool() {
        return threadPool;
    }

    protected CordovaPlugin activityResultCallback = null;

    @TargetApi(11)
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        // Only one pending plugin is held, so a second call before a result arrives replaces the
        // first and the first never gets its result.
        this.activityResultCallback = command;
        super.startActivityForResult(intent, requestCode);
    }

    public void setActivityResultCallback(CordovaPlugin plugin) {
        this.activityResultCallback = plugin;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The field is cleared before the callback runs, so a callback that starts another
        // activity can register itself again without being wiped afterwards.
        CordovaPlugin callback = this.activityResultCallback;
        if (callback != null) {
            this.activityResultCallback = null;
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Assumes initViews ran and set webView, otherwise this throws NullPointerException.
        webView.handleDestroy();
        GrowthEvent.getInstance().deleteObserver(this);
        GroupEvent.getInstance().deleteObserver(this);
        NetworkEvent.networkEvent().deleteObserver(this);
    }

    @Override
    public void loadData() {
    }

    @Override
    public void initVariables() {
        // Both checks must pass; if either fails nothing loads until onRefresh is called.
        if (NetWorkUtil.isNetWorkConnected(activity) && !TextUtils.isEmpty(URL)) {
            webView.loadUrl(URL);
        }
    }

    @Override
    @TargetApi(11)
    public void initViews(Bundle savedInstanceState) {
        webView = (CordovaWebView) view.findViewById(R.id.webView);
        // Config has to be initialised before the getters in the next line read plugin entries,
        // whitelists and preferences.
        Config.init(activity);
        webView.init(this, webView.makeWebViewClient(this), webView.makeWebChromeClient(this), Config.getPluginEntries(), Config.getWhitelist(), Config.getExternalWhitelist(), Config.getPreferences());
        progressBar = (ProgressBar) view.findViewById(R.id.web_progress);
        remind_web = (RelativeLayout) view.findViewById(R.id.remind_web);

        remind_web.setBackgroundColor(activity.getResources().getColor(com.mivatro.uilib.R.color.overall_bg));
        remind_tv = (TextView) view.findViewById(R.id.textView1);
        remind_tv.setText(R.string.login_error_message_no_connection);
        // Hidden at start; from here on onRefresh alone decides whether the overlay shows.
        remind_web.setVisibility(View.GONE);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //内部类
    public static class HomeFragmentEvent {
        private boolean showPic;
        private String tag;

        public boolean isShowPic() {
            return showPic;
        }

        public void setShowPic(boolean showPic) {
            this.showPic = showPic;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }

    @Override
    public Object onMessage(String id, Object data) {
        // Every message id gets null back, whatever the data.
        return null;
    }

    @Override
    public void update(Observable observable, Object data) {

    }
}
