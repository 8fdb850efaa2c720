/*
 * Decides where the app goes after launch: to the login screen when no token is stored, otherwise
 * to the main screen after a timed re-login attempt. onCreate closes the activity when it is not
 * the task root, keeps the device's ANDROID_ID as the login device token, and runs an app update
 * when the stored database version is older. Each time the window gains focus it posts message 0
 * to mCheckAccountHandler, which starts a 5-second Timer and the login request. The timer's
 * message 1 and the login callbacks then choose the next activity through goNext.
 */
package com.syrarel.umooc.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.syrarel.dongcai.R;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.manager.AccountManager;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.util.StringUtil;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity
{

	public static final int STARTCODE = 1;
	private String devicetoken;
	private Timer mTimer;
	private boolean mLogin;

	/**
	 * Created on the main thread, so messages from the Timer thread and from the login callbacks
	 * are all handled on the UI thread: 0 starts the check, 1 is the timeout and 2 marks a
	 * successful login.
	 */
	private Handler mCheckAccountHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			AccountManager accountManager = ManagerFactory.managerFactory()
					.accountManager();
			if (msg.what == 0)
			{
				final String loginName = accountManager.getLoginName();
				final String loginPassword = accountManager.getPassWord();
				String token = accountManager.getAccount().getToken();
				if (!StringUtil.valid(token))
				{
					goNext(LoginActivity.class);
				} else
				{
					if (mTimer != null)
					{
						// A check is already running; its timer and login request still stand.
						return;
					}
					mTimer = new Timer();
					mTimer.schedule(new TimerTask()
					{

						@Override
						public void run()
						{
							mCheckAccountHandler.sendEmptyMessage(1);
						}
					}, 5000);
					// mLogin becomes true before the request is sent, so message 1 opens
					// MainActivity five seconds later even if the login has not answered; only
					// onLoginFail sends the user to LoginActivity earlier.
					mLogin = true;
					if (isNetworkAvailable())
					{
						accountManager.performLogin(loginName, loginPassword,
								devicetoken, "0",
								new AccountManager.AccountManagerCallback()
								{
									@Override
									public void onLoginSucceed()
									{
										mCheckAccountHandler.sendEmptyMessage(2);
									}

									@Override
									public void onLoginFail(String reason)
									{
										// Cancelling first keeps the pending timeout from also
										// calling goNext after the screen has moved to login.
										cancelTimer();
										if (reason == null)
										{
											goNext(LoginActivity.class);
										} else
										{
											goNext(LoginActivity.class);
										}
									}

									@Override
									public void onTagsSuccessed(Set<String> mTags)
									{

									}

									@Override
									public void onTagsFail(String error)
									{

									}
								});
					} else
					{
						mLogin = true;
					}
				}
			} else if (msg.what == 1)
			{
				cancelTimer();
				if (mLogin)
				{
					goNext(MainActivity.class);
				} else
				{
					accountManager.cancel();
					goNext(LoginActivity.class);
				}
			} else if (msg.what == 2)
			{
				mLogin = true;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// 设置为无标题窗口样式
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置为全屏样式
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		// A launch into an existing task finishes at once and leaves the activity already on top.
		if (!isTaskRoot())
		{
			finish();
		} else
		{
			setContentView(R.layout.splashactivity);
			devicetoken = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);

			try
			{
				SharedPreferences settings = LEIApplication.getInstance()
						.getSharedPreferences(
								"db_shared_preference",
								Activity.MODE_PRIVATE);
				int thisDbVersion = LEIApplication.DBVERSION;
				int oldDbversion = settings.getInt("DBVersion", 0);
				// A stored 0 means no version has been saved yet; for example, stored 3 with
				// DBVERSION 4 runs updateApp when the user id is valid and saves 4, so the next
				// launch skips this block.
				if (oldDbversion == 0 || thisDbVersion > oldDbversion)
				{
				String userId = "" + ManagerFactory.managerFactory().accountManager().getUserId();
	
				if (StringUtil.valid(userId))
				{
					ManagerFactory.managerFactory().updateApp();
				}
				
				SharedPreferences.Editor e = settings.edit();
				e.putInt("DBVersion", thisDbVersion);
				e.commit();
				}
			} catch (Exception e)
			{
				// Any failure in the version check is only logged, and startup continues.
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
		{
			// Removing a queued 0 first means repeated focus gains post a single check, and the
			// mTimer guard stops a second check while one is pending.
			mCheckAccountHandler.removeMessages(0);
			mCheckAccountHandler.sendEmptyMessage(0);
		}
	}

	public boolean isNetworkAvailable()
	{
		return super.isNetworkAvailable();
	}

	private void cancelTimer()
	{
		// Setting mTimer back to null lets a later message 0 start a fresh check.
		if (mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
	}

	private void goNext(Class<?> clazz)
	{
		Intent i = new Intent(SplashActivity.this, clazz);
		// Finishing the splash screen keeps Back from returning to it.
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
		finish();
	}
}
