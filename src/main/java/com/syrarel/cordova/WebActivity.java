/*
 * Cordova-based screen that loads a page address taken from its intent into a CordovaWebView and
 * stacks a title header and a thin progress strip above it. onCreate normalises the address, calls
 * init to build the web view with clients that drive the progress strip and forward page titles,
 * and then adds the header at root index 0 and the strip at index 1. Page events arrive in
 * onMessage, which updates the title, decides whether the header shows, and on failure puts a
 * reconnect panel in place of the web view at index 2. The loadError flag is shared with the
 * Observer callback, which brings the web view back and reloads once the network returns.
 */
package com.syrarel.cordova;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.mivatro.chatlib.utils.NetworkUtil;
import com.mivatro.uilib.R;
import com.syrarel.cordova.listener.AppListener;
import com.syrarel.core.event.NetworkEvent;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.util.LogUtil;
import com.syrarel.umooc.util.MetrisUtil;
import com.syrarel.umooc.util.StringUtil;
import com.syrarel.umooc.util.ViewUtil;
import com.syrarel.umooc.util.WebURLConstans;
import com.syrarel.umooc.view.GenericHeaderView;
import com.syrarel.umooc.view.gif.GifView;
import com.syrarel.umooc.widget.MyDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.IceCreamCordovaWebViewClient;

/**
 * 加载网页的Activity
 */
public class WebActivity extends CordovaActivity implements Observer {

    /**
     * Created only by loadingAnim. removeSplashScreen and the onPageFinished message each stop the
     * gif thread, cancel the dialog and null it out, so the teardown runs at most once.
     */
    private MyDialog mLoadingDialog;
    private GifView mLoadingView;
    /**
     * Starts empty so the header can be given a title before the page reports one.
     */
    private String mTitle = "";
    /**
     * When false, the back key only hides the soft keyboard; it never navigates back or closes the
     * screen.
     */
    private boolean mBackButton;

    // 在APP顶部显示的头
    private GenericHeaderView mHeaderView;

    /**
     * Intent extra keys: URL_KEY holds the page address, BACK_BUTTON controls back-key navigation
     * (default true), and SHOW_HEADER controls whether the header stays visible after a successful
     * load (default true).
     */
    public static final String URL_KEY = "weburl";

    public static final String ASSET_BASE_PATH = "file:///android_asset";

    public static final String BACK_BUTTON = "backbutton";

    public static final String SHOW_HEADER = "header";

    /**
     * Holds addresses that the activity loads itself: the first address from onCreate, or the
     * callback address after the header back button clears the list.
     */
    private List<String> mHistory = new ArrayList<String>();
    private String url;
    private ProgressBar progressBar;
    private View whiteLineView;
    private boolean showHeader;
    /**
     * Set by error messages and by the failed-load checks, and cleared only by the onPageStarted
     * message. It decides whether the header is forced visible and whether the reconnect panel
     * replaces the web view.
     */
    private boolean loadError;

    public static Intent intentAsset(Context context, String url, boolean showHeader) {
        return intent(context, ASSET_BASE_PATH + url, showHeader);
    }

    public static Intent intentWeb(Context context, String url, boolean showHeader) {
        return intent(context, url, showHeader);
    }

    /**
     * Both public factories build the same intent here; only the asset variant changes the address
     * first.
     */
    private static Intent intent(Context context, String url, boolean showHeader) {
        return new Intent(context, WebActivity.class).putExtra(URL_KEY,
                url).putExtra(SHOW_HEADER, showHeader);
    }

    /**
     * 创建
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Written into the activity's own intent before super.onCreate, so the base activity finds
        // the value as if the caller had supplied it.
        getIntent().putExtra("splashscreen", R.color.white_bg);
        mBackButton = getIntent().getBooleanExtra(BACK_BUTTON, true);
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        LEIApplication.getInstance().addActivity(this);

        // 注意从Intent中取Web地址。
        url = intent.getStringExtra(URL_KEY);
        // Used when the activity is opened through a URI rather than the factories; the address
        // must come from one of the two sources because the next check dereferences it.
        if (url == null) {
            url = intent.getDataString();
        }
        if (url.startsWith("www.")) {
            url = "http://" + url;
        } else if (url.startsWith("umooc")) {
            url = url.replaceFirst("umooc", "http");
        }
        // init creates appView, so it must run before loadUrl and before the header's listener can
        // refer to the web view.
        init();
        appView.loadUrl(url);
        mHistory.add(url);

        // 头
        mHeaderView = new GenericHeaderView(getBaseContext());
        // Read now but applied only when onPageFinished arrives, which is when the header
        // visibility is decided.
        showHeader = getIntent().getBooleanExtra(SHOW_HEADER, true);
        mHeaderView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // If AppListener.callbackUrl is set, the back button resets the history to that page and
        // loads it, then clears the field so it is used only once. The second clearHistory after
        // 300 ms also drops entries that are still present once the new load has begun. Without a
        // callback, the button goes back in the web view or closes the activity.
        mHeaderView.showBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.valid(AppListener.callbackUrl)) {
                    mHistory.clear();
                    mHistory.add(AppListener.callbackUrl);
                    appView.clearHistory();
                    appView.loadUrl(AppListener.callbackUrl);
                    AppListener.callbackUrl = null;
                    appView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            appView.clearHistory();
                        }
                    }, 300);
                } else {
                    if (appView.canGoBack()) {
                        appView.goBack();
                    } else {
                        WebActivity.this.finish();
                    }
                }
            }
        });
        mHeaderView.setTitle(mTitle);
        // The root's child order matters: header at 0 and progress line at 1, with the web view or
        // reconnect panel at index 2 onward; onMessage, the refresh button and update all index
        // from 2.
        root.addView(mHeaderView, 0);

        // This line layout holds the white line and the progress bar that the web view client
        // shows when a page starts and hides when it finishes.
        LinearLayout line = (LinearLayout) ViewUtil.inflate(getBaseContext(), null, com.syrarel.dongcai.R.layout.landscape_line_layout);
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(line, 1);
        whiteLineView = line.findViewById(com.syrarel.dongcai.R.id.white_line);
        progressBar = (ProgressBar) line.findViewById(com.syrarel.dongcai.R.id.web_progress);

        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Network changes call update; the observer is removed again in onDestroy.
        NetworkEvent.networkEvent().addObserver(this);
    }

    @Override
    public void init() {
        // The web view client and chrome client are created here, before onCreate has found
        // progressBar and whiteLineView, which is why every callback checks them for null.
        appView = new CordovaWebView(this);
        init(appView,
                new IceCreamCordovaWebViewClient(this, appView) {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        if (progressBar != null && whiteLineView != null) {
                            progressBar.setVisibility(View.GONE);
                            whiteLineView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        // The strip is only switched on if it is not already visible, so repeated
                        // starts within one load do not reset it.
                        if (progressBar != null && whiteLineView != null && progressBar.getVisibility() != View.VISIBLE) {
                            progressBar.setVisibility(View.VISIBLE);
                            whiteLineView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        super.onReceivedError(view, request, error);
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                    }

                }, new CordovaChromeClient(this, appView) {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        super.onProgressChanged(view, newProgress);
                        if (progressBar != null && whiteLineView != null) {
                            progressBar.setProgress(newProgress);
                        }
                    }

                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        // Forwards the title through Cordova's message route; onMessage picks it
                        // up as onReceivedTitle and writes it into the header.
                        appView.postMessage("onReceivedTitle", title);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
        // WebView.onResume and onPause are called by reflection; if the call fails, the stack
        // trace is printed and the lifecycle carries on.
        callHiddenWebViewMethod("onResume");
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
        callHiddenWebViewMethod("onPause");
    }

    /**
     * 销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Compares the normalised first address with the class-creation page and, on a match,
        // broadcasts "classes_changed" so that registered receivers can refresh.
        if (url.equals(WebURLConstans.CREAT_CLASS)) {
            Intent intent = new Intent("classes_changed");
            sendBroadcast(intent);
        }
        NetworkEvent.networkEvent().deleteObserver(this);
        LEIApplication.getInstance().removeActivity(this);
    }

    /**
     * 按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // true means the key was consumed. The value is false only when the web view goes back
        // while the activity's own history has one entry or fewer.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mBackButton) {
                // 判断是否有输入框
                if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
            } else {
                // Asks the page to run its backPageCloseAudio function before any navigation, so
                // this happens on every back press in this mode.
                appView.loadUrl("javascript:backPageCloseAudio();");
                // With more than one recorded address, drops the latest one before going back,
                // which keeps the list in step with the web view.
                if (mHistory.size() > 1 && appView.canGoBack()) {
                    String url = mHistory.get(mHistory.size() - 1);
                    mHistory.remove(url);
                    appView.goBack();
                } else {
                    if (appView.canGoBack()) {
                        flag = false;
                        appView.goBack();
                    } else {
                        WebActivity.this.finish();
                    }
                }
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Looks up a public no-argument method of WebView by name and invokes it on appView; it does
     * nothing while appView is still null.
     */
    private void callHiddenWebViewMethod(String methodName) {
        if (appView != null) {
            try {
                Method method = WebView.class.getMethod(methodName,
                        new Class[]{});
                method.invoke(appView, new Object[]{});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void removeSplashScreen() {
        // Along with the base splash screen, this also removes the loading dialog if loadingAnim
        // created one.
        super.removeSplashScreen();
        if (mLoadingDialog != null) {
            mLoadingView.stopDrawThread();
            mLoadingDialog.cancel();
            mLoadingDialog = null;
        }
    }

    /**
     * 消息
     */
    @Override
    public Object onMessage(String id, Object data) {
        // Messages come from the Cordova web view clients and from onReceivedTitle above; id is
        // compared with equals, so it must not be null.
        if (id.equals("onReceivedTitle")) {
            // 设置标题
            mTitle = (String) data;
            if (mHeaderView != null) {
                mHeaderView.setTitle(mTitle);
            }
        } else if ("onPageFinished".equals(id)) {
            super.removeSplashScreen();
            // loadError is cleared when a load starts, not here: the web view reports
            // onReceivedError before onPageFinished of the same load.
            if (loadError || "找不到网页".equals(mTitle) || (mTitle != null && mTitle.toLowerCase().contains("error"))) {
                loadError = true;
                // 显示标题头
                mHeaderView.setVisibility(View.VISIBLE);
            } else {
                // A successful load follows the SHOW_HEADER extra.
                mHeaderView.setVisibility(showHeader? View.VISIBLE: View.GONE);
            }
            if (this.mLoadingDialog != null) {
                mLoadingView.stopDrawThread();
                mLoadingDialog.cancel();
                mLoadingDialog = null;
            }
            spinnerStop();
            appView.setVisibility(View.VISIBLE);
            // && binds tighter than ||, so this reads loadError || (no network, reported as -1, &&
            // the first address is http or https). An offline asset page therefore keeps its web
            // view, while an offline web page gets the reconnect panel.
            if (loadError || LEIApplication.getInstance().checkNetworkInfo() == -1 && url.startsWith("http")) {
                loadError = true;
                while(root.getChildCount() > 2) root.removeViewAt(2);
                addRemindView();
            }

        } else if ("onPageStarted".equals(id)) {
            // Cleared here because each new load should be judged only on its own errors.
            loadError = false;
        } else if ("onReceivedError".equals(id)) {
            // An error shows the header and replaces the content at once, without waiting for
            // onPageFinished.
            loadError = true;
            mHeaderView.setVisibility(View.VISIBLE);
            while(root.getChildCount() > 2) root.removeViewAt(2);
            addRemindView();
        } else if ("onScrollChanged".equals(id)) {

        } else if ("reload".equals(id)) {

        }
        // Always forwarded, so the base activity still handles every id after the local handling.
        return super.onMessage(id, data);
    }

    /**
     * Builds the offline panel with a refresh button and adds it at the end of the root, which is
     * index 2 once the content has been removed.
     */
    private void addRemindView() {
        // 网络未连接，刷新按钮
        View view = ViewUtil.inflate(getBaseContext(), null, com.syrarel.dongcai.R.layout.web_connect_fail_layout);
        view.findViewById(com.syrarel.dongcai.R.id.refresh_page_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts when connected: it removes the panel at index 2, puts the web view
                // back in its place and reloads it. A press while offline does nothing.
                if (NetworkUtil.isConnected(WebActivity.this)) {
                    root.removeViewAt(2);
                    root.addView(appView);
                    appView.reload();
                }
            }
        });
        // Height is the display height minus twice the header height; for example, 1920 - 2 × 144
        // = 1632 pixels.
        int height = getWindowManager().getDefaultDisplay().getHeight() - (int) getResources().getDimension(com.syrarel.dongcai.R.dimen.header_height) * 2;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        root.addView(view, params);
    }

    /**
     * Builds the loading dialog only once, guarded by mLoadingView: a thin spacer centred in the
     * layout acts as an anchor, the gif sits above it and the loading text below it.
     */
    private void loadingAnim() {
        if (mLoadingView == null) {
            RelativeLayout loadingLayout = new RelativeLayout(this);
            loadingLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            View middleView = new View(this);
            middleView.setId(com.syrarel.dongcai.R.id.webactivity_middleView);
            RelativeLayout.LayoutParams middleViewRllp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    MetrisUtil.pixel2Dip(this, 1));
            middleViewRllp.addRule(RelativeLayout.CENTER_IN_PARENT);
            middleView.setLayoutParams(middleViewRllp);
            loadingLayout.addView(middleView);

            mLoadingView = new GifView(this);
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rllp.addRule(RelativeLayout.ABOVE, middleView.getId());
            mLoadingView.setLayoutParams(rllp);
            mLoadingView.setGifImage(com.syrarel.dongcai.R.drawable.update_course);
            loadingLayout.addView(mLoadingView);

            TextView loadTextView = new TextView(this);
            RelativeLayout.LayoutParams loadTextViewRllp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            loadTextViewRllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            loadTextViewRllp.addRule(RelativeLayout.BELOW, middleView.getId());
            loadTextView.setLayoutParams(loadTextViewRllp);
            loadTextView.setText(com.syrarel.dongcai.R.string.loading_wait);
            loadTextView.setTextColor(Color.GRAY);
            loadTextView.setTextSize(14);
            loadingLayout.addView(loadTextView);

            mLoadingDialog = new MyDialog(this, com.syrarel.dongcai.R.style.attendanceDialogTheme, loadingLayout);
            mLoadingDialog
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog,
                                             int keyCode, KeyEvent event) {
                            // Back in the dialog cancels it and closes the activity; returning
                            // false lets the dialog keep its default key handling.
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.cancel();
                                WebActivity.this.finish();
                            }
                            return false;
                        }
                    });
            mLoadingDialog.show();
        }
    }

    /**
     * Loads android.webkit.CacheManager by name, creates an instance and calls
     * getCacheFileBaseDir, logging "1" if that works; each caught reflection exception is printed
     * and ignored.
     */
    private void test() {
        Class<?> cacheManagerClass;
        try {
            cacheManagerClass = Class.forName("android.webkit.CacheManager");
            Object cacheManager = cacheManagerClass.newInstance();
            Method getCacheFileBaseDirMethod = cacheManagerClass
                    .getMethod("getCacheFileBaseDir");

            getCacheFileBaseDirMethod.invoke(cacheManager);
            LogUtil.err("1");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Acts only when the last load failed and the device is now connected: it removes the
        // panel at index 2, re-adds the web view and reloads, the same steps as the refresh
        // button.
        if (observable instanceof NetworkEvent && loadError && NetworkUtil.isConnected(this)) {
            root.removeViewAt(2);
            root.addView(appView);
            appView.reload();
        }
    }
}
