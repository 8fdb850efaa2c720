/*
 * Binds a new phone number to the signed-in user in three network steps run through
 * AccountTelManager. First, checkTel asks whether the number is free. If it is, getCode requests a
 * verification code and starts a 60-second countdown on the code button. Last, checkCode, run from
 * the changeTel button, submits the number and code. On success the cached user's phone is
 * updated, and one second later the handler opens PersonInfoActivity with changed=true. The shared
 * timeHandler drives both the countdown (what 0) and that delayed step (what 1); the manager is
 * created on first use and cancelled in onDestroy.
 */
package com.syrarel.umooc.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syrarel.core.utils.PatternUtils;
import com.syrarel.dongcai.R;
import com.syrarel.table.UserInfo;
import com.syrarel.umooc.activity.BaseActivity;
import com.syrarel.umooc.message.manager.AccountTelManager;
import com.ralberio.okhttp.utils.NetWorkUtil;
import com.syrarel.umooc.util.StringUtil;
import com.syrarel.umooc.util.ToastUtil;
import com.syrarel.umooc.widget.TitleView;

public class PersonTelChangeActivity extends BaseActivity {

	private TitleView title_view;
	private TextView check_num_btn, check_num;
	private Button changeTel;
	private EditText phone_num;
	private TextView remind_tv;
	private AccountTelManager telManager;
	/**
	 * True when the user already has a phone. It switches the title, hint and reminder to the
	 * change wording instead of the bind wording.
	 */
	private boolean haveTel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_tel_change);
		initView();
	}

	private void initView() {
		haveTel = StringUtil.valid(mAccount.getUser().getTelphone());

		title_view = (TitleView) findViewById(R.id.title_view);
		check_num_btn = (TextView) findViewById(R.id.check_num_btn);
		check_num = (TextView) findViewById(R.id.check_num);
		changeTel = (Button) findViewById(R.id.changeTel);
		phone_num = (EditText) findViewById(R.id.phone_num);
		remind_tv = (TextView) findViewById(R.id.remind_tv);

		changeTel.setOnClickListener(this);
		check_num_btn.setOnClickListener(this);

		title_view.setTitle(haveTel ? R.string.text_change_related_cell_phone
				: R.string.text_related_cell_phone);

		phone_num
				.setHint(haveTel ? R.string.hint_input_new_telphone
						: R.string.hint_input_telphone);

		remind_tv
				.setText(haveTel ? R.string.person_info_have_tel
						: R.string.person_info_not_have_tel);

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
	}

	@Override
	public void onClick(View v) {
		// The no-network toast does not return, so the click is still handled below.
		if (!NetWorkUtil.isNetWorkConnected(this)) {
			ToastUtil.showToast(
					this,
					getResources().getString(R.string.networkerror)); // 无网络
		}

		switch (v.getId()) {
		case R.id.check_num_btn:
			checkTel();
			break;

		case R.id.changeTel:
			checkCode();
			break;
		default:
			break;
		}
	}

	private void checkTel() {
		String phone = phone_num.getText().toString().trim();
		// checkTel, getCode and checkCode each repeat the same checks: the number is not blank,
		// passes validTel and differs from the current number.
		if (StringUtil.valid(phone)) {
			if (!PatternUtils.validTel(phone)) {
				ToastUtil.showToast(PersonTelChangeActivity.this,
						R.string.toast_telphone_format_error);
			} else if (phone.equals(mAccount.getUser().getTelphone())){
				ToastUtil.showToast(this, R.string.toast_same_telphone);
			}
			else {
				if (telManager == null)
					telManager = new AccountTelManager(this);

				showProgressDialog();
				// Only a free number leads on to getCode. Any failure is shown as the number being
				// taken, whatever the error text says.
				telManager.checkTel(phone, new AccountTelManager.AccountCheckTelCallback() {

					@Override
					public void onCheckTelSuccessed() {
						hideProgressDialog();
						getCode(); //获取验证码
					}
					
					@Override
					public void onCheckTelFailed(String error) {
						ToastUtil.showToast(PersonTelChangeActivity.this,
								R.string.toast_phone_number_has_been_occupied);
						hideProgressDialog();
					}
				});
			}
		} else {
			ToastUtil.showToast(this, R.string.toast_telhpone_empty1);
		}
	}

	public void checkCode() {
		final String phone = phone_num.getText().toString().trim();
		final String code = check_num.getText().toString().trim();
		if (StringUtil.valid(phone) && StringUtil.valid(code)) {
			if (!PatternUtils.validTel(phone))
				// 电话格式错误
				ToastUtil.showToast(PersonTelChangeActivity.this,
						R.string.toast_telphone_format_error);
			else if (phone.equals(mAccount.getUser().getTelphone()))
				ToastUtil.showToast(this, R.string.toast_same_telphone);
			else {
				if (telManager == null)
					telManager = new AccountTelManager(this);

				showProgressDialog();
				telManager.checkCode(phone, code, mAccount.getUserID() + "",
						new AccountTelManager.AccountCheckTelCallback() {

							@Override
							public void onCheckTelSuccessed() {
								// Updates only the cached user object. The success dialog stays up
								// until message 1 arrives one second later.
								UserInfo userInfo = mAccount.getUser();
								userInfo.setTelphone(phone);
								hideProgressDialog();
								showProgressDialog(getString(R.string.hint_change_success));
								timeHandler.sendEmptyMessageDelayed(1, 1000);
							}

							@Override
							public void onCheckTelFailed(String error) {
								ToastUtil.showToast(
										PersonTelChangeActivity.this, error);
								hideProgressDialog();
							}
						});
			}
		} else {
			ToastUtil.showToast(PersonTelChangeActivity.this,
					R.string.toast_telhpone_empty);
		}
	}

	public void getCode() {
		if (telManager == null)
			telManager = new AccountTelManager(this);

		String phone = phone_num.getText().toString().trim();
		if (StringUtil.valid(phone)) {
			if (!PatternUtils.validTel(phone)) {
				ToastUtil.showToast(PersonTelChangeActivity.this,
						R.string.toast_telphone_format_error);
			} else if (phone.equals(mAccount.getUser().getTelphone())){
				ToastUtil.showToast(this, R.string.toast_same_telphone);
			}
			else {
				// The countdown starts before the server replies. A failure resets the button,
				// while success leaves the countdown running.
				check_num_btn.setClickable(false);
				isGettingCode(true);
				telManager.getCode(phone, new AccountTelManager.AccountCheckTelCallback() {

					@Override
					public void onCheckTelSuccessed() {
					}

					@Override
					public void onCheckTelFailed(String error) {
						isGettingCode(false);
						ToastUtil.showToast(PersonTelChangeActivity.this,
								R.string.toast_send_fail);
					}
				});
			}
		} else {
			ToastUtil.showToast(PersonTelChangeActivity.this,
					R.string.toast_telhpone_empty1);
		}
	}

	/**
	 * Seconds left on the code button, reset to 60 by isGettingCode(true) and lowered by each
	 * tick.
	 */
	private int time = 60;
	private Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each tick lowers time, shows it, and schedules the next tick while time is still 0
			// or more. From 60 the button reads 59s down to 0s. On the 61st tick time becomes -1,
			// and isGettingCode(false) replaces the -1s text and makes the button clickable again.
			case 0:
				time--;
				check_num_btn.setText(time + "s");
				if (time >= 0) {
					timeHandler.sendEmptyMessageDelayed(0, 1000);
				} else {
					isGettingCode(false);
				}
				break;
			// Sent one second after a successful code check. It opens PersonInfoActivity with
			// changed=true and does not finish this screen.
			case 1:
				hideProgressDialog();
				Intent intent = new Intent(PersonTelChangeActivity.this,
						PersonInfoActivity.class);
				intent.putExtra("changed", true);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 重新请求验证码
	 * 
	 * @param isGetting
	 *            ：是否在请求验证码
	 */
	public void isGettingCode(boolean isGetting) {
		// Turning on restarts the count at 60 and queues the first tick one second later. Turning
		// off removes only pending ticks (what 0) and leaves a queued message 1 in place.
		if (isGetting) {
			time = 60;
			check_num_btn.setClickable(false);
			check_num_btn.setBackgroundResource(R.drawable.shape_person_get_code_btn);
			check_num_btn.setTextColor(getResources().getColor(com.mivatro.uilib.R.color.text_secon));
			check_num_btn.setText("60s");
			timeHandler.sendEmptyMessageDelayed(0, 1000);
		} else {
			check_num_btn.setClickable(true);
			check_num_btn.setBackgroundResource(R.drawable.selector_button);
			check_num_btn.setTextColor(getResources().getColor(com.mivatro.uilib.R.color.white_bg));
			check_num_btn.setText(R.string.operation_get_verification_code);
			timeHandler.removeMessages(0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (telManager != null) {
			telManager.cancel();
		}
		telManager = null;
		// Clears every queued tick and the delayed step, so no message updates views or opens a
		// screen after destruction.
		timeHandler.removeCallbacksAndMessages(null);
	}
}
