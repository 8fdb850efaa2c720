/*
 * A dropdown popup listing classes plus an "all classes" row, which reports the pick through
 * abstract callbacks. The constructor stores the host window objects and runs init, which inflates
 * the layout, builds a full-width popup that routes every dismissal to onDisMiss, and wires clicks
 * on list rows, the "all" row and the blank area. A row passes its Classes object to onItemClick,
 * marks that class current and un-highlights "all". The "all" row instead passes null and
 * highlights itself. Both show methods reload the list with showAll before dropping below the
 * anchor, and setDefaultClass restores a selection from outside.
 */
package com.syrarel.umooc.fragment.activity.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrarel.dongcai.R;
import com.syrarel.table.Classes;
import com.syrarel.umooc.classes.view.ClassSelectPopItemView;
import com.syrarel.umooc.classes.view.ClassesListView;

public abstract class ClassAllChoosePopView implements View.OnClickListener {
	private Context mContext;
	private LayoutInflater mInflater;
	private View anchor;
	private PopupWindow mPopupWindow;

 	WindowManager windowManager;
    Window window;
	/**
	 * Holds the id last given to setDefaultClass, where -1 means all classes.
	 */
	private int currentClass=-1;
    WindowManager.LayoutParams params ;

	private View blank_view;

	private RelativeLayout all_classes;
	private ClassesListView class_list;
	private TextView class_all_tv;
	private String defaultChoose;

	public ClassAllChoosePopView(Activity context, View anchor) {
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
		View view = mInflater.inflate(R.layout.class_all_choose_pop_layout, null);
		// Like the activity dropdown, this dims the host Activity's window through its own
		// attributes and the flag added below.
		params.dimAmount = 0.5f;
        class_list= (ClassesListView) view.findViewById(R.id.class_list);
		blank_view=view.findViewById(R.id.blank_view);
		class_all_tv=(TextView)view.findViewById(R.id.class_all_tv);
		all_classes=(RelativeLayout)view.findViewById(R.id.all_classes);
		class_list.setType(1);

		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager wm = ((Activity) mContext).getWindowManager();

		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		mPopupWindow = new PopupWindow(view, width, WindowManager.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setOnDismissListener(new  PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				onDisMiss();
			}
		});
		class_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked row is cast to ClassSelectPopItemView to read its Classes. The
				// subclass callback runs first, then the list's highlight moves to that class.
				ClassAllChoosePopView.this.onItemClick(((ClassSelectPopItemView)view).mClasses);
				class_list.setCurrentClass(((ClassSelectPopItemView)view).mClasses.getClassID());
                class_list.refreshMessage();
				class_all_tv.setTextColor(mContext.getResources()
						.getColor(com.mivatro.uilib.R.color.text_main));
				dismiss();
			}
		});
		all_classes.setOnClickListener(this);
		blank_view.setOnClickListener(this);

	}

	public  void  show(){
		class_list.showAll();
		mPopupWindow.showAsDropDown(anchor);
	}
	public  void  show(int h){
		// The height given in pixels stays on the popup, so a later no-argument show() reuses it.
		mPopupWindow.setHeight(h);
		class_list.showAll();
		mPopupWindow.showAsDropDown(anchor);
	}


	public abstract  void onItemClick(Classes cla);

	public abstract void onDisMiss();



	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.all_classes:
				// Passing null tells the subclass that no single class is selected, and -1 clears
				// the list's current class.
				onItemClick(null);
                class_list.setCurrentClass(-1);
				class_all_tv.setTextColor(mContext.getResources()
						.getColor(com.mivatro.uilib.R.color.main_color));
				dismiss();
				break;
			case R.id.blank_view:
				// A tap on the blank area only closes the popup; onItemClick is not called, but
				// onDisMiss still fires through the dismiss listener.
				dismiss();
				break;

		}
	}
	public  void  setDefaultClass(int classid){
          currentClass=classid;
          class_list.setCurrentClass(currentClass);
		// Only the -1 case recolors the "all" row; any other id leaves that row's color unchanged.
		if(classid==-1)	class_all_tv.setTextColor(mContext.getResources()
				.getColor(com.mivatro.uilib.R.color.text_main));
	}

	public void dismiss(){
		if(mPopupWindow!=null&&mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}
	}

}
