/*
 * Dispatches named actions sent from the page's JavaScript through the Cordova bridge to native
 * work: web view navigation, finishing the host activity, broadcasts that refresh class, activity
 * and resource lists, clipboard copy, version and first-visit checks, and sharing a class invite
 * link through the WeChat and QQ SDKs. Actions it does not match fall through to the base class,
 * whose posting helpers it also uses for back and forward. Web view work is posted to the web
 * view's thread, and the WeChat message is built on Cordova's thread pool. State between calls
 * lives in the static callbackUrl, in mTencent (kept for onActivityResult), and in a
 * shared-preferences entry keyed by the resource-detail action name.
 */
package com.syrarel.cordova.listener;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import com.mivatro.chatlib.event.GroupEvent;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.syrarel.cordova.WebActivity;
import com.syrarel.dongcai.BuildConfig;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.classes.activity.ClassesActivity;
import com.syrarel.umooc.contact.ContactLoader;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.service.AppService;
import com.syrarel.umooc.util.EscapeUtil;
import com.syrarel.umooc.util.ImageUtil;
import com.syrarel.umooc.util.LogUtil;
import com.ralberio.okhttp.utils.NetWorkUtil;
import com.syrarel.umooc.util.SharedPreferencesUtils;
import com.syrarel.umooc.util.StringUtil;
import com.syrarel.umooc.util.ToastUtil;
import com.syrarel.umooc.util.WebURLConstans;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;

public class AppListener extends BaseCordovaListener {
    /**
     * Set by the backurl action and cleared by onback once it loads a valid url. Because it is
     * static, every instance of this listener in the process shares the value.
     */
    public static String callbackUrl;
    /**
     * Taken from the application on each WeChat share, just before it is used.
     */
    private IWXAPI wxapi;
    /**
     * Kept after a QQ share so onActivityResult can hand results back to it. It stays null until
     * the first QQ share.
     */
    public Tencent mTencent;

    private final String ACTION_CONNECT_WIFI = "connectWiFi";

    /**
     * Compares action against fixed names in order. Every matched name returns true, even when
     * nothing is sent to callbackContext, and only unmatched names reach super.execute. A missing
     * argument read directly here, as in backurl or copyLinks, throws JSONException to the caller.
     * The login, isFirstIn and share helpers catch it themselves.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("back")) {
            goBack();
        } else if (action.equals("forward")) {
            goForward();
        } else if (action.equals("finish")) {
            cordova.getActivity().finish();
        } else if (action.equals("backurl")) {
            String url = args.getString(0);
            callbackUrl = url;
        } else if (action.equals("onback")) {
            String url = args.getString(0);
            // With an invalid url, onback leaves the chain and still returns true at the end, and
            // callbackUrl is left as it was.
            if (StringUtil.valid(url)) {
                webView.loadUrl(url);
                callbackUrl = null;
                return true;
            }
        } else if (action.equals("Mobclick")) {
            String mobclickAction = args.getString(0);
            // Hands the event name to AppService under the intent action ACTION_MobclickAgent and
            // the extra key action. Nothing is returned to the page.
            Intent umIntnet = new Intent(cordova.getActivity(),
                    AppService.class);
            umIntnet.setAction("ACTION_MobclickAgent");
            umIntnet.putExtra("action", (mobclickAction));
            cordova.getActivity().startService(umIntnet);
        } else if (action.equals("clearCache")) {
            // Clearing with true also drops disk cache files, and the reload then fetches the page
            // again. Both steps run on the web view's thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.clearCache(true);
                    webView.reload();
                }
            });
        } else if (action.equals("joinClass")) {
            // Broadcasts tags_changed_action, signals a group update with no payload, and requests
            // the current user's contacts. goToClassList repeats the same three steps after it
            // opens ClassesActivity.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    cordova.getActivity().sendBroadcast(new Intent("tags_changed_action"));
                    GroupEvent.getInstance().onGroupUpdate(null);
                    ContactLoader.getLoader(cordova.getActivity().getBaseContext()).requestContacts(ManagerFactory.managerFactory().accountManager().getUserId());
                }
            });
        } else if (action.equals("login")) {
            login(args);
        } else if (action.equals("debug")) {
            // Reports 1 for a debug build and 0 otherwise.
            callbackContext.success(BuildConfig.DEBUG ? 1 : 0);
        } else if (action.equals("getVersion")) {
            try {
                // Ensures the manager factory exists before its context is read. On any exception
                // the stack trace is printed and no result is sent.
                ManagerFactory.checkManagerFactory(cordova.getActivity());
                Context context = ManagerFactory.managerFactory()
                        .getContext();
                PackageInfo packageInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                // versionCode is sent as a string, so 42 becomes "42".
                callbackContext.success(packageInfo.versionCode
                        + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (action.equals("isFirstIn")) {
            boolean firstIn = isFirstIn(args);
            // Sent as the string true or false.
            callbackContext.success(firstIn + "");
        } else if (action.equals("copyLinks")) {
            ClipboardManager cm = (ClipboardManager) cordova.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // The argument is a path appended to the backend host, so the copied text is a full
            // link.
            cm.setText(WebURLConstans.BACKEND_SERVICE_HOST + args.getString(0));
            ToastUtil.showToast(cordova.getActivity(), R.string.hint_copy_to_clipboard);
        } else if (action.equals("shareToQQ")) {
            shareToQQ(args);
        } else if (action.equals("shareToWechat")) {
            shareToWechat(true, args);
        } else if (action.equals("shareToFri")) {
            shareToWechat(false, args);
        } else if (action.equals("goToClassList")) {
            Intent intent = new Intent(cordova.getActivity(), ClassesActivity.class);
            // With CLEAR_TOP, any activities above an existing ClassesActivity in the task are
            // closed rather than a new copy being stacked on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            cordova.getActivity().startActivity(intent);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    cordova.getActivity().sendBroadcast(new Intent("tags_changed_action"));
                    GroupEvent.getInstance().onGroupUpdate(null);
                    ContactLoader.getLoader(cordova.getActivity().getBaseContext()).requestContacts(ManagerFactory.managerFactory().accountManager().getUserId());
                }
            });
        }else if(action.equals(ACTION_CONNECT_WIFI)){
            // Success only reports that Wi-Fi is connected right now; otherwise an error with an
            // empty message is sent. No connection is attempted.
            if (NetWorkUtil.isWifiConnected(cordova.getActivity())){
                callbackContext.success();
            }else{
                callbackContext.error("");
            }
        }else if(action.equals(ACTION_GOTO_RESOURCE_DET)){
            String url = args.getString(0);
            String goToResourceDetParams = args.getString(1);
            // The params are saved under the action name before the url is checked.
            // goToResourceDetParams can therefore read them back even when no page is opened.
            SharedPreferencesUtils.saveMsg(cordova.getActivity(),ACTION_GOTO_RESOURCE_DET,goToResourceDetParams);
            if (StringUtil.valid(url)){
                Intent intent = new Intent(cordova.getActivity(), WebActivity.class);
                // Opens WebActivity without its header, at the backend host plus the given path.
                intent.putExtra(WebActivity.SHOW_HEADER,false);
                intent.putExtra(WebActivity.URL_KEY,WebURLConstans.BACKEND_SERVICE_HOST+url);
                cordova.getActivity().startActivity(intent);
            }
        }else if(action.equals(ACTION_GOTO_RESOURCE_DAT_PARAMS)){
            // Returns the params saved by goToResourceDet, or an empty string when none were
            // saved.
            String str = SharedPreferencesUtils.getMsg(cordova.getActivity(),ACTION_GOTO_RESOURCE_DET,"");
            callbackContext.success(str);
        }else if (action.equals(ACTION_Refresh_ACTIVITY_LIST)){
            // Sent with no extras, and nothing waits for a receiver to handle it.
            Intent i = new Intent("activity_changed");
            cordova.getActivity().sendBroadcast(i);
        }else if(action.equals(ACTION_REFRESH_RECOURCElIST)) {
            Intent i = new Intent("recource_changed");
            cordova.getActivity().sendBroadcast(i);
        } else {
            // The base class's return value is passed straight back to Cordova.
            return super.execute(action, args, callbackContext);
        }

        return true;
    }

    /**
     * Builds a webpage message from the path, title and summary arguments. It sends the message to
     * a single chat when toChat is true and to the timeline otherwise. All work runs on Cordova's
     * thread pool, so the bitmap decode and compression stay off the bridge thread. If the
     * arguments are short, fields read before the failure keep their values and the rest stay
     * null.
     */
    private void shareToWechat(final boolean toChat, final JSONArray args) {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String target_url = null;
                String title = null;
                String summary = null;
                try {
                    target_url = args.getString(0);
                    // The first argument is a path, and the backend host is prefixed to form the
                    // shared link.
                    target_url = WebURLConstans.BACKEND_SERVICE_HOST + target_url;
                    title = args.getString(1);
                    summary = args.getString(2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                wxapi = LEIApplication.getInstance().getWxapi();

                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = target_url;
                WXMediaMessage msg = new WXMediaMessage(webpage);

                // A fixed text is appended after the title argument.
                msg.title = title + "老师邀请你加入班级";
                msg.description = summary;
                Bitmap thumb = BitmapFactory.decodeResource(cordova.getActivity().getResources(), R.drawable.share_icon);
                // The thumbnail is the bundled share icon, compressed to a byte array by
                // ImageUtil.
                msg.thumbData = ImageUtil.compressBitmap(thumb);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.message = msg;
                req.transaction = "666";
                // WXSceneSession targets one chat and WXSceneTimeline the timeline feed.
                req.scene = toChat ? SendMessageToWX.Req.WXSceneSession
                        : SendMessageToWX.Req.WXSceneTimeline;

                // The activity's current intent is passed to handleIntent with a handler that only
                // logs. This happens before the request is sent.
                wxapi.handleIntent(cordova.getActivity().getIntent(), new IWXAPIEventHandler() {
                    @Override
                    public void onReq(BaseReq baseReq) {
                        LogUtil.err("onReq");
                    }

                    @Override
                    public void onResp(BaseResp baseResp) {
                        LogUtil.err("onResp");
                    }
                });
                wxapi.sendReq(req);
            }
        });
    }

    /**
     * Reads the same three arguments as the WeChat share and fills a Bundle with the keys the QQ
     * share call reads. mTencent is set first so onActivityResult can forward the share's result
     * later. The listener's three callbacks do nothing.
     */
    private void shareToQQ(final JSONArray args) {
        mTencent = LEIApplication.getInstance().getTencent();
        String target_url = null;
        String title = null;
        String summary = null;
        try {
            target_url = args.getString(0);
            target_url = WebURLConstans.BACKEND_SERVICE_HOST + target_url;
            title = args.getString(1);
            summary = args.getString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final Bundle bundle = new Bundle();
        bundle.putString("targetUrl", target_url);
        bundle.putString("title", title + "老师邀请你加入班级");
        bundle.putString("imageUrl", "http://cdn.example/share_icon.png");
        bundle.putString("summary", summary);
        bundle.putString("appName", "返回示例学堂");
        bundle.putString("appid", "示例学堂"+mTencent.getAppId());
        // The SDK call opens UI, so it is posted to the activity's UI thread. The arguments were
        // already read on the calling thread.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTencent.shareToQQ(cordova.getActivity(), bundle, new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                    }

                    @Override
                    public void onError(UiError uiError) {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
    }

    // Returns false only when the stored url and version equal the given ones; otherwise stores them.
    protected boolean isFirstIn(JSONArray args) {
        // The preferences file is named after the runtime class's simple name. Example: with url a
        // and version 3 stored, a call with a and 3 returns false, while a call with a and 4
        // stores a and 4 and returns true. A missing argument is caught, nothing is stored, and
        // true is returned.
        boolean result = false;
        try {
            SharedPreferences pref = LEIApplication.getInstance()
                    .getSharePref(getClass().getSimpleName());
            String storedUrl = pref.getString("url", "");
            int storedVersion = pref.getInt("version", -1);
            String url = args.getString(0);
            int version = args.getInt(1);
            if (url.equals(storedUrl) && version == storedVersion) {
                return result;
            }
            // commit writes synchronously, so a call made right after this one sees the new
            // values.
            pref.edit().putString("url", url).putInt("version", version).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * With no arguments the activity just finishes with its default result. Otherwise the two
     * unescaped values go back to the caller under loginname and password with result code 10,
     * then the activity finishes. If the second argument is missing, the exception is caught and
     * the activity still finishes.
     */
    private void login(JSONArray args) {
        if (args == null || args.length() <= 0) {
            cordova.getActivity().finish();
            return;
        }
        try {
            String loginname = EscapeUtil.unescape(args.getString(0));
            String password = EscapeUtil.unescape(args.getString(1));
            Intent data = new Intent();
            data.putExtra("loginname", loginname);
            data.putExtra("password", password);
            cordova.getActivity().setResult(10, data);
            cordova.getActivity().finish();
        } catch (JSONException e) {
            e.printStackTrace();
            cordova.getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (mTencent != null) {
            mTencent.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private static final String ACTION_GOTO_RESOURCE_DAT_PARAMS = "goToResourceDetParams";
    private static final String ACTION_Refresh_ACTIVITY_LIST = "refreshActivityLists";
    private static final String ACTION_REFRESH_RECOURCElIST = "refreshResourceLists";
    /**
     * Public because its value is both an action name and the preferences key under which the
     * resource-detail params are saved.
     */
    public static final String ACTION_GOTO_RESOURCE_DET = "goToResourceDet";
}
