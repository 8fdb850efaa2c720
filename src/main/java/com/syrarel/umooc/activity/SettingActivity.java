/*
 * Builds the app settings screen: a back button that closes it, a Wi-Fi download toggle saved
 * through the base activity's boolean preference helpers, and rows that log an analytics event and
 * open the matching screen. The clickable rows use this activity as their listener, so their
 * clicks reach onClick. onClick passes each click to the base class before it dispatches by view
 * id. Logout is confirmed through a dialog from CommonUtils, and the confirm button starts the
 * core service's logout intent.
 */
package com.syrarel.umooc.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syrarel.core.service.CoreService;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.message.utils.CommonUtils;
import com.syrarel.umooc.util.UmengRecordUtil;

public class SettingActivity extends BaseActivity
{
	private Button quit;
	private LinearLayout pwd_change, clean_course, message_remind, about_us,
			set_tea_linear;
	private int tempInt = -1;
	private ToggleButton toggle_download_wifi;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingapp);

		ImageButton back = (ImageButton) findViewById(R.id.ib_leftview);
		back.setImageResource(R.drawable.title_back_selector);
		back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		TextView centerTextView = (TextView) findViewById(R.id.tv_midtext);
		centerTextView.setText(R.string.setting);

		pwd_change = (LinearLayout) findViewById(R.id.pwd_change);
		clean_course = (LinearLayout) findViewById(R.id.clean_course);
		set_tea_linear = (LinearLayout) findViewById(R.id.set_tea_linear);

		boolean wifi = getBooleanSharedPre("BankAppSharedPreferenceKeySettingWifi");
		toggle_download_wifi = (ToggleButton) findViewById(R.id.toggle_download_wifi);
		// The saved value is applied before the listener is attached, so restoring it neither logs
		// OPEN_WIFI nor writes the preference back.
		toggle_download_wifi.setChecked(wifi);
		toggle_download_wifi
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked)
					{
						// Fires on every change in either direction, so OPEN_WIFI is logged for
						// switching off as well as on; the new state goes under the same key that
						// onCreate reads.
						UmengRecordUtil.getInstance().startRecord(
								"OPEN_WIFI");
						putBooleanSharedPre(
								"BankAppSharedPreferenceKeySettingWifi",
								isChecked);
					}

				});
		message_remind = (LinearLayout) findViewById(R.id.message_remind);
		about_us = (LinearLayout) findViewById(R.id.about_us);
		quit = (Button) findViewById(R.id.quit);

		pwd_change.setOnClickListener(this);
		clean_course.setOnClickListener(this);
		message_remind.setOnClickListener(this);
		about_us.setOnClickListener(this);
		quit.setOnClickListener(this);
	}

	public void checkUpdate(View v)
	{
		// Logs the event, then hands the update check to CoreService as a started service with the
		// showdlg extra set to true; the View argument is not used.
		UmengRecordUtil.getInstance().startRecord("CHECK_UPDATE");
		startService(CoreService.checkUpdateIntent().putExtra("showdlg", true));
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v)
	{
		// The base class sees every click first; this switch only adds handling for the rows of
		// this screen, and any other id falls through to default.
		super.onClick(v);

		switch (v.getId())
		{
		case R.id.quit:
			Dialog diyDialog = CommonUtils.getDialog(SettingActivity.this);
			// 标题
			TextView dialog_title = (TextView) diyDialog
					.findViewById(R.id.forward_name);
			
			dialog_title.setText(R.string.dialog_ask_logout);
			TextView btn_confirm = (TextView) diyDialog
					.findViewById(R.id.forward_confirm);
			btn_confirm.setText(R.string.comfirm);
			// Confirming is the only way to log out here: it closes the dialog held in
			// CommonUtils.dialog and then sends CoreService its logout intent.
			btn_confirm.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					CommonUtils.dialog.dismiss();
					startService(CoreService.logoutIntent());
				}
			});
			break;
		case R.id.pwd_change:
			UmengRecordUtil.getInstance().startRecord(
					"CHANGE_PASSWORD");
			Intent intent2 = new Intent();
			// The application context only supplies the package for the target component; the
			// launch itself goes through this activity's startActivity, and the other rows follow
			// the same pattern.
			intent2.setClass(getApplicationContext(), ChangePwdActivity.class);
			startActivity(intent2);
			break;
		case R.id.clean_course:
			UmengRecordUtil.getInstance().startRecord(
					"CLEAN_COURSE");
			Intent intent3 = new Intent();
			intent3.setClass(getApplicationContext(),
					DownloadsClearActivity.class);
			startActivity(intent3);
			break;

		case R.id.message_remind:
			UmengRecordUtil.getInstance().startRecord(
					"MESSAGE_REMIND");
			Intent intent6 = new Intent();
			intent6.setClass(getApplicationContext(),
					SettingNotifyActivity.class);
			startActivity(intent6);
			break;
		case R.id.about_us:
			UmengRecordUtil.getInstance().startRecord(
					"ABOUT_US");
			Intent intent7 = new Intent();
			intent7.setClass(getApplicationContext(), AboutActivity.class);
			startActivity(intent7);
			break;
		default:
			break;
		}
	}

}
