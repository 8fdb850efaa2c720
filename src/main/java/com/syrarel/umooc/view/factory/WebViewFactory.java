/*
 * Creates WebViews set up with JavaScript, cache-first loading, DOM storage, and database and
 * app-cache storage in private app directories. Each one gets a chrome client that reports loading
 * progress and swaps the WebView for a page's full-screen video view. The webChromeClient keeps
 * the WebView, its parent and its index among the parent's children. This lets onShowCustomView
 * replace the WebView in its parent and onHideCustomView put it back at the same position.
 * Progress goes to the VideoCallback passed to createWebView.
 */
package com.syrarel.umooc.view.factory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.util.LogUtil;

public class WebViewFactory {

	/**
	 * Shared by every WebView created without explicit params; it fills the parent in both
	 * directions.
	 */
	private static LinearLayout.LayoutParams defaultParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

	public static final String mimeType = "text/html; charset=UTF-8";

	/**
	 * 创建并初始化webview信息
	 * 
	 * @param context
	 * @return
	 */
	@SuppressLint("NewApi")
	public static WebView createWebView(Context context,
			ViewGroup.LayoutParams layoutParams, VideoCallback callback) {
		WebView ret = new WebView(context);

		WebSettings settings = ret.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);//不支持缩放
		settings.setBuiltInZoomControls(true);//设置显示缩放按钮
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先使用缓存
		settings.setPluginState(PluginState.ON);//设置支持插件
		// Page scripts reach the passed Context object under the name leiapp.
		ret.addJavascriptInterface(context, "leiapp");//设置接口名称
		ret.setLayoutParams(layoutParams != null ? layoutParams : defaultParams);
		ret.getSettings().setDomStorageEnabled(true);
		
		settings.setDatabaseEnabled(true);
		// Storage paths come from the application instance rather than the passed context, so all
		// web views share the same database and cache directories.
		String databasePath = LEIApplication.getInstance()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		settings.setDatabasePath(databasePath);
		settings.setAppCacheEnabled(true);
		String appCaceDir = LEIApplication.getInstance()
				.getDir("cache", Context.MODE_PRIVATE).getPath();
		settings.setAppCachePath(appCaceDir);

		// webChromeClient is an inner, non-static class, so a throwaway outer WebViewFactory
		// instance is needed to construct it.
		ret.setWebChromeClient(new WebViewFactory().new webChromeClient(ret,
				callback));
		ret.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// A URL containing tel: is not loaded, because returning true tells the WebView
				// the app has handled it. Every other URL loads inside this same view.
				if(url.indexOf("tel:") < 0){
					view.loadUrl(url);
				}
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				LogUtil.err("onPageStarted");
			};

			public void onPageFinished(WebView view, String url) {
				LogUtil.err("onPageFinished");
				super.onPageFinished(view, url);
			};

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				LogUtil.err("errorCode:" + errorCode + "    errorInfo:"
						+ description);
			}
		});
		// A color of 0 is fully transparent, so whatever lies behind the view shows through until
		// the page paints.
		ret.setBackgroundColor(0);
		return ret;
	}

	/**
	 * 获取在html中定位视频化
	 */
	public class webChromeClient extends WebChromeClient {

		/**
		 * The WebView's position among its parent's children, saved so that onHideCustomView can
		 * restore it there.
		 */
		private int index;
		private ViewGroup parent;
		private View myView = null;
		private CustomViewCallback myCallback = null;
		private WebView mWebView;
		private VideoCallback mCallback;

		public webChromeClient() {
		}

		public webChromeClient(WebView wv, VideoCallback callback) {
			mWebView = wv;
			mCallback = callback;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Every value below 100 reports loading, so onLoading can fire many times for one
			// page. mCallback must not be null here.
			if (newProgress != 100) {
				mCallback.onLoading();
			} else {
				mCallback.onLoadFinish();
			}

		}

		/* app与html嵌入实现全屏播放支持 */
		@Override
		public View getVideoLoadingProgressView() {
			return super.getVideoLoadingProgressView();
		}

		@SuppressLint("NewApi")
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {

			LogUtil.err("show");
			// If a video view is already showing, a second show request only dismisses the current
			// one and does not add the new view.
			if (myCallback != null) {
				myCallback.onCustomViewHidden();
				myCallback = null;
			} else {
				parent = (ViewGroup) mWebView.getParent();
				index = parent.indexOfChild(mWebView);
				parent.removeView(mWebView);
				// The video view takes the WebView's current pixel size and is inserted as the
				// parent's first child, not at the WebView's old index.
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
						mWebView.getWidth(), mWebView.getHeight());
				view.setLayoutParams(layoutParams);
				parent.addView(view, 0);
				myView = view;
				myCallback = callback;
				mWebView.onPause();
				mWebView.onResume();
			}
		}

		@Override
		public void onHideCustomView() {
			LogUtil.err("hide");
			// Does nothing unless a video view was added. The pending callback is told the view is
			// hidden before the WebView goes back into place.
			if (myView != null) {
				if (myCallback != null) {
					myCallback.onCustomViewHidden();
					myCallback = null;
				}
				parent.removeView(myView);
				parent.addView(mWebView,index);
				myView = null;
			}
		}

	}

	/**
	 * 设置实现html视频全屏播放拉起的回调
	 */
	public interface VideoCallback {
		/**
		 * 原本webview的显现
		 * 
		 * @param view
		 */
		void onShowVideoFullScreen(View view);

		/**
		 * 原本webview的消失
		 * 
		 * @param view
		 */
		void onHideVideoFullScreen(View view);

		/** webview加载中隐藏布局完成提示 */
		void onLoading();

		/** webview加载完成开启布局完成提示 */
		void onLoadFinish();
	}

}
