/*
 * A dropdown popup that lets the user pick one of five activity categories and reports the pick
 * through two abstract callbacks that a subclass supplies. The constructor stores the host
 * Activity's window objects and runs init, which inflates the layout, routes every option's click
 * to this object and builds a full-width popup whose every dismissal calls onDisMiss. show drops
 * the popup below the anchor view. A tap reports the option's key through onItemClick, highlights
 * that option through setDefault, then closes the popup; callers may also call setDefault directly
 * to restore a selection.
 */
package com.syrarel.umooc.fragment.activity.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrarel.dongcai.R;

public abstract class ActivityChoosePopView implements View.OnClickListener{


	/**
	 * These five keys are what onItemClick receives and what setDefault accepts; the switch in
	 * setDefault matches them by string equality.
	 */
	public static final String ALL = "all";
	public static final String WORK = "work";
	public static final String ATTENDANCE = "attendance";
	public static final String VOTE = "vote";
	public static final String INTERLOCUTION = "interlocution";
	private Context mContext;
	private LayoutInflater mInflater;
	private View anchor;
	private PopupWindow mPopupWindow;

 	WindowManager windowManager;
    Window window;
    WindowManager.LayoutParams params ;
	private TextView all;
	private TextView work;
	private TextView attendance;
	private TextView vote;
	private TextView interlocution;
	private String defaultChoose;
	/**
	 * init runs here, so every view and the popup exist before any other method can be called.
	 */
	public ActivityChoosePopView(Activity context, View anchor) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.anchor = anchor;
		//获取当前Activity的Window对象
		this.windowManager = context.getWindowManager();
		this.window = context.getWindow();
		 this.params = context.getWindow().getAttributes();

		init();
	}

	public void init() {
		View view = mInflater.inflate(R.layout.activity_choose_pop_layout, null);
		// The dim level of 0.5 and the FLAG_DIM_BEHIND flag added below are both applied to the
		// host Activity's window, not to the popup.
		params.dimAmount = 0.5f;

		all = (TextView) view.findViewById(R.id.all);
		work = (TextView) view.findViewById(R.id.work);
		attendance = (TextView) view.findViewById(R.id.attendance);
		interlocution = (TextView) view.findViewById(R.id.interlocution);
		vote = (TextView) view.findViewById(R.id.vote);
		all.setOnClickListener(this);
		work.setOnClickListener(this);
		attendance.setOnClickListener(this);
		vote.setOnClickListener(this);
		interlocution.setOnClickListener(this);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager wm = ((Activity) mContext).getWindowManager();

		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		mPopupWindow = new PopupWindow(view, width, WindowManager.LayoutParams.WRAP_CONTENT);
		// The popup spans the full parent width and takes the height of its content.
		mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// A non-null background together with outside-touchable lets a tap outside the popup close
		// it, which also fires the dismiss listener.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// Every way of closing goes through here: an option tap, a tap outside, or dismiss().
		mPopupWindow.setOnDismissListener(new  PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				onDisMiss();
			}
		});
	}

	public  void  show(){

		mPopupWindow.showAsDropDown(anchor);

	}
	/**
	 * All five options are first reset to the secondary color, and then only the matching one is
	 * painted in the main color. An unknown key leaves none highlighted, and a null key throws
	 * NullPointerException at the switch.
	 */
	public  void  setDefault(String sts){
		this.defaultChoose=sts;
		all.setTextColor(mContext.getResources().getColor(com.mivatro.uilib.R.color.text_secon));
		work.setTextColor(mContext.getResources().getColor(com.mivatro.uilib.R.color.text_secon));
		attendance.setTextColor(mContext.getResources().getColor(com.mivatro.uilib.R.color.text_secon));
		vote.setTextColor(mContext.getResources().getColor(com.mivatro.uilib.R.color.text_secon));
		interlocution.setTextColor(mContext.getResources().getColor(com.mivatro.uilib.R.color.text_secon));
		switch (sts){
			case ALL:
				all.setTextColor(mContext.getResources().getColor(com.mivatro.uilib.R.color.main_color));
				break;
			case WORK:
				work.setTextColor(mContext.getResources().getColor(com.mivatro.uilib.R.color.main_color));
				break;
			case ATTENDANCE:
				attendance.setTextColor(mContext.getResources().getColor(com.mivatro.uilib.R.color.main_color));
				break;
			case VOTE:
				vote.setTextColor(mContext.getResources().getColor(com.mivatro.uilib.R.color.main_color));
				break;
			case INTERLOCUTION:
				interlocution.setTextColor(mContext.getResources().getColor(com.mivatro.uilib.R.color.main_color));
				break;
		}
	}


	/**
	 * Called with one of the five keys before the highlight changes and before the popup closes.
	 */
	public abstract  void onItemClick(String sel);

	public abstract void onDisMiss();



	@Override
	public void onClick(View v) {
		// Example: tapping the work option calls onItemClick("work"), highlights work, then
		// dismisses, which in turn calls onDisMiss.
		switch (v.getId()){
			case R.id.all:
				onItemClick(ALL);
				setDefault(ALL);
				break;
			case R.id.work:
				onItemClick(WORK);
				setDefault(WORK);
				break;
			case R.id.attendance:
				onItemClick(ATTENDANCE);
				setDefault(ATTENDANCE);
				break;
			case R.id.vote:
				onItemClick(VOTE);
				setDefault(VOTE);
				break;
			case R.id.interlocution:
				onItemClick(INTERLOCUTION);
				setDefault(INTERLOCUTION);
				break;
		}
		mPopupWindow.dismiss();
	}


	/**
	 * Does nothing when the popup is not showing, so it can be called at any time.
	 */
	public void dismiss(){
		if(mPopupWindow!=null&&mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}
	}

}
