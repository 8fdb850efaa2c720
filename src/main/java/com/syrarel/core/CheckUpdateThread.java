/*
 * Loads a URL into a WebView with a "v=" query parameter that acts as a cache-busting version
 * stored in SharedPreferences. When offline, startCheckAndLoadUrl loads at once with the stored
 * version. Otherwise it starts the thread, which reads the page's Last-Modified and Etag headers,
 * compares them with the stored fingerprint and raises the version when they differ. The thread
 * then signals mHandler, which loads the versioned URL; any exception also leads to that load.
 * Being a Thread, an instance can be started only once.
 */
package com.syrarel.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.webkit.WebView;

import com.syrarel.umooc.LEIApplication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class CheckUpdateThread extends Thread {
    private Context mContext;
    private WebView mWebView;
    private String mUrl;
    private SharedPreferences mSharedPreferences;
    private int mPreVersion;

    /**
     * Handler() binds to the looper of the thread that constructs this object, so loadUrl runs
     * there rather than on the worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (mWebView != null) {
                mWebView.loadUrl(getUrl());
            }
        }
    };

    public CheckUpdateThread(Context context) {
        mContext = context;
        mSharedPreferences = context.getSharedPreferences(CheckUpdateThread.class.getSimpleName(), Context.MODE_PRIVATE);
        // The version is -1 until a first change is recorded. An offline first load carries v=-1,
        // while an online first check finds no stored fingerprint and moves it to 0.
        mPreVersion = mSharedPreferences.getInt("version", -1);
    }

    public void startCheckAndLoadUrl(WebView webView, String url) {
        mWebView = webView;
        mUrl = url;
        if (LEIApplication.getInstance().isAvailableNetwork()) {
            start();
        } else {
            mWebView.loadUrl(getUrl());
        }
    }

    @Override
    public void run() {
        try {
            if (Build.VERSION.SDK_INT >= 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            URL url = null;
            URLConnection urlConnection = null;

            url = new URL(getUrl());
            urlConnection = url.openConnection();
            urlConnection.getIfModifiedSince();
            // Reading a header opens the connection. A missing header is formatted as "null" in
            // the fingerprint.
            String lastModified = urlConnection.getHeaderField("Last-Modified");
            String eTag = urlConnection.getHeaderField("Etag");
            if (urlConnection instanceof HttpURLConnection) {
                ((HttpURLConnection) urlConnection).disconnect();
            }
            // The version rises only when the fingerprint changed. For example, stored "A___x"
            // against new "B___x" moves version 3 to 4, so the WebView requests a URL it has not
            // cached.
            if (!valid(lastModified, eTag)) {
                mPreVersion++;
                mSharedPreferences.edit().putInt("version", mPreVersion).commit();
            }
            mHandler.sendEmptyMessage(0);
        } catch (IOException e) {
            mHandler.sendEmptyMessage(0);
        } catch (Exception e) {
            mHandler.sendEmptyMessage(0);
        }
    }

    // Replaces any "v=" query parameter with the current cache version
    private String getUrl() {
        mUrl = mUrl.replaceAll("[\\?\\&]v=\\d*", "");
        if (mUrl.indexOf("?") != -1) {
            mUrl += "&v=" + mPreVersion;
        } else {
            mUrl += "?v=" + mPreVersion;
        }
        return mUrl;
    }

    private boolean valid(String lastModifDate, String eTag) {
        boolean result = false;
        // The key is the URL without its version, so each page keeps one fingerprint whatever
        // version it was loaded with.
        String pageKey = mUrl.replaceAll("[\\?\\&]v=\\d*", "");
        String storedFingerprint = mSharedPreferences.getString(pageKey, "");
        String fingerprint = String.format("%s___%s", lastModifDate, eTag);
        // Returns true only when the headers match the stored value. Otherwise it stores the new
        // fingerprint and returns false.
        if (!storedFingerprint.equals(fingerprint)) {
            mSharedPreferences.edit().putString(pageKey, fingerprint).commit();
        } else {
            result = true;
        }
        return result;
    }
}
