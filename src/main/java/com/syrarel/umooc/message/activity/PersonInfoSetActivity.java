/*
 * Edits one field of the signed-in user's profile, picked by the integer intent extra under TYPE:
 * name, student number, email, phone or gender. onCreate reads the cached user. initView then
 * shows either the gender picker or the text box, which setInfo prefills. The confirm click runs
 * updatePersonInfo. It checks the input and closes the screen with no request when nothing
 * changed. Otherwise it sends the whole profile through the account manager, and on success it
 * returns changed=true as the activity result.
 */
package com.syrarel.umooc.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrarel.core.utils.PatternUtils;
import com.syrarel.dongcai.R;
import com.syrarel.table.UserInfo;
import com.syrarel.umooc.activity.BaseActivity;
import com.syrarel.umooc.manager.AccountManager;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.util.DialogUtil;
import com.syrarel.umooc.util.ToastUtil;
import com.syrarel.umooc.view.LoadDialog;

import java.util.HashMap;

public class PersonInfoSetActivity extends BaseActivity {

	/**
	 * Values of the TYPE extra. Any other value, including the -1 default read in onCreate, leaves
	 * the title and text box unset, and confirm then sends the profile unchanged.
	 */
	public static final int NAME = 1, STUDENTNO = 2, EMAIL = 3, TELPHONE = 4,
			GENDER = 5;

	public static String TYPE = "type";

	private int type;

	private ImageButton back;

	private TextView title, confirm;

	private EditText editText;

	private UserInfo userInfo;

	private LinearLayout cho_sex_linear;

	private ImageView male, female;

	private LoadDialog dialog;

	/**
	 * Gender picked on screen, 1 for male and 0 for female. On confirm it is compared with the
	 * cached user's sex.
	 */
	private int mSex;

	/**
	 * Teachers (ROLE_TEA) get false. That makes the student number case skip its checks and keep
	 * the stored value, while the request is still sent.
	 */
	private boolean isStudent = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_per_info_set);

		type = getIntent().getIntExtra(TYPE, -1);

		userInfo = mAccount.getUser();
		if (userInfo.getRole() == UserInfo.ROLE_TEA) {
			isStudent = false;
		}
		initView();
	}

	private void initView() {

		back = (ImageButton) findViewById(R.id.ib_leftview);
		back.setOnClickListener(this);

		title = (TextView) findViewById(R.id.tv_midtext);

		findViewById(R.id.ib_rightview).setVisibility(View.GONE);

		confirm = (TextView) findViewById(R.id.tv_confirm);
		confirm.setBackgroundColor(getResources().getColor(com.mivatro.uilib.R.color.blank));
		confirm.setText(R.string.comfirm);
		confirm.setTextColor(getResources().getColor(com.mivatro.uilib.R.color.text_main));
		confirm.setVisibility(View.VISIBLE);
		confirm.setOnClickListener(this);

		findViewById(R.id.cho_male_rela).setOnClickListener(this);
		findViewById(R.id.cho_female_rela).setOnClickListener(this);

		editText = (EditText) findViewById(R.id.editText);

		cho_sex_linear = (LinearLayout) findViewById(R.id.cho_sex_linear);
		male = (ImageView) findViewById(R.id.cho_male_img);
		female = (ImageView) findViewById(R.id.cho_female_img);

		// Gender has no text input. Any stored sex other than 1, such as -1, preselects female, so
		// mSex starts at 0 and differs from the stored -1 on confirm.
		if (type == GENDER) {
			title.setText(getString(R.string.gender));
			editText.setVisibility(View.GONE);
			cho_sex_linear.setVisibility(View.VISIBLE);
			if (userInfo.getSex() == 1) {
				male.setBackgroundResource(R.drawable.choose);
				female.setBackgroundResource(0);
				mSex = 1;
			} else {
				female.setBackgroundResource(R.drawable.choose);
				male.setBackgroundResource(0);
				mSex = 0;
			}
			return;
		}

		setInfo();
	}

	private void setInfo() {
		switch (type) {
		case NAME:
			title.setText(getString(R.string.name));
			editText.setText(userInfo.getName());
			break;
		case STUDENTNO:
			title.setText(getString(R.string.student_number));
			editText.setText(userInfo.getStudentID());
			break;
		case EMAIL:
			title.setText(getString(R.string.email));
			editText.setText(userInfo.getEmail());
			break;
		case TELPHONE:
			title.setText(getString(R.string.telphone));
			editText.setText(userInfo.getTelphone());
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.cho_male_rela:
			male.setBackgroundResource(R.drawable.choose);
			female.setBackgroundResource(0);
			mSex = 1;
			break;
		case R.id.cho_female_rela:
			female.setBackgroundResource(R.drawable.choose);
			male.setBackgroundResource(0);
			mSex = 0;
			break;
		case R.id.ib_leftview:
			finish();
			break;
		case R.id.tv_confirm:
			updatePersonInfo();
			break;

		default:
			break;
		}
	}

	private void updatePersonInfo() {
		// Starts from every current profile value so the request carries the whole record. Each
		// case below overwrites only the field being edited.
		HashMap<String, String> arg = new HashMap<String, String>();
		arg.put("userID", "" + mAccount.getUserID());
		arg.put("userName", mAccount.getLoginName());
		arg.put("studentID", userInfo.getStudentID());
		arg.put("name", userInfo.getName());
		arg.put("email", userInfo.getEmail());
		arg.put("sex", "" + userInfo.getSex());
		arg.put("telephone", userInfo.getTelphone());

		Mobclick("UPDATE_USERINFO");
		String str = editText.getText().toString().trim();
		switch (type) {
		case NAME:
			// Input that still holds a space after trimming, such as "a b", is rejected just like
			// empty input.
			if (TextUtils.isEmpty(str) || str.contains(" ")) {
				// 姓名校验
				ToastUtil.showToast(this, R.string.toast_name_empty);
				return;
			} else {
				// Input equal to the stored value closes the screen without a network request.
				// Every case keeps this same rule.
				if (str.equals(mAccount.getUser().getName())) {
					finish();
					return;
				}
				arg.put("name", str);
			}
			break;
		case STUDENTNO:

			if (isStudent) {
				if (TextUtils.isEmpty(str) || str.contains(" ")) {
					// 学号校验
					ToastUtil.showToast(this, R.string.toast_student_number_empty);
					return;
				} else {
					if (str.equals(mAccount.getUser().getStudentID())) {
						finish();
						return;
					}
					arg.put("studentID", str);
				}
			}
			break;
		case EMAIL:
			if (TextUtils.isEmpty(str)) {
				ToastUtil.showToast(this, R.string.toast_email_empty);
				return;
			}
			else if (!PatternUtils.validEmail(str)) {
				ToastUtil.showToast(this, R.string.toast_email_format_error);
				return;
			} else {
				if (str.equals(mAccount.getUser().getEmail())) {
					finish();
					return;
				}
				arg.put("email", str);
			}
			break;
		case TELPHONE:
			// An empty phone is accepted and sent as an empty telephone. Anything else must pass
			// validTel.
			if ("".equals(str) || PatternUtils.validTel(str)) {
				if (str.equals(mAccount.getUser().getTelphone())) {
					finish();
					return;
				}
				arg.put("telephone", str);
			} else {
				ToastUtil.showToast(this, R.string.toast_telphone_format_error);
				return;
			}
			break;
		case GENDER:
			if (mSex == mAccount.getUser().getSex()) {
				finish();
				return;
			}
			arg.put("sex", "" + mSex);
			break;
		default:
			break;
		}

		// A stored sex of -1 is sent as 1. For example, editing the email of a user whose sex is
		// -1 posts sex=1 alongside the new email.
		if (arg.get("sex").equals("-1")) {
			arg.put("sex", "1");
		}

		arg.put("role",
				"" + mAccount.getUser().getRole());

		// The load dialog is kept in a field so onDestroy can dismiss it if the activity ends
		// while the request is pending.
		dialog = DialogUtil.getLoadDialog(this);
		dialog.startLoading(getString(R.string.saving));
		ManagerFactory.managerFactory().accountManager()
				.updateUserInfo(arg, new AccountManager.AccountUpdateCallback() {

					// The password callbacks do nothing on this screen.
					@Override
					public void onUpdatePwdSuccessed() {
					}

					@Override
					public void onUpdatePwdFailed(String error) {
					}

					@Override
					public void onUpdateInfoSuccessed() {
						dialog.setFinishWhenStop(true);
						dialog.stopLoading(getString(R.string.hint_save_success));
						// Hands RESULT_OK with a changed=true extra back to the activity that
						// launched this one.
						Bundle bundle = new Bundle();
						bundle.putBoolean("changed", true);
						Intent intent = new Intent();
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
					}

					@Override
					public void onUpdateInfoFailed(String error) {
						// On failure the dialog stops with finishWhenStop false, and the error
						// text from the callback is shown as a toast.
						dialog.setFinishWhenStop(false);
						dialog.stopLoading(getString(R.string.hint_save_fail));
						ToastUtil.showToast(PersonInfoSetActivity.this, error);
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
