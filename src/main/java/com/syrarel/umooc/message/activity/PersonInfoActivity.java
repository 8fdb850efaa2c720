/*
 * Shows a user's profile in one of two modes chosen by the launching Intent's extras. With a "who"
 * extra, the "user" extra is the signed-in Account: its fields are shown and each row opens an
 * editing screen for a result. Without it, the extra is a ContactUser: the edit rows stay inert,
 * some views are hidden and the full UserInfo is fetched by id through UserManager. setUserInfo
 * copies userInfo into the views; onActivityResult and onNewIntent call it again after an edit,
 * reloading the user from the account manager.
 */
package com.syrarel.umooc.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.syrarel.dongcai.R;
import com.syrarel.table.UserInfo;
import com.syrarel.umooc.activity.BaseActivity;
import com.syrarel.umooc.activity.CropImageActivity;
import com.syrarel.umooc.contact.model.ContactUser;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.message.utils.CommonUtils;
import com.syrarel.umooc.message.utils.UserUtils;
import com.syrarel.umooc.model.Account;
import com.syrarel.umooc.user.manager.UserManager;
import com.syrarel.umooc.util.HeadImageUtil;
import com.syrarel.umooc.util.ImageUtil;
import com.syrarel.umooc.util.MetrisUtil;
import com.syrarel.umooc.util.StringUtil;
import com.syrarel.umooc.util.ToastUtil;
import com.syrarel.umooc.util.UmengRecordUtil;
import com.syrarel.umooc.widget.TitleView;

import java.io.Serializable;
import java.util.List;

public class PersonInfoActivity extends BaseActivity {

	private TitleView title_view;
	private ImageView ib_courses;
	private TextView tv_list;
	private RelativeLayout rl_opencourse;
	/**
	 * Tracks whether the course list is expanded; each click on rl_opencourse flips it.
	 */
	private boolean unfold = false;
	private TextView userName, realName, stunum, sex, email, phone;
	private ImageView rep1, rep2, rep3, rep4;
	private ImageView icon;

	private View view_line;

	/**
	 * Request code shared by the name, number, email, sex and phone editors, so onActivityResult
	 * handles all of their results together.
	 */
	private int PERSON_INFO_REAUEST = 88;

	private LinearLayout vip_linear, head_linear;

	private LinearLayout linear_name, linear_num, linear_email, linear_phone,
			linear_sex;

	private UserInfo userInfo;

	private int mSex;

	/**
	 * Cleared for teacher and certified roles, which hides the student number row and makes
	 * setUserInfo skip that field.
	 */
	private boolean isStudent = true;

	private ContactUser mContact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_per_info);
		initView();
		initData();
	}

	private void initView() {
		title_view = (TitleView) findViewById(R.id.title_view);
		title_view.setTitle(R.string.personal_info);
		title_view.setBackgroundResource(com.mivatro.uilib.R.color.white_bg);
		title_view.setLeftButtonImage(R.drawable.title_back_selector);
		title_view.setOnTitleClickListener(new TitleView.OnTitleClickListener() {

			@Override
			public void onRightButtonClick(View v) {

			}

			@Override
			public void onMiddleButtonClick(View v) {

			}

			@Override
			public void onLeftButtonClick(View v) {
				finish();
			}
		});
		linear_name = (LinearLayout) findViewById(R.id.linear_name);
		linear_num = (LinearLayout) findViewById(R.id.linear_num);
		linear_email = (LinearLayout) findViewById(R.id.linear_email);
		linear_phone = (LinearLayout) findViewById(R.id.linear_phone);
		linear_sex = (LinearLayout) findViewById(R.id.linear_sex);
		vip_linear = (LinearLayout) findViewById(R.id.vip_linear);
		head_linear = (LinearLayout) findViewById(R.id.head_linear);
		// mAccount here is the one BaseActivity holds; initData may replace it later, but this
		// check has already run.
		if (!mAccount.isCertified()) {
			vip_linear.setVisibility(View.VISIBLE);
		}

		rl_outside = (LinearLayout) findViewById(R.id.rl_outside);
		// Returning false hides the keyboard without consuming the touch, so child views still get
		// the event.
		rl_outside.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				CommonUtils.hideSoftKeyboard(PersonInfoActivity.this);
				return false;
			}
		});

		rep1 = (ImageView) findViewById(R.id.rep1);
		rep2 = (ImageView) findViewById(R.id.rep2);
		rep3 = (ImageView) findViewById(R.id.rep3);
		rep4 = (ImageView) findViewById(R.id.rep4);
		icon = (ImageView) findViewById(R.id.iv_inimage);
		userName = (TextView) findViewById(R.id.tv_name);
		realName = (TextView) findViewById(R.id.tv_realname1);
		stunum = (TextView) findViewById(R.id.tv_stunum1);
		sex = (TextView) findViewById(R.id.sex1);
		email = (TextView) findViewById(R.id.tv_email1);
		phone = (TextView) findViewById(R.id.tv_phonenum1);
		ib_courses = (ImageView) findViewById(R.id.ib_courses);

		view_line = findViewById(R.id.view_line);

		tv_list = (TextView) findViewById(R.id.tv_courselist);
		rl_opencourse = (RelativeLayout) findViewById(R.id.rl_opencourse);
		rl_opencourse.setOnClickListener(this);
	}

	private void initData() {
		Serializable serializable = getIntent().getSerializableExtra("user");
		String who = getIntent().getStringExtra("who");
		// Without a "user" extra there is nothing to show, so only a toast appears and the views
		// stay empty.
		if (serializable != null) {
			if (who != null) {
				UmengRecordUtil.getInstance().startRecord("PERSON_INFO");
				// In this mode the extra must be an Account; the ContactUser branch below reads
				// the same extra as a different type.
				mAccount = (Account) serializable;

				if (mAccount.getUser().getRole() == UserInfo.ROLE_TEA
						|| mAccount.getUser().getRole() == UserInfo.ROLE_CTF) {
					isStudent = false;
					linear_num.setVisibility(View.GONE);
					findViewById(R.id.stu_num_line).setVisibility(View.GONE);
				}

				userInfo = mAccount.getUser();

				// Click listeners are registered only in this mode, so a contact's profile rows do
				// not open any editor.
				linear_sex.setOnClickListener(this);
				linear_name.setOnClickListener(this);
				linear_num.setOnClickListener(this);
				linear_phone.setOnClickListener(this);
				linear_email.setOnClickListener(this);
				head_linear.setOnClickListener(this);

				setUserInfo();
			} else {
				findViewById(R.id.img1).setVisibility(View.GONE);
				findViewById(R.id.img2).setVisibility(View.GONE);
				findViewById(R.id.img3).setVisibility(View.GONE);
				findViewById(R.id.img4).setVisibility(View.GONE);
				findViewById(R.id.img5).setVisibility(View.GONE);

				rep1.setVisibility(View.GONE);
				rep2.setVisibility(View.GONE);
				rep3.setVisibility(View.GONE);
				rep4.setVisibility(View.GONE);
				mContact = (ContactUser) getIntent().getSerializableExtra(
						"user");
				int userID = mContact.getUserID();
				final UserManager userManager = new UserManager(
						PersonInfoActivity.this);
				// Only the single-user success callback does anything; on failure the profile
				// views stay blank.
				userManager.requestUser(userID, new UserManager.Callback() {

					@Override
					public void onRequestUsersSuccessed(List<UserInfo> users) {

					}

					@Override
					public void onRequestUsersFailed() {

					}

					@Override
					public void onRequestUserSuccessed(UserInfo obj) {
						userInfo = obj;
						// The fetched record takes its name and user name from the contact that
						// was passed in, overriding what the request returned.
						userInfo.setName(mContact.getName());
						userInfo.setUserName(mContact.getUserName());
						setUserInfo();
					}

					@Override
					public void onRequestUserFailed() {
					}

					@Override
					public void onDbException(DbException dbException) {
					}
				});

			}

		} else {
			ToastUtil.showToast(this, R.string.toast_not_get_user_info);
		}
	}

	private void setUserInfo() {
		userName.setText(userInfo.getUserName());
		realName.setText(userInfo.getName());
		// For non-students the student number view is left untouched, because its row was hidden
		// in initData.
		if (isStudent) {
			stunum.setText(userInfo.getStudentID() == null ? "" : userInfo
					.getStudentID());
		}
		email.setText(userInfo.getEmail());
		phone.setText(userInfo.getTelphone());
		int role = userInfo.getRole();
		int sex = userInfo.getSex();
		mSex = sex;

		// The avatar is requested as a thumbnail sized for a 64dp square, converted to pixels for
		// this screen. The size string ImageUtil builds is appended to the avatar URL.
		int deWidth = MetrisUtil.dip2Pixel(PersonInfoActivity.this, 64.0F);
		int deHeight = MetrisUtil.dip2Pixel(PersonInfoActivity.this, 64.0F);
		String size = ImageUtil.getThumb(deWidth, deHeight);
		UserUtils.setUserAvatar(PersonInfoActivity.this, role, sex, icon,
				userInfo.getAvatar() + size);
		this.sex.setText(UserUtils.getSex(sex));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.head_linear:
			Intent intent = new Intent(PersonInfoActivity.this,
					CropImageActivity.class);
			// Request code 200 matches the branch in onActivityResult that reads a "url" extra for
			// the new head image.
			startActivityForResult(intent, 200);

			break;
		case R.id.linear_name:
			// The number passed to setInfo picks what PersonInfoSetActivity edits: 1 for name, 5
			// for sex, 2 for number, 3 for email.
			setInfo(1);
			break;
		case R.id.linear_sex:
			setInfo(5);
			break;
		case R.id.linear_num:
			setInfo(2);
			break;
		case R.id.linear_phone:
			setTelInfo();
			break;
		case R.id.linear_email:
			setInfo(3);
			break;

		case R.id.rl_opencourse:
			// Collapsing shows the divider line and the right arrow and hides the list; expanding
			// does the reverse.
			if (unfold) {
				view_line.setVisibility(View.VISIBLE);
				tv_list.setVisibility(View.GONE);
				ib_courses.setImageResource(R.drawable.course_learn_glossary_arrow_right);
			} else {
				view_line.setVisibility(View.GONE);
				ib_courses.setImageResource(R.drawable.course_learn_glossary_arrow_down);
				tv_list.setVisibility(View.VISIBLE);
			}
			unfold = !unfold;
			break;

		}
	}

	private void setTelInfo() {
		Intent intent = new Intent();
		// With a valid phone on record PersonTelActivity opens; with none, PersonTelChangeActivity
		// opens directly. Both report back under the same request code.
		if (StringUtil.valid(userInfo.getTelphone())) {
			intent.setClass(PersonInfoActivity.this, PersonTelActivity.class);

		} else {
			intent.setClass(PersonInfoActivity.this,
					PersonTelChangeActivity.class);
		}
		startActivityForResult(intent, PERSON_INFO_REAUEST);
	}

	public void setInfo(int type) {
		Intent intent = new Intent(PersonInfoActivity.this,
				PersonInfoSetActivity.class);
		intent.putExtra(PersonInfoSetActivity.TYPE, type);
		startActivityForResult(intent, PERSON_INFO_REAUEST);
	}

	private LinearLayout rl_outside;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// A new Intent flagged "changed" reloads the user from the account manager rather than
		// from the Intent.
		boolean change = getIntent().getExtras().getBoolean("changed");
		if (change) {
			userInfo = ManagerFactory.managerFactory().accountManager()
					.getAccount().getUser();
			setUserInfo();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK are ignored, so a cancelled edit leaves the shown data as
		// it was.
		if (resultCode == RESULT_OK) {
			if (requestCode == PERSON_INFO_REAUEST) {
				// After an edit the profile is refreshed from the account manager's stored
				// account, not from the result Intent.
				boolean change = data.getExtras().getBoolean("changed");
				if (change) {
					userInfo = ManagerFactory.managerFactory()
							.accountManager().getAccount().getUser();
					setUserInfo();
				}
			}
			if (requestCode == 200) {
				Bundle bundle = data.getExtras();
				final String url = bundle.getString("url");
				// Only a non-null url triggers the head image update, which is given the icon view
				// to refresh.
				if (url != null) {
					new HeadImageUtil().updateHeadImage(url,
							PersonInfoActivity.this, icon);
				}

			}
		}
	}
}
