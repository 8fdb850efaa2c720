package com.syrarel.cordova.listener;

import android.os.Handler;
import android.os.Looper;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseCordovaListener extends CordovaPlugin {
    protected Handler mainThreadHandler;

    public BaseCordovaListener() {
        mainThreadHandler = new Handler(Looper.getMainLooper());
    }


    protected void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            cordova.getActivity().finish();
        }
    }

    protected void goForward() {
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    protected void callbackJsonObj(JSONObject data, String callbackFunction) {
        exec(callbackFunction, data);
    }

    protected void callbackJsonArray(JSONArray data, String callbackFunction) {
        exec(callbackFunction, data);
    }

    protected void callbackString(String data, String callbackFunction) {
        exec(callbackFunction, data);
    }

    protected void callbackString(final String function, final String... args) {
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    StringBuffer buffer = new StringBuffer();
                    if (args != null && args.length > 0) {
                        buffer.append(String.format("'%s'", args[0]));
                        for (int i = 1; i < args.length; i++) {
                            buffer.append(String.format(",'%s'", args[i]));
                        }
                    }
                    String script = String.format("javascript:%s(%s)", function, buffer.toString());
                    webView.loadUrl(script);
                }
            });

        }
    }

    private void exec(final String callbackFunction, final Object data) {
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + callbackFunction + "('" + String.valueOf(data) + "')");
                }
            });
        }
    }

    protected void sendJsMethod(final String jsMethod) {
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(jsMethod);
                }
            });
        }
    }
}
