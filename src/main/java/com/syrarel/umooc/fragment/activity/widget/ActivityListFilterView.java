/*
 * A filter bar above the activity list: one header opens a class dropdown, another opens an
 * activity-type dropdown, and a button that non-student accounts see opens a menu for publishing
 * new activities. setup inflates and injects the views, then builds both dropdowns as anonymous
 * subclasses. Their selections push a class id or a numeric type code into ActivitiesListView and
 * restyle the header labels. Opening a dropdown swaps its arrow icon and shows a blurred shadow
 * over the content, and each dropdown's dismiss callback undoes both. The list reports empty
 * results through showRemind, and resetView puts every filter back to "all".
 */
package com.syrarel.umooc.fragment.activity.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mivatro.uilib.common.PopupWindowSingle;
import com.syrarel.cordova.WebActivity;
import com.syrarel.dongcai.R;
import com.syrarel.table.Classes;
import com.syrarel.umooc.H5Router;
import com.syrarel.umooc.activity.BaseActivity;
import com.syrarel.umooc.activity.MainActivity;
import com.syrarel.umooc.fragment.activity.ActivityFragment;
import com.syrarel.umooc.fragment.activity.model.ActivityItem;
import com.syrarel.umooc.util.ImageUtil;
import com.syrarel.umooc.util.SharedPreferencesUtils;
import com.syrarel.umooc.util.ViewUtil;
import com.syrarel.umooc.util.WebURLConstans;
import com.syrarel.umooc.view.RemindView;
import com.syrarel.umooc.view.factory.ViewFactory;
import com.syrarel.umooc.view.pop.MoreWindow;

public class ActivityListFilterView extends RelativeLayout implements View.OnClickListener ,MoreWindow.OnMorePopClickListener,ActivitiesListView.OnRefreshLoadListener{	
	/**
	 * Taken from the view's context; its mAccount decides the student or teacher behavior in
	 * setup.
	 */
	private BaseActivity activity;
	@ViewInject(R.id.classes)
	private LinearLayout classes;
	@ViewInject(R.id.activity_rela)
	private LinearLayout activity_rela;
	@ViewInject(R.id.class_tv)
	private TextView class_tv;
	@ViewInject(R.id.activity_tv)
	private TextView activity_tv;
	@ViewInject(R.id.class_img)
	private ImageView class_img;
	@ViewInject(R.id.activity_img)
	private ImageView activity_img;
	@ViewInject(R.id.shadow)
	private ImageView shadow;
	@ViewInject(R.id.content_rela)
	private RelativeLayout content_rela;
	//登录用户 可发布活动箭头(学生不可见)
	@ViewInject(R.id.pop_img)
	private   ImageView  pop_img;
	private MoreWindow mMoreWindow;
	private ClassAllChoosePopView classAllChoosePopView;
	private ActivityChoosePopView choosePopView;
	@ViewInject(R.id.activity_listview)
	private ActivitiesListView listView;
	@ViewInject(R.id.remind_view)
	private RemindView remind_view;
	private ActivityFragment fragment;
	@ViewInject(R.id.topline)
	private View topline;
	private final int TYPE_ALL = -1;

	public ActivityListFilterView(Context context) {
		super(context);
		setup();
	}
	
	public ActivityListFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	private  void setup(){
		// The cast requires this view to live inside a BaseActivity; any other context throws
		// ClassCastException.
		activity=(BaseActivity) getContext();
		ViewUtil.inflate(getContext(),this,R.layout.fragment_activity_listfilter);
		// Inflation has to come before injection so the annotated fields can find their views, and
		// all the listener setup below depends on both.
		ViewUtils.inject(this);
		/**
		 * 学生不可见
		 *  isStu == true ;
		 */
		if (!activity.mAccount.isStu()) {
			// Only non-student accounts get the publish button made visible; for students it keeps
			// the visibility set in the layout.
			pop_img.setVisibility(VISIBLE);
		}

		activity_rela.setOnClickListener(this);
		classes.setOnClickListener(this);
		pop_img.setOnClickListener(this);
		listView.setLoadListener(this);
		//无列表 的提示图
		remind_view.setRemindImage(R.drawable.remind_img_myyh);
		remind_view.setRemindText(activity.mAccount.isStu()?R.string.activity_null_remind_stu:R.string.activity_null_remind_tea);
		classAllChoosePopView=new ClassAllChoosePopView((Activity) getContext(), topline) {
			@Override
			public void onItemClick(Classes cla) {
				// A null class means "all classes": the label and color go back to neutral, and
				// the list's class filter becomes -1.
				if(cla==null) {
					class_tv.setTextColor(activity.getResources()
							.getColor(com.mivatro.uilib.R.color.text_main));
					listView.setClassId(-1);
					class_tv.setText(R.string.classs);
				}else{
					class_tv.setTextColor(activity.getResources()
							.getColor(com.mivatro.uilib.R.color.main_color));
					listView.setClassId(cla.getClassID());
					class_tv.setText(cla.getClassName());}
			}

			@Override
			public void onDisMiss() {
				class_img.setImageResource(R.drawable.list_retract);
				shadow.setVisibility(GONE);
				// The host's own shadow is cleared only when the host is a MainActivity.
				if (getContext() instanceof MainActivity) {
					((MainActivity) getContext()).showShadow(false);
				}
			}
		};

		choosePopView=new ActivityChoosePopView((Activity) getContext(),topline) {
			@Override
			public void onItemClick(String sel) {
				// Each key maps to a numeric type code for the list: all -1, work 3, attendance 1,
				// vote 2, interlocution 5. Only "all" returns the label to the neutral color.
				switch (sel){
					case ALL:
						activity_tv.setText(R.string.type);
						activity_tv.setTextColor(activity.getResources()
								.getColor(com.mivatro.uilib.R.color.text_main));
						listView.setType(-1);
						break;
					case WORK:
						activity_tv.setText(R.string.active_tab_work);
						activity_tv.setTextColor(activity.getResources()
								.getColor(com.mivatro.uilib.R.color.main_color));
						listView.setType(3);
						break;
					case ATTENDANCE:
						activity_tv.setText(R.string.active_tab_attendance);
						activity_tv.setTextColor(activity.getResources()
								.getColor(com.mivatro.uilib.R.color.main_color));
						listView.setType(1);
						break;
					case VOTE:
						activity_tv.setText(R.string.active_tab_vote);
						activity_tv.setTextColor(activity.getResources()
								.getColor(com.mivatro.uilib.R.color.main_color));
						listView.setType(2);
						break;
					case INTERLOCUTION:
						activity_tv.setText(R.string.active_tab_interlocution);
						activity_tv.setTextColor(activity.getResources()
								.getColor(com.mivatro.uilib.R.color.main_color));
						listView.setType(5);
						break;
				}



			}

			@Override
			public void onDisMiss() {
				activity_img.setImageResource(R.drawable.list_retract);
				shadow.setVisibility(GONE);
				if (getContext() instanceof MainActivity) {
					((MainActivity) getContext()).showShadow(false);
				}
			}
		};

		/**
		 * 第一次使用发布活动按钮提示 (学生不可见)
		 */
		Handler han=  new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String key="activity_tools_remind_key";
				int t=SharedPreferencesUtils.getApplicationIntValue(activity,key);
				// The tip shows only when the publish button is visible and the stored counter is
				// below 1, for example -1 or 0 on first use. Storing 1 afterwards keeps it from
				// appearing again.
				if (pop_img.getVisibility() == VISIBLE && (t==-1||t<1)) {
					com.mivatro.uilib.utils.ViewUtils.Location l= com.mivatro.uilib.utils.ViewUtils.getLocationInWindow(pop_img);
					TextView remindTextView= ViewFactory.createRemindTextView(activity,R.drawable.rem_02,R.string.remind_once_public_activity);
					// The tip is measured first so that its measured width and height below are
					// real values.
					com.mivatro.uilib.utils.ViewUtils.calcViewSize(remindTextView);
					// This right-aligns the tip with the button and sets it just above it.
					// Example: a button at x=900 that is 60 wide, with a tip 300 wide, gives
					// x=900-300+60=660, and y becomes the button's top minus the tip's height.
					l.x=l.x-remindTextView.getMeasuredWidth()+pop_img.getMeasuredWidth();
					l.y=l.y-remindTextView.getMeasuredHeight();
					PopupWindowSingle.getPopupWindowSingle().showAtLocation(remindTextView,pop_img,l);
					SharedPreferencesUtils.putApplicationIntValue(activity,key,1);
				}
				return false;
			}
		});
		// The callback runs 1500 ms later on this thread's looper, and the button position is read
		// at that moment.
		han.sendEmptyMessageDelayed(0,1500);


	}
	
	@Override
	public void onClick(View view) {

		switch(view.getId()){
			case R.id.classes:
				class_img.setImageResource(R.drawable.list_spread);
				// The class dropdown is sized to the content area's measured height.
				classAllChoosePopView.show(content_rela.getMeasuredHeight());
				showShadow();
				break;

			case R.id.activity_rela:
				activity_img.setImageResource(R.drawable.list_spread);
				choosePopView.show();
				showShadow();
				break;

			case R.id.pop_img:
				// The publish menu is created on the first tap and reused after that.
				if (mMoreWindow == null) {
					mMoreWindow = new MoreWindow((Activity) getContext());
					mMoreWindow.setOnMorePopClickListener(this);
					mMoreWindow.init();
				}
				mMoreWindow.showMoreWindow(pop_img, 100);
				break;

		}
		
	}
	public  void  showShadow(){
		// If blur returns null, the shadow keeps whatever image it had before.
		Bitmap b=ImageUtil.blur(content_rela);
		if(b!=null) shadow.setImageBitmap(b);
		((MainActivity) getContext()).showShadow(true);
		shadow.setVisibility(VISIBLE);
	}

	/**
	 * 发布写作作业
	 */
	@Override
	public void firstClick() {
		Intent intent = new Intent(activity, WebActivity.class);
		intent.putExtra("header", false);
		// The publish page opens in WebActivity with the header turned off, at a path under the
		// backend host.
		intent.putExtra("weburl", WebURLConstans.BACKEND_SERVICE_HOST + "/static/view/pages/hw-assign-xiezuo.html");
		activity.startActivity(intent);
		// Each publish callback launches its page first and then closes the menu. These callbacks
		// come from the menu built in onClick, so mMoreWindow is already set.
		mMoreWindow.dismiss();
	}

	/**
	 * 发布上传作业
	 */
	@Override
	public void secondClick() {
		Intent intent = new Intent(activity, WebActivity.class);
		intent.putExtra("header", false);
		intent.putExtra("weburl", WebURLConstans.BACKEND_SERVICE_HOST + "/static/view/pages/hw-assign-shangchuan.html");
		activity.startActivity(intent);
		mMoreWindow.dismiss();
	}
	/**
	 * 发布投票
	 */
	@Override
	public void fourthClick() {
		H5Router.publicVote(activity, activity.mAccount.getUserID());
		mMoreWindow.dismiss();
	}
	/**
	 * 发布签到
	 */
	@Override
	public void fifthClick() {
		H5Router.publicAttendance(activity, activity.mAccount.getUserID());
		mMoreWindow.dismiss();
	}

	/**
	 * 发布问答
	 */
	@Override
	public void interlocutionClick() {
		H5Router.publicOrEditInterlocution(activity, activity.mAccount.getUserID(),  -1 );
		mMoreWindow.dismiss();
	}
	
	/**
	 * Reloads the list through its own refresh path, keeping the current filters.
	 */
	public void notifyData(){
		listView.onRefresh();
	}
	

	public void resetActivtyState(ActivityItem activityItem){
		listView.resetActivtyState(activityItem);
	}

	public void setFragment(ActivityFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void showRemind(boolean show) {
		// setFragment must be called before the list reports back here, because fragment is
		// dereferenced without a check.
		remind_view.setVisibility(show?VISIBLE:GONE);
		fragment.hideLoadingView();
	}

	/**
	 * Both dropdowns' highlights and both header labels are restored, and then class and type are
	 * reset to -1 together in a single call.
	 */
	public void resetView(){
        classAllChoosePopView.setDefaultClass(-1);;
		choosePopView.setDefault(ActivityChoosePopView.ALL);
		activity_tv.setText(R.string.type);
		activity_tv.setTextColor(activity.getResources()
				.getColor(com.mivatro.uilib.R.color.text_main));

		class_tv.setTextColor(activity.getResources()
				.getColor(com.mivatro.uilib.R.color.text_main));
		class_tv.setText(R.string.classs);
		listView.setClassAndType(-1,-1);
	}

}
