/*
 * Shows one class's settings for viewing and editing, all read from and written back to the static
 * mClass, which the caller sets before the screen starts. onCreate binds views in findView, then
 * initData fills the labels and toggle icons; onResume refreshes the course and year labels. A tap
 * does one of four things: it opens a child screen whose answer returns through onActivityResult,
 * opens a bottom year picker that saves through updateYear, flips one "0"/"1" flag through
 * updateClassInfo, or deletes the class after a confirm dialog. Edits change the shared mClass
 * object itself, so every holder of that reference sees them.
 */
package com.syrarel.umooctea.myclass;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivatro.chatlib.event.GroupEvent;
import com.mivatro.uilib.common.PickerView;
import com.syrarel.core.utils.ResourceUtils;
import com.syrarel.dongcai.R;
import com.syrarel.table.Classes;
import com.syrarel.umooc.activity.BaseActivity;
import com.syrarel.umooc.event.my.ClassManagerEvent;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.message.utils.CommonUtils;
import com.ralberio.okhttp.utils.NetWorkUtil;
import com.syrarel.umooc.util.StringUtil;
import com.syrarel.umooc.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ClassDetailsActivity extends BaseActivity {

	/**
	 * Request codes are even and their result codes odd; onActivityResult decides by the result
	 * code alone.
	 */
	public static final int REQUEST_UPDATE_CLASSNAME = 0x00;
	public static final int RESULT_UPDATE_CLASSNAME = 0x01;

	public static final int REQUEST_UPDATE_CLASSCODE = 0x02;
	public static final int RESULT_UPDATE_CLASSCODE = 0x03;

	public static final int REQUEST_UPDATE_CLASSYEAR = 0x04;
	public static final int RESULT_UPDATE_CLASSYEAR = 0x05;

	public static final int REQUEST_UPDATE_COURSE = 0x06;
	public static final int RESULT_UPDATE_COURSE = 0x07;

	/**
	 * Assigned by the caller before launch; onCreate, onResume and every click handler read it,
	 * and all saved edits are written into this same object.
	 */
	public static Classes mClass;
	private ClassDetailsActivity mActivity;
	private TextView title;
	private ImageButton back_view;

	private RelativeLayout classname_rel;
	private RelativeLayout classcode_rel;
	private RelativeLayout year_rel;
	private RelativeLayout course_rel;
	private RelativeLayout answer_rel;
	private RelativeLayout practice_rel;

	private TextView classname;
	private TextView classcode;
	private TextView classcourse;
	private TextView year;

	private ImageView classcode_img;
	private ImageView year_img;
	private ImageView join;
	private ImageView exit;
	private ImageView answer;
	private ImageView reexe;
	private Button delete_btn;

	private String userID;
	private String classID;
	private int classLife;
	private PickerView year_pv;
	private PopupWindow popupWindow;
	WindowManager.LayoutParams params;
	Window window;
	/**
	 * newYear holds the picker's latest choice; oldYear holds the value to restore when the device
	 * is offline or the server rejects the year.
	 */
	private String newYear = "";
	private String oldYear = "";
	/**
	 * Used only by updateYear; the flag and delete requests each build a new MyClassManager bound
	 * to this activity.
	 */
	private MyClassManager myClassManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_details);
		// The window and its attributes object are kept so showPopupWindow can fade the screen and
		// its dismiss listener can restore it.
		window = getWindow();
		params = getWindow().getAttributes();
		myClassManager = ManagerFactory.managerFactory().myClassManager();
		mActivity = this;
		findView();
		initData();
	}

	@SuppressWarnings("deprecation")
	protected void findView() {
		back_view = (ImageButton) findViewById(R.id.ib_leftview);
		title = (TextView) findViewById(R.id.tv_midtext);
		classname_rel = (RelativeLayout) findViewById(R.id.detail_classname_rel);
		classcode_rel = (RelativeLayout) findViewById(R.id.detail_classcode_rel);
		year_rel = (RelativeLayout) findViewById(R.id.detail_year_rel);
		course_rel = (RelativeLayout) findViewById(R.id.detail_course_rel);
		answer_rel = (RelativeLayout) findViewById(R.id.show_right_answer_rela);
		practice_rel = (RelativeLayout) findViewById(R.id.repractice_rela);

		classname = (TextView) findViewById(R.id.detail_classname);
		classcode = (TextView) findViewById(R.id.detail_classcode);
		classcourse = (TextView) findViewById(R.id.detail_classcourse);
		year = (TextView) findViewById(R.id.detail_year);
		join = (ImageView) findViewById(R.id.detail_join);
		exit = (ImageView) findViewById(R.id.detail_eixt);
		answer = (ImageView) findViewById(R.id.detail_answer);
		reexe = (ImageView) findViewById(R.id.detail_reexe);
		delete_btn = (Button) findViewById(R.id.detail_classdelete);
		classcode_img = (ImageView) findViewById(R.id.classcode_img);
		year_img = (ImageView) findViewById(R.id.year_img);

		classname_rel.setOnClickListener(this);
		classcode_rel.setOnClickListener(this);
		course_rel.setOnClickListener(this);
		year_rel.setOnClickListener(this);
		join.setOnClickListener(this);
		exit.setOnClickListener(this);
		answer.setOnClickListener(this);
		reexe.setOnClickListener(this);

		if (!mAccount.isCertified()) {
			classcode_img.setVisibility(View.INVISIBLE);
			year_img.setVisibility(View.INVISIBLE);
			course_rel.setVisibility(View.GONE);
			practice_rel.setVisibility(View.GONE);
			answer_rel.setVisibility(View.GONE);
			classcode_rel.setOnClickListener(null);
			year_rel.setOnClickListener(null);
		}
		delete_btn.setOnClickListener(this);
		back_view.setOnClickListener(mActivity);
	}

	/**
	 * IDs are turned into strings with "" + because the manager calls take strings.
	 */
	protected void initData() {
		userID = "" + mAccount.getUserID();
		classID = "" + mClass.getClassID();
		classLife = mClass.getLife();
		title.setText(R.string.class_info);
		back_view.setImageResource(R.drawable.public_title_backview);
		if (mClass != null) {
			classname.setText(mClass.getClassName());
			classcode.setText(mClass.getCode());
			// Course IDs are stored comma-separated, so "3,7" becomes {"3","7"} before
			// StringUtil.getCourse turns them into display text.
			String[] s = mClass.getCoursesID().split(",");
			String course = StringUtil.getCourse(s);
			classcourse.setText(course);
			year.setText(mClass.getYear());

			setImageOpen(mClass.getJoinClassApproval(), join);
			// Exit approval is stored as an int, so it is turned into a string here; setImageOpen
			// treats only "1" as on.
			setImageOpen("" + mClass.getExitClassApproval(), exit);
			setImageOpen(mClass.getShowAnswer(), answer);
			setImageOpen(mClass.getRePractice(), reexe);
		}
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, so course or year changes written into mClass
		// elsewhere show up even when no result data comes back.
		super.onResume();
		String[] s = mClass.getCoursesID().split(",");
		String course = StringUtil.getCourse(s);
		classcourse.setText(course);
		year.setText(mClass.getYear());
	}

	@Override
	public void onClick(View v) {
		delete_btn.setOnClickListener(this);
		// The flag codes "1", "2", "5" and "6" tell the server which setting changes and match the
		// cases in setChooseInfo.
		switch (v.getId()) {
		case R.id.detail_classname_rel:
			Intent classname_intent = new Intent(this, ModifyInfoActivity.class);
			classname_intent.putExtra("classname", classname.getText().toString().trim());
			classname_intent.putExtra("classid", "" + mClass.getClassID());
			startActivityForResult(classname_intent, REQUEST_UPDATE_CLASSNAME);
			break;
		case R.id.detail_classcode_rel:
			Intent classcode_intent = new Intent(this, ModifyInfoActivity.class);
			classcode_intent.putExtra("classcode", classcode.getText().toString().trim());
			classcode_intent.putExtra("classid", "" + mClass.getClassID());
			startActivityForResult(classcode_intent, REQUEST_UPDATE_CLASSCODE);
			break;
		case R.id.detail_course_rel:
			Intent intent = new Intent(this, ClassCourseListActivity.class);
			intent.putExtra("myclass", mClass);
			startActivityForResult(intent, REQUEST_UPDATE_COURSE);
			break;
		case R.id.detail_year_rel:
			showPopupWindow();
			break;
		case R.id.detail_join:
			// toggleFlag only computes the value to send; mClass and the icon change in the
			// success callback, not here.
			updateClassInfo(userID, classID, toggleFlag(mClass.getJoinClassApproval()), "1", join);
			break;
		case R.id.detail_eixt:
			updateClassInfo(userID, classID, toggleFlag("" + mClass.getExitClassApproval()), "2", exit);
			break;
		case R.id.detail_answer:
			updateClassInfo(userID, classID, toggleFlag(mClass.getShowAnswer()), "5", answer);
			break;
		case R.id.detail_reexe:
			updateClassInfo(userID, classID, toggleFlag(mClass.getRePractice()), "6", reexe);
			break;
		case R.id.detail_classdelete:
			deleteClass();
			break;
		case R.id.ib_leftview:
			finish();
			break;
		}
	}

	@SuppressWarnings("deprecation")
	public void showPopupWindow() {
		// While the picker is open the window is faded by setting alpha to 0.5; the dismiss
		// listener sets it back to 1, whether the popup closes by OK, cancel or an outside tap.
		params.dimAmount = 0.5f;
		View view = LayoutInflater.from(this).inflate(R.layout.class_detail_year_pickerview, null);
		Button ok = (Button) view.findViewById(R.id.btnSubmit);
		Button cancel = (Button) view.findViewById(R.id.btnCancel);
		popupWindow = new PopupWindow(view, android.R.attr.width, LayoutParams.WRAP_CONTENT);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});
		popupWindow.setWidth(LayoutParams.FILL_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable with outside-touchable set lets a tap outside the popup dismiss
		// it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.bottom_pop_style);
		params.alpha = 0.5f;
		window.setAttributes(params);
		popupWindow.showAtLocation((View) findViewById(R.id.class_detail), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		year_pv = (PickerView) view.findViewById(R.id.year_pv);
		List<String> years = new ArrayList<String>();
		// Builds 101 entries, "2000" to "2100", so a year's index is year minus 2000.
		for (int i = 2000; i <= 2100; i++) {
			years.add(i + "");
		}
		year_pv.setData(years);
		newYear = "";
		year_pv.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				newYear = text;
			}
		});
		// A stored year of "2018" selects index 18; with no valid year, index 16 selects "2016".
		if (StringUtil.valid(mClass.getYear())) {
			int classYear = Integer.parseInt(mClass.getYear());
			year_pv.setSelected(classYear - 2000);
		} else {
			year_pv.setSelected(16);
		}

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// newYear is cleared on open and then only changes through onSelect, so nothing is saved unless the picker
				// produced a non-empty value that differs from the current year.
				if (newYear != null && !newYear.equals("") && !newYear.equals(mClass.getYear())) {
					// The label and mClass change before the server answers; offline or on a year
					// failure they go back to oldYear.
					oldYear = mClass.getYear();
					year.setText(newYear);
					mClass.setYear(newYear);
					updateYear();
				}
				popupWindow.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Shows a confirm dialog; confirming sends the delete request and the dialog stays open until
	 * the callback answers.
	 */
	private void deleteClass() {
		final Dialog dialog = CommonUtils.getDialog(this, R.layout.dialog_xml);
		final TextView diaTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		final TextView diaCommit = (TextView) dialog.findViewById(R.id.dialog_confirm);
		final TextView cancel = (TextView) dialog.findViewById(R.id.dialog_cancel);
		// 18 dp is converted to pixels to pad the title above and below.
		int verticalPadding = CommonUtils.dip2px(this, 18);
		diaTitle.setGravity(Gravity.CENTER);
		diaTitle.setPadding(0, verticalPadding, 0, verticalPadding);
		diaTitle.setText(R.string.hint_delete_class);
		diaCommit.setText(R.string.comfirm);
		diaCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new MyClassManager(ClassDetailsActivity.this).deleteClass(userID, classID,
						new MyClassManager.MyClassManagerCallBack() {

							@Override
							public void onDeleteClassSuccessed() {
								dialog.dismiss();
								GroupEvent.getInstance().exitGroup(classID, null);
								ClassManagerEvent.getInstance().notifyClassApplyUpdate();
								sendBroadcast(new Intent("class_changed_action"));
								ToastUtil.showToast(ClassDetailsActivity.this, R.string.toast_delete_success);
								setResult(Activity.RESULT_OK);
								finish();
							}

							@Override
							public void onDeleteClassFailed(String errMsg) {
								showErrmsg(errMsg, ResourceUtils.getString(R.string.toast_delete_fail));
								dialog.dismiss();
							}

						});
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Shows errMsg unless it is null or empty, in which case the fallback s is shown.
	 */
	public void showErrmsg(String errMsg, String s) {
		ToastUtil.showToast(this, "" + ((errMsg == null || errMsg.equals("")) ? s : errMsg));
	}

	/**
	 * Swaps "0" and "1"; any other string comes back unchanged, and a null argument throws
	 * NullPointerException at equals.
	 */
	private String toggleFlag(String s) {
		if (s.equals("0")) {
			s = "1";
		} else if (s.equals("1")) {
			s = "0";
		}
		return s;
	}

	/**
	 * Flips s before storing it, so callers pass the value held before the change. Flag 2 parses
	 * the result to an int because exit approval is stored as an int. Flags 3 and 4 have no button
	 * on this screen.
	 */
	private void setChooseInfo(int flag, String s, ImageView view) {
		s = toggleFlag(s);
		switch (flag) {
		case 1:
			mClass.setJoinClassApproval(s);
			break;
		case 2:
			mClass.setExitClassApproval(Integer.parseInt(s));
			break;
		case 3:
			mClass.setZzhxl(s);
			break;
		case 4:
			mClass.setInzht(s);
			break;
		case 5:
			mClass.setShowAnswer(s);
			break;
		case 6:
			mClass.setRePractice(s);
			break;
		}
		setImageOpen(s, view);
	}

	/**
	 * Only the exact string "1" draws the selected icon; every other value draws the unselected
	 * one.
	 */
	private void setImageOpen(String s, ImageView img) {
		if (s.equals("1")) {
			img.setImageResource(R.drawable.choose_yes);
		} else {
			img.setImageResource(R.drawable.choose_no);
		}

	}

	/**
	 * No progress dialog is shown for flag changes; on failure mClass and the icon are left as
	 * they were, so the screen keeps the old setting.
	 */
	private void updateClassInfo(String uid, String classid, final String s, final String flag, final ImageView view) {
		new MyClassManager(this).updateClassInfo(uid, classid, s, flag, new MyClassManager.MyClassUpdateInfoCallBack() {

			@Override
			public void onUpdateClassInfoSuccessed() {
				// s already holds the new value sent to the server; toggleFlag(s) flips it back and
				// setChooseInfo flips it again, so the stored flag equals s. For example, current
				// "0" sends "1", which goes back to "0" here and is stored and drawn as "1".
				setChooseInfo(Integer.parseInt(flag), toggleFlag(s), view);
				ToastUtil.showToast(ClassDetailsActivity.this, R.string.toast_set_success);
			}

			@Override
			public void onUpdateClassInfoFailed(String errMsg) {
				showErrmsg(errMsg, ResourceUtils.getString(R.string.toast_update_fail));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result, such as after the back key, changes nothing and sends no notification.
		if (data != null) {
			String input = data.getStringExtra("input");
			// The branch depends on the result code the child screen returns (the odd RESULT_
			// values), not on the request code; observers are notified whenever data is non-null.
			if (resultCode == RESULT_UPDATE_CLASSNAME) {
				classname.setText(input);
				mClass.setClassName(input);
			} else if (resultCode == RESULT_UPDATE_CLASSCODE) {
				classcode.setText(input);
				mClass.setCode(input);
			} else if (resultCode == RESULT_UPDATE_CLASSYEAR) {
				year.setText(input);
				mClass.setYear(input);
			} else if (resultCode == RESULT_UPDATE_COURSE) {
				classcourse.setText(input);
				// The course screen returns display text in "input" and the comma-separated course
				// IDs in "course"; both are needed so onResume can rebuild the same text.
				String s = data.getStringExtra("course");
				mClass.setCoursesID(s);
			}
			// Tells group observers that the class data changed, for any of the branches above.
			GroupEvent.getInstance().notifyAllObservers();
		}
	}

	/**
	 * The label and mClass already show newYear when this runs. Only the year callbacks act:
	 * success hides progress, shows a toast and notifies observers; failure hides progress,
	 * restores oldYear and shows the server's message.
	 */
	private void updateYear() {
		// Offline, the year is restored, a toast is shown and no request is sent.
		if (!NetWorkUtil.isNetWorkConnected(this)) {
			year.setText(oldYear);
			mClass.setYear(oldYear);
			ToastUtil.showToast(this, getResources().getString(R.string.package_download_none_network_message));
		} else {
			showProgressDialog(ResourceUtils.getString(R.string.updating));
			myClassManager.updateYear("" + mAccount.getUserID(), classID, newYear,
					new MyClassManager.MyClassUpdateDateYearCallBack() {

						@Override
						public void onUpdateClassDateSuccessed() {
						}

						@Override
						public void onUpdateClassDateFailed(String errMsg) {
						}

						@Override
						public void onUpdateClassYearSuccessed() {
							hideProgressDialog();
							ToastUtil.showToast(ClassDetailsActivity.this, R.string.hint_classyear_modify_success);
							GroupEvent.getInstance().notifyAllObservers();
						}

						@Override
						public void onUpdateClassYearFailed(String errMsg) {
							hideProgressDialog();
							year.setText(oldYear);
							mClass.setYear(oldYear);
							ToastUtil.showToast(ClassDetailsActivity.this, errMsg);
						}
					});
		}
	}
}
