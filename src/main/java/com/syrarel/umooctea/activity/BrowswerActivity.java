/*
 * Web page screen. navSelf stores the URL under the "weburl" extra, and onCreate loads that extra
 * into the WebView below a header with a back button.
 */
package com.syrarel.umooctea.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syrarel.dongcai.R;
import com.syrarel.umooc.activity.BaseActivity;
import com.syrarel.umooc.view.GenericHeaderView;

/**
 * Shows the page of the "weburl" extra in a WebView.
 */
public class BrowswerActivity extends BaseActivity {
    private WebView mWebView;

    public static void navSelf(Context context, String url) {
        Intent intent = new Intent(context, BrowswerActivity.class);
        intent.putExtra("weburl", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_activity);
        GenericHeaderView header = (GenericHeaderView) findViewById(R.id.generic_header_view);
        header.showBackButton();
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("weburl"));
    }

}
