/*
 * Base for Cordova plugins that talk back to the page by loading javascript: URLs in the web view.
 * Each helper posts its work to the web view so subclasses can call it from the bridge thread. The
 * callback and sendJsMethod helpers do nothing when webView is null. Callback helpers wrap each
 * value in single quotes after escapeJs, so the page's function always receives strings.
 */
package com.syrarel.cordova.listener;

import android.os.Handler;
import android.os.Looper;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseCordovaListener extends CordovaPlugin {
    /**
     * Bound to the main looper at construction, so anything posted through it runs on the UI
     * thread whichever thread built the plugin.
     */
    protected Handler mainThreadHandler;

    public BaseCordovaListener() {
        mainThreadHandler = new Handler(Looper.getMainLooper());
    }


    // Plugin actions run on the JS bridge thread; the web view is used on its own thread.
    protected void goBack() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // When no history is left, the back action closes the activity instead.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    cordova.getActivity().finish();
                }
            }
        });
    }

    protected void goForward() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
    }

    /**
     * The object is sent as its string form, so {"a":1} arrives as the text {"a":1} inside single
     * quotes and the page has to parse it.
     */
    protected void callbackJsonObj(JSONObject data, String callbackFunction) {
        exec(callbackFunction, data);
    }

    protected void callbackJsonArray(JSONArray data, String callbackFunction) {
        exec(callbackFunction, data);
    }

    protected void callbackString(String data, String callbackFunction) {
        exec(callbackFunction, data);
    }

    /**
     * Builds a call with each argument quoted and comma separated. For function f with arguments x
     * and y the script is javascript:f('x','y'), and with no arguments it is javascript:f(). A
     * null element becomes the text null.
     */
    protected void callbackString(final String function, final String... args) {
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    StringBuffer buffer = new StringBuffer();
                    if (args != null && args.length > 0) {
                        buffer.append(String.format("'%s'", escapeJs(String.valueOf(args[0]))));
                        for (int i = 1; i < args.length; i++) {
                            buffer.append(String.format(",'%s'", escapeJs(String.valueOf(args[i]))));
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
                    webView.loadUrl("javascript:" + callbackFunction + "('" + escapeJs(String.valueOf(data)) + "')");
                }
            });
        }
    }

    // Escapes a value placed inside a single-quoted JavaScript string literal.
    protected static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are escaped first so the backslashes added for quotes and line breaks are
        // not doubled. For example, it's becomes it\'s. A null value stays null and String.format
        // prints it as null.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * jsMethod is loaded exactly as given, with no escaping, so it must already be a complete
     * javascript: URL.
     */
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
