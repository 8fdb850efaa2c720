/*
 * Logs a user in with a login name and password. login() runs from the confirm button or the
 * keyboard's Done action: it rejects empty fields, resets the AccountManager, and calls
 * performLogin with the device's ANDROID_ID as device token and language "0". On success
 * mLoginHandler loads the account, starts MainActivity and finishes this screen; on failure an
 * error dialog appears and focus returns to the fields. The forgot-password web page, opened for a
 * result, can hand back a name and password that are filled in and submitted automatically.
 */
package com.syrarel.umooc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrarel.cordova.WebActivity;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.manager.AccountManager;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.model.Account;
import com.syrarel.umooc.util.DialogUtil;
import com.syrarel.umooc.util.StringUtil;
import com.syrarel.umooc.util.UmengRecordUtil;
import com.syrarel.umooc.util.ViewUtil;
import com.syrarel.umooc.util.WebURLConstans;
import com.syrarel.umooc.widget.MyDialog;

import java.util.Set;

public class LoginActivity extends BaseActivity {

	private EditText mLoginNameEditText;
	private EditText mLoginPasswordEditText;
	private ImageView mLoginConfirmButton;
	private ImageView mRegisterButton;
	/**
	 * Read once in onCreate and sent with every login attempt.
	 */
	private String devicetoken;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		ManagerFactory.managerFactory().setTaskActivity(getClass());
		
		setContentView(R.layout.loginactivity);
		devicetoken = Settings.System.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
		
		mLoginNameEditText = (EditText) findViewById(R.id.loginname);
		mLoginPasswordEditText = (EditText) findViewById(R.id.password);
		mLoginPasswordEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the Done action starts a login. Returning false still lets the
						// editor run its default handling for the key.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							login();
						}
						return false;
					}
				});
		
		ViewUtil.setViewFocus(mLoginNameEditText, true);
		AccountManager  accountManager = ManagerFactory.managerFactory().accountManager();
		// Prefills the login name the AccountManager has stored, if there is one.
		if(accountManager.getLoginName()!=null){
			mLoginNameEditText.setText(accountManager.getLoginName());
		}
		mRegisterButton=(ImageView)findViewById(R.id.register_button);
		mRegisterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent   intent1 = new Intent(LoginActivity.this,RegisterActivity.class);
				
				// Registration opens as a web page through WebActivity.intentWeb, and that intent
				// is the one started.
				intent1=WebActivity.intentWeb(LoginActivity.this, "http://www.portal.example/web/role.jsp", false);
				startActivity(intent1);
				UmengRecordUtil.getInstance().startRecord("REGISTER");
			}
		});
		mLoginConfirmButton = (ImageView) findViewById(R.id.login);
		mLoginConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				login();
			}
		});
		
	}

	private void login() {
		
	    ViewUtil.setViewFocus(mLoginNameEditText,false);
	    ViewUtil.setViewFocus(mLoginPasswordEditText,false);
		// The progress dialog is shown before validation, so the empty-field branch has to hide it
		// again.
		showProgressDialog(getResources().getString(R.string.logining));
		final String loginName = mLoginNameEditText.getText().toString();
		final String loginPassword = mLoginPasswordEditText.getText()
				.toString();
		final String language = 0+"";
		
		// Only exactly empty strings are rejected; a name or password of spaces is still sent.
		if (loginName.equals("") || loginPassword.equals("")) {
			hideProgressDialog();
			DialogUtil.showSingleDialog(this, getResources().getString(R.string.hint_input_username_pwd));
			setFocus();
		} else {
			ViewUtil.hideKeyBoard(this);
			AccountManager accountManager = ManagerFactory.managerFactory()
					.accountManager();
			// The manager is reset before each attempt. mAccount gets a fresh Account only when it
			// is null, and a failed login sets it back to null.
			accountManager.performReset();
			if (mAccount == null) {
				mAccount = new Account();
			}
			accountManager.performLogin(loginName, loginPassword,devicetoken,language,new AccountManager.AccountManagerCallback() {
				@Override
				public void onLoginSucceed() {
					hideProgressDialog();
					UmengRecordUtil.getInstance().startRecord("LOGIN_SUCCESS");
					// The screen switch goes through mLoginHandler, which was created on the
					// thread that constructed this activity and runs its work on that thread's
					// looper.
					mLoginHandler.sendEmptyMessage(0);
				}

				@Override
				public void onLoginFail(String aErrorMesage) {
					setFocus();
					UmengRecordUtil
					.getInstance()
					.loginfail(
							loginName,
							aErrorMesage == null ? "断网了"
									: aErrorMesage);
					mAccount = null;
					hideProgressDialog();
					String errorMessage = "";
					// A null or empty message becomes the generic network-error string, so ""
					// shows R.string.networkerror and "bad password" is shown as given.
					if (aErrorMesage == null || "".equals(aErrorMesage)) {
						errorMessage = getResources().getString(
								R.string.networkerror);
					} else {
						errorMessage = aErrorMesage;
					}
					// Skips the dialog when the activity is already finishing, so no dialog is
					// attached to a window that is going away.
					if (!LoginActivity.this.isFinishing()) {
						DialogUtil.showSingleDialog(LoginActivity.this,
								errorMessage);
					}
				}

				@Override
				public void onTagsSuccessed(Set<String> sets) {
				}

				@Override
				public void onTagsFail(String error) {
				}
			});
		}
	}

	private Handler mLoginHandler = new Handler() {
		// Overriding dispatchMessage means every message, whatever its what value, runs this
		// navigation directly.
		@Override
		public void dispatchMessage(Message msg) {

			mAccount = ManagerFactory.managerFactory().accountManager()
					.getAccount();
			Intent intent;
			intent = new Intent(LoginActivity.this, MainActivity.class);
			LoginActivity.this.startActivity(intent);
			// Finishing here removes the login screen from the back stack once MainActivity
			// starts.
			finish();
		}
	};

	/**
	 * Re-enables both fields and puts the cursor in the password field, ready for a retry.
	 */
	private void setFocus() {
		 ViewUtil.setViewFocus(mLoginPasswordEditText,true);
		 ViewUtil.setViewFocus(mLoginNameEditText,true);
		 mLoginPasswordEditText.requestFocus();
	}

	@Override
	public boolean isNetworkAvailable() {
		return super.isNetworkAvailable();
	}

	private boolean mInitilized;

	@Override
	protected void onResume() {
		super.onResume();
		// After a failed login mAccount is null, so the name is refilled only when an account
		// object with a valid login name exists.
		if (mAccount != null) {
			String username = mAccount.getLoginName();
			if (StringUtil.valid(username)) {
				mLoginNameEditText.setText(username);
				ViewUtil.setViewFocus(mLoginPasswordEditText,true);
			}
		}
	}

	/**
	 * Back closes the progress dialog if shown, otherwise exits the app.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		MyDialog pd = getProgressDialog();
		// Every Back press is consumed here, since handled stays true in both Back branches.
		if (pd != null && keyCode == KeyEvent.KEYCODE_BACK) {
			hideProgressDialog();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back without a dialog ends the whole process rather than just this activity.
			System.gc();
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			// Keys other than Back get the default handling.
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (mInitilized) {
			if (hasFocus) {
				mInitilized = false;
			}
		}
	}
	public void forgetPassword(View  aView){
		UmengRecordUtil.getInstance().startRecord("FORGET_PASSWORD");
		Intent  intenet = new Intent(this,WebActivity.class);
		intenet.putExtra("splashscreen", R.drawable.splash);
		intenet.putExtra("weburl", WebURLConstans.FORGETPWD);
		// Request code 10 is matched in onActivityResult, which also requires result code 10.
		startActivityForResult(intenet, 10);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is used only when both codes are 10 and both extras are present. The fields
		// are then filled and login() runs as if the user had pressed confirm.
		if(requestCode==10&&resultCode==10){
			String account = null;
			String password = null;
			if(data.hasExtra("loginname")){
				account = data.getStringExtra("loginname");
			}
			if(data.hasExtra("password")){
				password = data.getStringExtra("password");
			}
			if(account!=null&&password!=null){
				mLoginNameEditText.setText(account);
				mLoginPasswordEditText.setText(password);
				login();
			}
		}
	}
}
