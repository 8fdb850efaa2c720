/*
 * Renders an HTML or plain-text lesson item in a WebView that it creates itself. The content goes
 * through StyleUtil.styleHtmlContent and is loaded with the asset folder as its base URL. A custom
 * WebViewClient intercepts link clicks and sends them to the app's image viewer or in-app browser.
 * handleDestroy tears the WebView down and drops the reference.
 */
package com.syrarel.umooc.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.syrarel.umooc.activity.CourseLearnImageActivity;
import com.syrarel.umooc.courseparse.LessonHtmlItem;
import com.syrarel.umooc.courseparse.LessonPlainTextItem;
import com.syrarel.umooc.util.StyleUtil;
import com.syrarel.umooctea.activity.BrowswerActivity;

public class CourseLearnPageHtmlItemView extends CourseLearnPageItemView {

	public CourseLearnPageHtmlItemView(Context context) {
		super(context);
	}

	private WebView htmlWebView;

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	protected void onSectionItemLayout() {
		// Stays empty when the item is neither type, so only whatever styleHtmlContent produces is
		// loaded.
		String styledContent = "";
		if (getLessonSectionItem() instanceof LessonHtmlItem) {
			LessonHtmlItem lessonHtmlItem = (LessonHtmlItem) getLessonSectionItem();
			styledContent = lessonHtmlItem.getHtmlUrl();
		} else if (getLessonSectionItem() instanceof LessonPlainTextItem) {
			styledContent = ((LessonPlainTextItem) getLessonSectionItem())
					.getText();
		}

		styledContent = StyleUtil.styleHtmlContent(styledContent, null);

		// Built on the application context, so the WebView holds no reference to the hosting
		// activity context; the activities launched later use mContext instead.
		htmlWebView = new WebView(mContext.getApplicationContext());


        // LOAD_NO_CACHE makes every load ignore the WebView cache.
        htmlWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		htmlWebView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		htmlWebView.setVerticalScrollBarEnabled(false);
		htmlWebView.setVerticalScrollbarOverlay(false);
		htmlWebView.setHorizontalScrollBarEnabled(false);
		htmlWebView.setHorizontalScrollbarOverlay(false);
		// setOverScrollMode exists from API 9, and the strict comparison applies it only from API
		// 10 upward.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			htmlWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		htmlWebView.getSettings().setJavaScriptEnabled(true);
		htmlWebView.setWebChromeClient(new WebChromeClient() {
		});
		htmlWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {

				boolean shouldOverrideUrlLoading = true;
                if (url != null && url.startsWith("file:///android_asset/")) {
                    url = url.replaceAll("file:///android_asset/", "");
                }
				// image links open the image viewer, other non-tel links the in-app browser
				if (url.startsWith("image-preview:")) {
					// The prefix "image-preview:" is 14 characters, so "image-preview:a.png"
					// leaves "a.png" for the image activity.
					url = url
							.substring(new String("image-preview:").length());
					Intent intent = new Intent(getContext(),
							CourseLearnImageActivity.class);
					intent.putExtra(
							"CourseLearnImageActivityImageString",
							url);
					getContext().startActivity(intent);
				} else if (url.indexOf("tel:") < 0) {
					Intent intent = new Intent(mContext,
							BrowswerActivity.class);
					intent.putExtra("weburl", url);
					mContext.startActivity(intent);
				} else {
					// The base WebViewClient returns false here, so the WebView handles tel links
					// itself.
					shouldOverrideUrlLoading = super.shouldOverrideUrlLoading(
							webView, url);
				}
				return shouldOverrideUrlLoading;

			}

			@Override
			public void onPageFinished(WebView webView, String url) {

				super.onPageFinished(webView, url);
			}
		});

		// The 10 margins are raw pixels, not dp.
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = 10;
		layoutParams.rightMargin = 10;
		htmlWebView.setLayoutParams(layoutParams);
		htmlWebView.loadDataWithBaseURL("file:///android_asset/",
				styledContent, "text/html", "utf-8", null);

		addView(htmlWebView);
	}

	@Override
	public void handleDestroy() {

		// JavaScript is turned off and the WebView is detached from its parent before destroy().
		// The field is then set to null, so a second call skips this block.
		super.handleDestroy();
		if (htmlWebView != null) {
			htmlWebView.getSettings().setJavaScriptEnabled(false);
			((ViewGroup) htmlWebView.getParent()).removeView(htmlWebView);
			htmlWebView.removeAllViews();
			htmlWebView.setTag(null);
			htmlWebView.clearHistory();
			htmlWebView.destroy();
			htmlWebView = null;
		}
	}
}
