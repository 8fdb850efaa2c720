/*
 * Builds Android views in code. createView picks a builder by an integer type code, and each
 * builder reads its Context and optional properties from a map keyed by the Attr constants. Other
 * static helpers wrap WebView creation, the GifView constructor, AlertDialog.Builder setup with
 * optional title, icon and message, and a centred reminder TextView. Every helper is static, so
 * the object returned by newInstance holds no state that they use.
 */
package com.syrarel.umooc.view.factory;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivatro.chatlib.R;
import com.syrarel.umooc.util.StringUtil;
import com.syrarel.umooc.view.factory.WebViewFactory.VideoCallback;
import com.syrarel.umooc.view.gif.GifView;

import java.util.Map;

public class ViewFactory {

	public static final  int TEXTVIEW = 0;
	public static final  int LINEARLAYOUT_C = 1;
	public static final  int LINEARLAYOUT_H = 2;
	public static final  int IMAGEVIEW = 3;
	public static final  int BUTTON = 4;
			
	
	private static ViewFactory instance;
	private ViewFactory(){
		
	}
	
	public static ViewFactory newInstance(){
		// Creates the shared instance on the first call and returns that same object on every
		// later call.
		if(instance == null){
			instance = new ViewFactory();
		}
		return instance;
		
	}
	
	/**
	 * 根据 @param 创建 @return View
	 * @param arg
	 * @param viewID
	 * @return
	 */
	public static View createView(Map<Object, Object> arg, int viewID){
		// Returns null for IMAGEVIEW and for any code not listed in the switch.
		View ret = null;
		switch(viewID){
		case TEXTVIEW:
			ret = makeTextView(arg);
			break;
		case LINEARLAYOUT_C:
			ret = makeLinearLayout(arg , LinearLayout.VERTICAL);
			break;
		case LINEARLAYOUT_H:
			ret = makeLinearLayout(arg , LinearLayout.HORIZONTAL);
			break;
		case IMAGEVIEW:
			ret = null;
			break;
		case BUTTON:
			ret = makeButtonView(arg);
			break;
		}
		return ret;
	}
	
	/**
	 * 生成TextView
	 * @param arg
	 * @return
	 */
	private static TextView makeTextView(Map<Object, Object> arg){
		// The map must hold a Context under CONTEXT_KEY. Other keys are applied only when present,
		// and each value must match the cast used here: a LayoutParams, a Float size, an Integer
		// color and an Integer resource ID.
		Context context = (Context) arg.get(Attr.CONTEXT_KEY);
		TextView tv = new TextView(context);
		if(arg.containsKey(Attr.LAYOUTPARAM)){
			tv.setLayoutParams((ViewGroup.LayoutParams)arg.get(Attr.LAYOUTPARAM));
		}
		if(arg.containsKey(Attr.TEXT_SIZE)){
			// The value must be boxed as a Float. An Integer or Double stored under this key fails
			// the cast with a ClassCastException.
			tv.setTextSize((Float) arg.get(Attr.TEXT_SIZE));
		}
		if(arg.containsKey(Attr.TEXT_COLOR)){
			tv.setTextColor((Integer)arg.get(Attr.TEXT_COLOR));
		}
		if(arg.containsKey(Attr.BACKGROUND)){
			tv.setBackgroundResource((Integer)arg.get(Attr.BACKGROUND));
		}
		return tv;
	}
	
	
	
	/**
	 * 生成LinearLayout
	 * @param arg
	 * @return
	 */
	private static LinearLayout makeLinearLayout(Map<Object, Object> arg, int orientation){
		Context context = (Context) arg.get(Attr.CONTEXT_KEY);
		LinearLayout lay = new LinearLayout(context);
		// Orientation comes from the type code: LINEARLAYOUT_C gives vertical and LINEARLAYOUT_H
		// gives horizontal.
		lay.setOrientation(orientation);
		if(arg.containsKey(Attr.LAYOUTPARAM)){
			lay.setLayoutParams((ViewGroup.LayoutParams)arg.get(Attr.LAYOUTPARAM));
		}
		return lay;
	}
	
	
	
	
	public static GifView createGifView(Context context){
		return new GifView(context);
	}
	
	/**
	 * 生成button
	 * @param arg
	 * @return
	 */
	private static Button makeButtonView(Map<Object, Object> arg){
		Context context = (Context) arg.get(Attr.CONTEXT_KEY);
		Button btn = new Button(context);
		if(arg.containsKey(Attr.LAYOUTPARAM)){
			btn.setLayoutParams((ViewGroup.LayoutParams)arg.get(Attr.LAYOUTPARAM));
		}
		return btn;
	}
	
	/**
	 * 构造web网页的生成工厂
	 * @param ctx
	 * @param layoutParams
	 * @param mCallback
	 * @return
	 */
	public static WebView createWebView(Context ctx,
			LayoutParams layoutParams, VideoCallback mCallback) {
		// Passes the arguments through unchanged. A null layoutParams makes the web view fill its
		// parent.
		return WebViewFactory.createWebView(ctx,layoutParams, mCallback);
	}
	
	/**
	 * 构造弹出对话框
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static AlertDialog.Builder createDialogBuilder(Context ctx, int theme, String title, String msg, int icon){
		Builder dialog = null;
		// The Builder constructor that takes a theme needs API 11. On older devices the theme
		// argument is dropped and the default theme is used.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			dialog = new Builder(ctx, theme);
		}
		else{
			dialog = new Builder(ctx);
		}
		// Title and message are set only when StringUtil.valid accepts them. An icon of -1 means
		// no icon is set.
		if(StringUtil.valid(title)){
			dialog.setTitle(title);
		}
		if(icon != -1){
			dialog.setIcon(icon);
		}
		if(StringUtil.valid(msg)){
			dialog.setMessage(msg);
		}
		return dialog;
	}
	
	public static TextView createRemindTextView(Context context,int backgroundResId,int textResId){
		TextView remindText = new TextView(context);
		remindText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		remindText.setGravity(Gravity.CENTER);
		// White text is applied only on API 11 and later; older devices keep the default text
		// color.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			remindText.setTextColor(context.getResources().getColor(R.color.white));
		}
		// Interpreted as 14 sp, the unit used by TextView.setTextSize(float).
		remindText.setTextSize(14);
		remindText.setBackgroundResource(backgroundResId);
		remindText.setText(textResId);
		return remindText;
	}
	
	
	/* -------------------inner class---------------------- */
	/**
	 * 属性键值常量
	 */
	public static final class Attr {
		/** -------------------------LinearLayout and TextView and Button and ImageView  ---------------------- */
		/** 上下文 */
		public static final String CONTEXT_KEY = "context";
		/** 文字大小 */
		public static final String TEXT_SIZE = "size";
		/** 文字颜色 */
		public static final String TEXT_COLOR = "textcolor";
		/** 文本背景 */
		public static final String BACKGROUND = "bg";
		
		/**
		 * The value must be a ViewGroup.LayoutParams, because every builder casts it to that type.
		 */
		public static final String LAYOUTPARAM = "layoutParam";
		
	}
}
