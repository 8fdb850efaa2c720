/*
 * Runs the app's main screen, where a bottom tab bar switches among four fragments (courses,
 * resources, activities, mine) that are created on first use and afterwards only hidden or shown.
 * The title bar's buttons change with the account role and the current tab. onCreate starts the
 * background services and registers one broadcast receiver that passes app-wide actions on to
 * fragments and red-dot indicators. It also subscribes the activity as an Observer of several
 * event singletons, and onDestroy unregisters both. On the first window focus, a three-step guide
 * of popups is chained through the shared PopupWindowSingle dismiss listener, followed by a
 * one-time course reminder for teachers.
 */
package com.syrarel.umooc.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mivatro.chatlib.event.ConversationEvent;
import com.mivatro.chatlib.event.MessageEvent;
import com.mivatro.chatlib.utils.NetworkUtil;
import com.mivatro.uilib.common.PopupWindowSingle;
import com.mivatro.uilib.utils.ViewUtils;
import com.syrarel.common.view.UToast;
import com.syrarel.cordova.WebActivity;
import com.syrarel.core.event.NetworkEvent;
import com.syrarel.core.modules.notification.PushUtil;
import com.syrarel.core.service.CoreService;
import com.syrarel.dongcai.R;
import com.syrarel.table.UserInfo;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.api.my.ClassManagerApi;
import com.syrarel.umooc.contact.ContactLoader;
import com.syrarel.umooc.contact.model.ContactModel;
import com.syrarel.umooc.course.activity.MyCourseDetailActivity;
import com.syrarel.umooc.course.manager.PlanManager;
import com.syrarel.umooc.courseparse.Lesson;
import com.syrarel.umooc.courseparse.LessonSection;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.courses.CoursesListItemView;
import com.syrarel.umooc.event.my.ClassManagerEvent;
import com.syrarel.umooc.event.my.GrowthEvent;
import com.syrarel.umooc.fragment.BaseFragment;
import com.syrarel.umooc.fragment.activity.ActivityFragment;
import com.syrarel.umooc.fragment.activity.manager.ActivitiesManager;
import com.syrarel.umooc.fragment.activity.model.ActivityItem;
import com.syrarel.umooc.fragment.course.CourseFragment;
import com.syrarel.umooc.fragment.mine.MineFragment;
import com.syrarel.umooc.fragment.recourse.ResourceFragment;
import com.syrarel.umooc.message.activity.SystemMessageActivity;
import com.syrarel.umooc.model.plan.UnitPlan;
import com.syrarel.umooc.service.SyncService;
import com.ralberio.okhttp.utils.NetWorkUtil;
import com.syrarel.umooc.util.PermissionsUtils;
import com.syrarel.umooc.util.SharedPreferencesUtils;
import com.syrarel.umooc.util.StringUtil;
import com.syrarel.umooc.util.UmengRecordUtil;
import com.syrarel.umooc.util.WebURLConstans;
import com.syrarel.umooc.view.BottomTableLayout;
import com.syrarel.umooc.view.factory.ViewFactory;
import com.syrarel.umooc.widget.TitleView;
import com.syrarel.umooc.widget.TopPopView;
import com.syrarel.umooctea.activity.CreateClassActivity;
import com.umeng.analytics.MobclickAgent;
import com.zbar.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * Implements OnTableClickListener so that bottom-bar taps reach setTabSelection, and Observer so
 * that the event singletons subscribed in onCreate call update.
 */
public class MainActivity extends BaseActivity implements BottomTableLayout.OnTableClickListener,
		Observer {
	private BottomTableLayout bottom_table_layout;

	private CourseFragment courseFragment;
	private ActivityFragment activityFragment;
	private ResourceFragment resourceFragment;
	private MineFragment mineFragment;
	/**
	 * True when the last class-application query returned a non-null object; it is only queried
	 * for non-student accounts and feeds the mine-tab red dot and a newly created MineFragment.
	 */
	private boolean hasClassApply;
	private BroadcastReceiver mMainReceiver;
	/**
	 * Action names compared in mMainReceiver; an action is only delivered if it was also added to
	 * the IntentFilter built in onCreate.
	 */
	public static final String CLASS_CHANGED_ACTION = "class_changed_action";
	public static final String COURSE_CHANGED_ACTION = "course_changed_action";
	public static final String TAGS_CHANGED_ACTION = "tags_changed_action";
	public static final String SYNC_STUDYRECORD_ACTION = "sync_studyrecord_action";
	public static final String ACTION_COURSE_STUDY_UPDATE = "ACTION_COURSE_STUDY_UPDATE";
	public static final String ACTION_LOGOUT = "logout";
	public static final String ACTION_RECOURCE_CHANGED = "recource_changed";
	public static final String ACTION_CLASSES_CHANGED = "classes_changed";
	public static final String ACTION_HAVE_MESSAGE_UNREAD = "message_unread";
	public static final String ACTION_HAVE_SYSTEM_UNREAD = "system_unread";
	public static final String ACTIVTY_CLICK = "activity_click";
	public static final String ACTION_ACTIVITY_CHANGED = "activity_changed";
	public static final String ACTION_HAVE_ACTIVITY_UNREAD = "activity_unread";
	/**
	 * Search pages opened by the middle title button on the resource tab; the student or teacher
	 * page is chosen by account role.
	 */
	public String teaSearchUrl = WebURLConstans.BACKEND_SERVICE_HOST
			+ "/static/view/pages/res-search.html";
	public String stuSearchUrl = WebURLConstans.BACKEND_SERVICE_HOST
			+ "/static/view/pagestu/res-search.html";

	private TopPopView topPopView;
	private TitleView mHeaderView;

	private Handler mMainHandler = new Handler();
	private FragmentManager fragmentManager = null;
	private FragmentTransaction fragmentTransaction = null;
	/**
	 * Tag of the visible tab. It starts empty so the first setTabSelection(COURSE_CLICK) is not
	 * skipped by the equality check, and onActivityResult also uses it as the fragment lookup tag.
	 */
	private String currFragTag = "";
	/**
	 * These tab tags double as fragment tags, passed both to BaseFragment.newInstance and to
	 * FragmentTransaction.add.
	 */
	public static final String COURSE_CLICK = "course_click";
	public static final String RESOURCE_CLICK = "recource_click";
	public static final String MINE_CLICK = "mine_click";
	private ClassManagerApi classManagerApi = new ClassManagerApi();
	/**
	 * Set on the first focus gain and never cleared, so the guide or course reminder is started at
	 * most once per activity instance.
	 */
	private boolean mHasFocus;
	private final String REMIND_VIEW = "main_bottom_remind_int";
	/**
	 * Index of the guide popup now showing: 0, 1 or 2; any value above 2 ends the guide.
	 */
	private int mGuideStep;
	private final int REMIND_CODE = 1;
	/**
	 * Course progress map kept only for fragments to share through setProgress and getProgress;
	 * this class never reads it itself.
	 */
	private HashMap<Integer, Float> coursesProgress;

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// Empties the shared contact model before updateContact below requests contacts again, so
		// the new request fills a fresh model.
		ContactModel.getContactModel().clear();
		LEIApplication.getInstance().makeTskBaseDir(mAccount.getLoginName());

		PushUtil.getInstance();

		// Starts IM login, a push-tag update and a contact reload before any view is set up; each
		// runs as a service start or a posted task.
		logInEm();
		updateTags();
		updateContact();

		bottom_table_layout = (BottomTableLayout) findViewById(R.id.bottom_table_layout);
		bottom_table_layout.setListener(this);

		mHeaderView = (TitleView) findViewById(com.mivatro.uilib.R.id.title);
		mHeaderView.setMiddleButtonImage(R.drawable.selector_main_title_nav);
		mHeaderView.setRightButtonImage(R.drawable.selector_main_title_add);
		mHeaderView.setLeftButtonImage(R.drawable.selector_main_title_remind);
		mHeaderView.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
			@Override
			public void onRightButtonClick(View view) {
				// Students get a popup menu whose item tags map to web pages with the account
				// token appended to the URL; teachers go straight to class creation.
				if (mAccount.isStu()) {
					// 学生 加入班级 活动
					topPopView = new TopPopView(MainActivity.this, view);
					topPopView.setOnTopPopClickListener(new TopPopView.OnTopPopClickListener() {
						@Override
						public void onItemClick(String tag) {
							Intent intent = null;
							switch (tag) {
							case "first":
								intent = new Intent(getBaseContext(),
										WebActivity.class);
								intent.putExtra("weburl",
										WebURLConstans.JOIN_CLASS
												+ mAccount.getToken());

								break;
							case "second":
								intent = new Intent(getBaseContext(),
										WebActivity.class);
								intent.putExtra("weburl",
										WebURLConstans.ACTIVITY
												+ mAccount.getToken());
								break;
							case "three":

								break;
							}
							// For any tag without a case that sets it, intent stays null and
							// nothing is started.
							if (intent != null) {
								startActivity(intent);
							}
						}
					});
					topPopView.show();
				} else {
					// 老师 创建班级
					CreateClassActivity.navSelf(MainActivity.this);
				}
			}

			@Override
			public void onMiddleButtonClick(View view) {
				// On the resource tab the middle button opens search; on every other tab it opens
				// the code scanner, but only after the camera permission check passes.
				if (currFragTag.equals(RESOURCE_CLICK)) {
					Intent intent = new Intent(MainActivity.this,
							WebActivity.class);
					// Opens the web page without the web screen's own header.
					intent.putExtra("header", false);
					intent.putExtra(
							"weburl",
							mAccount.isStu() ? stuSearchUrl : teaSearchUrl);
					startActivity(intent);
				} else {
					UmengRecordUtil.getInstance().startRecord("CLICK_CODE");
					String[] permission = new String[] { Manifest.permission.CAMERA };
					// The permission result comes back through onRequestPermissionsResult, which
					// hands it to PermissionsUtils so that one of these two callbacks runs.
					PermissionsUtils.getInstance().chekPermissions(
							MainActivity.this, permission,
							new PermissionsUtils.IPermissionsResult() {
								@Override
								public void passPermissons() {
									Intent intent = new Intent(
											MainActivity.this,
											CaptureActivity.class);
									startActivity(intent);
								}

								@Override
								public void forbitPermissons() {
									UToast.makeText(
											MainActivity.this,
											R.string.warning_carema_permission_close,
											Toast.LENGTH_SHORT).show();
								}
							});
				}
			}

			@Override
			public void onLeftButtonClick(View view) {
				// Clears the dot that ACTION_HAVE_SYSTEM_UNREAD turned on, then opens the system
				// messages.
				mHeaderView.showMiddleRedPoint(false);
				Intent intent = new Intent(MainActivity.this,
						SystemMessageActivity.class);
				intent.putExtra("fromKey", "sys_notify_user");
				startActivity(intent);
			}
		});

		mMainReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(TAGS_CHANGED_ACTION)) {
					updateTags();
				} else if (intent.getAction().equals(CLASS_CHANGED_ACTION)) {
					updateTags();
					updateContact();
				} else if (COURSE_CHANGED_ACTION.equals(intent.getAction())) {
					// When the sender sets "select" to true, the bar is also switched to the
					// course tab before the course fragment reloads.
					boolean select = intent.getBooleanExtra("select", false);
					if (select) {
						bottom_table_layout.setDefault(COURSE_CLICK);
					}

					if (courseFragment != null) {
						courseFragment.loadData();
					}
				} else if ("com.syrarel.umooc.action.sync_course"
						.equals(intent.getAction())) {
					boolean automatic = intent.getBooleanExtra("auto", false);
					// Sync results are toasted only for manual syncs while CourseLearnActivity
					// does not have focus. The toast goes to the app's last activity, so it
					// appears on whatever screen is in front unless that screen is finishing.
					if (automatic == false
							&& LEIApplication.getInstance().hasFocusActivity(
									CourseLearnActivity.class) == false) {
						boolean flag = intent.getBooleanExtra("success", false);
						if (!LEIApplication.getInstance().getLastActivity()
								.isFinishing()) {
							if (flag) {
								UToast.makeText(
										LEIApplication.getInstance()
												.getLastActivity(),
										R.string.main_menu_statistics_sync_success,
										Toast.LENGTH_SHORT).show();
							} else {
								UToast.makeText(
										LEIApplication.getInstance()
												.getLastActivity(),
										R.string.main_menu_statistics_sync_failed,
										Toast.LENGTH_SHORT).show();
							}

						}
					}
				} else if (SYNC_STUDYRECORD_ACTION.equals(intent.getAction())) {
					if (LEIApplication.getInstance().hasFocusActivity(
							CourseLearnActivity.class) == true) {

					}

					// Starts SyncService with the "sync" action; onCreate starts the same service
					// with "get".
					Intent service = new Intent(getBaseContext(),
							SyncService.class);
					service.setAction("sync");
					startService(service);

				} else if ("com.syrarel.umooc.action.mystorecourseupdate"
						.equals(intent.getAction())) {

				} else if (ACTION_LOGOUT.equals(intent.getAction())) {
					startService(CoreService.showLogOutIntent());
				} else if (ACTION_COURSE_STUDY_UPDATE.equals(intent.getAction())) {
					if (courseFragment != null) {
						courseFragment.courseProgress();
					}
				} else if (ACTION_ACTIVITY_CHANGED.equals(intent.getAction())) {
					// "refresh" defaults to true. When it is false, or the activity fragment has
					// not been created yet, only the red dot on the activity tab is shown.
					boolean flag = intent.getBooleanExtra("refresh", true);
					if (flag && activityFragment != null) {
						activityFragment.notifyData();
					} else {
						bottom_table_layout.showActivityPoint(true);
					}
				} else if (ACTION_HAVE_ACTIVITY_UNREAD.equals(intent
						.getAction())) {
					// The unread flags arrive as extras and set the tab dots directly; a missing
					// extra reads as false and hides the dot.
					boolean flag = intent.getBooleanExtra("haveActivityUnread",
							false);
					bottom_table_layout.showActivityPoint(flag);
				} else if (ACTION_HAVE_MESSAGE_UNREAD.equals(intent.getAction())) {
					boolean flag = intent.getBooleanExtra("haveMessageUnread",
							false);
					bottom_table_layout.showMinePoint(flag);
				} else if (ACTION_HAVE_SYSTEM_UNREAD.equals(intent.getAction())) {
					mHeaderView.showMiddleRedPoint(true);
				} else if (ACTION_CLASSES_CHANGED.equals(intent.getAction())) {

				} else if (ACTION_RECOURCE_CHANGED.equals(intent.getAction())) {
					if (resourceFragment != null) {
						resourceFragment.onRefresh();
					}
				}
			}
		};

		// Every action handled in onReceive must be listed here; an action left out of the filter
		// never reaches the receiver.
		IntentFilter filter = new IntentFilter(TAGS_CHANGED_ACTION);
		filter.addAction(CLASS_CHANGED_ACTION);
		filter.addAction(ACTION_HAVE_SYSTEM_UNREAD);
		filter.addAction(SYNC_STUDYRECORD_ACTION);
		filter.addAction(ACTION_HAVE_MESSAGE_UNREAD);
		filter.addAction(ACTION_RECOURCE_CHANGED);
		filter.addAction(ACTION_CLASSES_CHANGED);
		filter.addAction("com.syrarel.umooc.action.sync_course");
		filter.addAction("com.syrarel.umooc.action.mystorecourseupdate");
		filter.addAction(COURSE_CHANGED_ACTION);
		filter.addAction(ACTION_LOGOUT);
		filter.addAction(ACTION_COURSE_STUDY_UPDATE);
		filter.addAction(ACTION_ACTIVITY_CHANGED);
		filter.addAction(ACTION_HAVE_ACTIVITY_UNREAD);
		registerReceiver(mMainReceiver, filter);

		// fragmentManager has to be set before setTabSelection, which begins a transaction on it.
		fragmentManager = getFragmentManager();
		setTabSelection(COURSE_CLICK);

		reuqestActivities();

		checkUpdate();

		Intent i = new Intent(this, SyncService.class);
		i.setAction("get");
		startService(i);

		// Only non-students observe ClassManagerEvent and query class applications; students
		// compute the mine dot from unread messages alone.
		if (!account().isStu()) {
			ClassManagerEvent.getInstance().addObserver(this);
			// 获取班级申请状态
			updateClassApply();
		} else {
			updateClassApplyView();
		}
		NetworkEvent.networkEvent().addObserver(this);
		MessageEvent.getInstance().addObserver(this);
		GrowthEvent.getInstance().addObserver(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarded so that PermissionsUtils can finish a pending check started from the title's
		// middle button.
		PermissionsUtils.getInstance().onRequestPermissionsResult(this,
				requestCode, permissions, grantResults);
	}

	// 请求后台获取最近活动列表
	public void reuqestActivities() {
		// Asks ActivitiesManager for page 1 of the recent-activity list, passing -1 for the two
		// remaining numeric arguments.
		new ActivitiesManager(this).requestActivitiesList(1, -1, -1,
				new ActivitiesManager.ActivityManagerCallBack() {
					@Override
					public void succeed(ArrayList<ActivityItem> data,
							boolean hasNext) {
					}

					@Override
					public void failed() {

					}
				});
	}

	/**
	 * Lets fragments toggle the bottom bar's shadow.
	 */
	public void showShadow(boolean b) {
		bottom_table_layout.showShadow(b);
	}

	private void logInEm() {
		startService(CoreService.loginIMIntent());
	}

	private void showFirstRemind() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recomputes the mine-tab dot from the current unread count and hasClassApply every time
		// the screen returns to the foreground.
		updateClassApplyView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregisters the receiver, and below the observers, so neither the broadcasts nor the
		// singletons keep calling into a destroyed activity.
		if (mMainReceiver != null) {
			unregisterReceiver(mMainReceiver);
		}
		if (Build.VERSION.SDK_INT >= 11 && fragmentManager != null) {
			fragmentTransaction = fragmentManager.beginTransaction();
			if (mineFragment != null) {
				fragmentTransaction.remove(mineFragment);
			}
			if (activityFragment != null) {
				fragmentTransaction.remove(activityFragment);
			}
			if (resourceFragment != null) {
				fragmentTransaction.remove(resourceFragment);
			}
			if (courseFragment != null) {
				fragmentTransaction.remove(courseFragment);
			}

		}
		// Observable.deleteObserver ignores an observer that was never added, so removing
		// ClassManagerEvent is harmless for students who never subscribed.
		NetworkEvent.networkEvent().deleteObserver(this);
		MessageEvent.getInstance().deleteObserver(this);
		ClassManagerEvent.getInstance().deleteObserver(this);
		GrowthEvent.getInstance().deleteObserver(this);
		ContactModel.getContactModel().clear();
	}

	private void checkUpdate() {
		startService(CoreService.checkUpdateIntent());
	}

	private void updateContact() {
		// Cancels any contact request still running before starting a new one for the current
		// user, so only the latest request stays active.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				ContactLoader.getLoader(getBaseContext()).cancel();
				ContactLoader.getLoader(getBaseContext()).requestContacts(
						mAccount.getUserID());
			}
		});
	}

	@Override
	public void OnTableClicked(String tag) {
		setTabSelection(tag);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setTabSelection(String tag) {

		// Tapping the current tab again returns early, so the fragments are not hidden and
		// re-shown.
		if (StringUtil.eqStr(currFragTag, tag)) {
			return;
		}

		currFragTag = tag;

		// One transaction hides every existing fragment, then shows or adds the target, and is
		// committed once at the end.
		fragmentTransaction = fragmentManager.beginTransaction();

		hideFragment(fragmentTransaction);

		if (COURSE_CLICK.equals(tag)) {
			mHeaderView.setVisibility(View.VISIBLE);
			mHeaderView.getmMiddleImage().setVisibility(View.VISIBLE);
			mHeaderView.getmMiddleImage().setImageResource(
					R.drawable.selector_main_title_nav);
			mHeaderView.getmRightImage().setImageResource(
					R.drawable.selector_main_title_add);
			if (courseFragment != null) {
				fragmentTransaction.show(courseFragment);
			} else {
				// On first visit the fragment is created and added under its tab tag; later visits
				// only show it again.
				courseFragment = (CourseFragment) BaseFragment.newInstance(
						this, COURSE_CLICK);
				fragmentTransaction.add(R.id.fragment_content, courseFragment,
						COURSE_CLICK);
			}
		} else if (RESOURCE_CLICK.equals(tag)) {
			mHeaderView.setVisibility(View.VISIBLE);
			mHeaderView.getmMiddleImage().setVisibility(View.VISIBLE);
			mHeaderView.getmMiddleImage().setImageResource(
					R.drawable.title_search);
			mHeaderView.getmRightImage().setImageResource(
					R.drawable.selector_main_title_add);
			if (resourceFragment != null) {
				fragmentTransaction.show(resourceFragment);
			} else {
				resourceFragment = (ResourceFragment) BaseFragment
						.newInstance(this, RESOURCE_CLICK);
				fragmentTransaction.add(R.id.fragment_content, resourceFragment,
						RESOURCE_CLICK);
			}
		} else if (ACTIVTY_CLICK.equals(tag)) {
			mHeaderView.setVisibility(View.VISIBLE);
			mHeaderView.getmMiddleImage().setVisibility(View.GONE);
			showFirstRemind();
			if (activityFragment != null) {
				fragmentTransaction.show(activityFragment);
			} else {
				activityFragment = (ActivityFragment) BaseFragment
						.newInstance(this, ACTIVTY_CLICK);
				fragmentTransaction.add(R.id.fragment_content, activityFragment,
						ACTIVTY_CLICK);
			}

		} else if (MINE_CLICK.equals(tag)) {
			// The mine tab hides the title bar; the other three tabs make it visible again.
			mHeaderView.setVisibility(View.GONE);
			if (mineFragment != null) {
				fragmentTransaction.show(mineFragment);
			} else {
				mineFragment = (MineFragment) BaseFragment.newInstance(this,
						MINE_CLICK);
				// A new MineFragment receives the current hasClassApply, because
				// updateClassApply's callback only updates a fragment that already exists.
				mineFragment.setClassApllyStatus(hasClassApply);
				fragmentTransaction.add(R.id.fragment_content, mineFragment,
						MINE_CLICK);
			}
		}
		// commitAllowingStateLoss lets the tab switch commit even after the state has been saved,
		// at the cost that the change may not survive a restore.
		fragmentTransaction.commitAllowingStateLoss();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void hideFragment(FragmentTransaction ft) {
		if (courseFragment != null) {
			ft.hide(courseFragment);
		}
		if (activityFragment != null) {
			ft.hide(activityFragment);
		}
		if (resourceFragment != null) {
			ft.hide(resourceFragment);
		}
		if (mineFragment != null) {
			ft.hide(mineFragment);
		}
	}

	private void updateTags() {
		startService(CoreService.pushTagsIntent());
	}

	public void loadCourses() {
		if (courseFragment != null) {
			courseFragment.loadCourses();
		}
	}

	private void updateClassApplyView() {
		// Example: a teacher with 0 unread messages and a pending application sees the dot; a
		// student with 0 unread never does, whatever hasClassApply holds.
		int mgsCount = ConversationEvent.getInstance().getUnReadMessageNumber();
		boolean b = (mgsCount > 0) ? true : (!mAccount.isStu() && hasClassApply);
		bottom_table_layout.showMinePoint(b);
	}

	private void updateClassApply() {
		// Any previous request is cancelled first; in the callback, any non-null msg.obj counts as
		// a pending application, and the fragment and dot are then refreshed.
		if (mAccount.getUser().getRole() != UserInfo.ROLE_STU) {
			if (classManagerApi != null) {
				classManagerApi.cancel();
			}
			classManagerApi.allClassApply(mAccount.getUserID(), new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					hasClassApply = (msg.obj != null);
					if (mineFragment != null) {
						mineFragment.setClassApllyStatus(hasClassApply);
					}
					updateClassApplyView();
				}
			});
		} else {
			updateClassApplyView();
		}
	}

	public void setProgress(HashMap<Integer, Float> coursesProgress) {
		this.coursesProgress = coursesProgress;
	}

	public HashMap<Integer, Float> getProgress() {
		return coursesProgress;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Passes the result to the fragment of the visible tab, found by currFragTag.
		Fragment fragment = fragmentManager.findFragmentByTag(currFragTag);

		fragment.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves the whole task to the background instead of finishing, so this activity and
		// its fragments stay alive.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Looks up the lesson and section by zero-based index and asks PlanManager for that section's
	 * plan before opening the learning screen. A non-numeric id or an index past a list throws
	 * into the catch below, which opens the course detail instead.
	 */
	public void goStudyAitivty(String courseid, final int lessonIndex,
			final int sectionIndex, int goToPage) {
		StoreCourse course = getCourse(courseid);
		if (course == null) {
		} else if (course.getCourse() != null
				&& course.getCourse().getLessons() != null) {
			try {
				Lesson lesson = course.getCourse().getLessons()
						.get(lessonIndex);
				LessonSection section = lesson.getSections().get(sectionIndex);
				final int pageIndex = goToPage;

				// The dialog ignores outside touches, and its key listener consumes every key
				// including Back, so the user waits for a PlanManager callback, which dismisses
				// it.
				showProgressDialog();
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						return true;
					}
				});
				new PlanManager(this).getCourseActivity(account().getUserID(),
						Integer.parseInt(courseid.trim()),
						Integer.parseInt(lesson.getId().trim()),
						section.getId(), -1,
						new PlanManager.IPlanManagerCallback() {

							public void onGetSuccessed(Set<Integer> indexs) {
							}

							public void onGetFailed(String message) {
							}

							public void onGetSuccessedLesson(
									HashMap<Integer, UnitPlan> map) {
								progressDialog.dismiss();
								// If the first plan in the map is hidden, a message is shown and
								// nothing opens; a failed lesson request still opens the learning
								// screen.
								if (map != null
										&& map.values().iterator().next().isHide) {// 共享了被关闭
									showMsg(R.string.hint_section_study_close,
											Toast.LENGTH_SHORT);
									return;
								}
								studyActivity(courseid, lessonIndex,
										sectionIndex, pageIndex);
							}

							public void onGetFailedLesson(String message) {
								progressDialog.dismiss();
								studyActivity(courseid, lessonIndex,
										sectionIndex, pageIndex);
							}
						});
			} catch (Exception e) {
				// Reports the exception message, dismisses any dialog already shown and falls back
				// to the course detail screen.
				MobclickAgent.reportError(this, "继续学习:\n" + e.getMessage());
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				goLessonActivity(course);
			}
		} else {
			goLessonActivity(course);
		}
	}

	private void studyActivity(String courseid, int lessonIndex,
			int sectionIndex, int goToPage) {
		// Passes the course id and the three zero-based positions as extras under these key names.
		Intent intent = new Intent(this, CourseLearnActivity.class);
		intent.putExtra("courseid", courseid);
		intent.putExtra(
				"GenericActivityCourseLessonPositionInt",
				lessonIndex);
		intent.putExtra(
				"GenericActivityCourseLessonSectionPositionInt",
				sectionIndex);
		intent.putExtra(
				"GENERIC_ACTIVITY_COURSE_LESSON_SECTION_PAGE_POSITION_INT",
				goToPage);
		startActivity(intent);
	}

	public void goLessonActivity(StoreCourse course) {
		Intent i = new Intent(this, MyCourseDetailActivity.class);
		i.putExtra("courseid", course.getId());
		startActivity(i);
	}

	@Override
	public void update(Observable observable, Object arg0) {
		// Routes each notification by the type of the observable that sent it.
		if (observable instanceof ClassManagerEvent) {
			updateClassApply();
		} else if (observable instanceof MessageEvent) {
			updateClassApplyView();
		} else if (observable instanceof NetworkEvent) {
			if (NetworkUtil.isConnected(this)) {

			}
		} else if (observable instanceof GrowthEvent) {
			// For students a growth event only marks the activity tab, and only while its fragment
			// has not been created yet.
			if (mAccount.isStu()) {
				if (activityFragment == null) {
					bottom_table_layout.showActivityPoint(true);
				}
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on the first focus gain, when the views have been laid out, so the window locations
		// and measured sizes the popups rely on are available.
		if (hasFocus && !mHasFocus) {
			mHasFocus = hasFocus;
			SharedPreferences sp = LEIApplication.getInstance().getSharePref(
					getClass().getSimpleName());
			// REMIND_VIEW equals REMIND_CODE only after the three-step guide has finished. Any
			// other value, including the default -1, replays the guide from the current mGuideStep.
			if (sp.getInt(REMIND_VIEW, -1) != REMIND_CODE) {
				showRemindPopupView();
			} else {
				showCourseRemind();
			}
		}
	}

	private void checkAndStartTutorial() {
		if (NetWorkUtil.isNetWorkConnected(this)) {
			SharedPreferences sp = getSharedPreferences(
					"BankAppSharedPreference", Context.MODE_PRIVATE);
			String turorialVersion = sp.getString(
					"BankAppSharedPreferenceKeyTurorialVersion2.0.3", null);
			int _startCode = sp.getInt("startcode", -1);
			// The intro page opens only when either stored marker is missing; both are written
			// before starting it, so later calls skip it.
			if (turorialVersion == null || _startCode != 1) {
				sp.edit()
						.putInt("startcode", 1).commit();
				sp.edit()
						.putString(
								"BankAppSharedPreferenceKeyTurorialVersion2.0.3",
								String.valueOf(1)).commit();
				sp.edit().commit();
				// Example: a student account gets BACKEND_SERVICE_HOST +
				// "/static/view/pagestu/intro.html".
				String url = String.format("%s/static/view/%s/intro.html",
						WebURLConstans.BACKEND_SERVICE_HOST,
						mAccount.isStu() ? "pagestu" : "pages");
				Intent intent = WebActivity.intentWeb(this, url, false);
				this.startActivity(intent);
			}
		}
	}

	public void showCourseRemind() {
		// Returns early if the course fragment is not attached or another shared popup is showing;
		// the next check also skips students, lists with two or fewer rows, and an already-set
		// flag.
		if (Build.VERSION.SDK_INT >= 11
				&& (courseFragment == null || courseFragment.isAdded() == false)) {
			return;
		}
		if (PopupWindowSingle.getPopupWindowSingle().isShowing()) {
			return;
		}

		int value;
		final String remind_once_course = "remind_once_course";
		value = SharedPreferencesUtils.getApplicationIntValue(this,
				remind_once_course);
		if (mAccount.isStu() == true
				|| courseFragment.getCourseList().getChildCount() <= 2
				|| (value != -1 && value >= 1)) {
			return;
		}

		// Anchors on the second list row (index 1). The popup is centred horizontally: a row 720
		// wide and text 300 wide give x = (720 - 300) / 2 = 210.
		final CoursesListItemView coursesListItemView = (CoursesListItemView) courseFragment
				.getCourseList().getChildAt(1);
		ViewUtils.Location location = ViewUtils
				.getLocationInWindow(coursesListItemView);
		TextView textView = ViewFactory.createRemindTextView(this,
				R.drawable.rem_02, R.string.remind_once_course_content);
		ViewUtils.calcViewSize(textView);
		location.x = (coursesListItemView.getMeasuredWidth() - textView
				.getMeasuredWidth()) / 2;
		// Dismissing the first popup shows a second one under the row's continue button,
		// right-aligned with x = buttonX - textWidth + buttonWidth. The listener is cleared before
		// showing it, so closing the second popup ends the chain.
		PopupWindowSingle.getPopupWindowSingle().setOnDismissListener(
				new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						View view = coursesListItemView.getLearGoOnButton();
						ViewUtils.Location location = ViewUtils
								.getLocationInWindow(view);
						TextView textView = ViewFactory.createRemindTextView(
								MainActivity.this, R.drawable.rem_01,
								R.string.remind_once_course_progress_student);
						ViewUtils.calcViewSize(textView);
						location.x = location.x - textView.getMeasuredWidth()
								+ view.getMeasuredWidth();
						location.y += view.getMeasuredHeight();
						PopupWindowSingle.getPopupWindowSingle()
								.setOnDismissListener(null);
						PopupWindowSingle.getPopupWindowSingle()
								.showAtLocation(textView, view, location);
					}

				});
		PopupWindowSingle.getPopupWindowSingle().showAtLocation(textView,
				coursesListItemView, location);
		// The flag is stored right after showing, so the reminder appears only once even if the
		// user leaves partway through.
		SharedPreferencesUtils.putApplicationIntValue(this,
				remind_once_course, 1);
	}

	private void showRemindPopupView() {
		// mGuideStep steps 0, 1 and 2 each show one popup, and dismissing it moves on to the next
		// step. At 3 the guide is marked done and the course reminder follows.
		if (mGuideStep > 2) {
			SharedPreferences sp = LEIApplication.getInstance()
					.getSharePref(getClass().getSimpleName());
			sp.edit().putInt(REMIND_VIEW, REMIND_CODE).commit();
			showCourseRemind();
			return;
		}
		TextView textView = null;
		ViewUtils.Location location = null;
		switch (mGuideStep) {
		case 0:
			textView = ViewFactory
					.createRemindTextView(this, R.drawable.rem_01, mAccount
							.isStu() ? R.string.remind_once_create_class_stu
							: R.string.remind_once_create_class_tea);
			location = ViewUtils
					.getLocationInWindow(mHeaderView.getmRightImage());
			// Step 0 sits just below the title bar, with x taken from the right title button.
			location.y = mHeaderView.getMeasuredHeight()
					+ ViewUtils.getLocationInWindow(mHeaderView).y;
			break;
		case 1:
			textView = ViewFactory.createRemindTextView(this,
					R.drawable.rem_03, R.string.remind_once_main_tab_mine);
			// calcViewSize measures the text view first, so getMeasuredHeight returns its real
			// height and the popup can be raised by exactly that amount above the tab.
			ViewUtils.calcViewSize(textView);
			int textViewHeight = textView.getMeasuredHeight();
			location = ViewUtils.getLocationInWindow(bottom_table_layout
					.getMine_rela());
			location.y -= textViewHeight;
			break;
		case 2:
			textView = ViewFactory.createRemindTextView(this,
					R.drawable.rem_02, R.string.remind_once_main_tab_activity);
			ViewUtils.calcViewSize(textView);
			textViewHeight = textView.getMeasuredHeight();
			final int textViewWidth = textView.getMeasuredWidth();
			location = ViewUtils.getLocationInWindow(bottom_table_layout
					.getActivity_rela());
			location.y -= textViewHeight;
			// Example: an activity tab at x 400 and 180 wide with text 250 wide gives x = 400 -
			// 250 + 90 = 240.
			location.x = location.x - textViewWidth
					+ (bottom_table_layout.getActivity_rela().getMeasuredWidth() / 2);
			break;
		}
		// Each dismissal advances mGuideStep and calls this method again; dismissing step 2 makes
		// it 3, which reaches the branch that stores REMIND_CODE.
		PopupWindowSingle.getPopupWindowSingle().setOnDismissListener(
				new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						mGuideStep++;
						showRemindPopupView();
					}

				});
		if (location != null) {
			// Every step uses the title's right image as the anchor view, together with the window
			// coordinates computed above.
			PopupWindowSingle.getPopupWindowSingle().showAtLocation(textView,
					mHeaderView.getmRightImage(), location.x, location.y);
		}
	}
}
