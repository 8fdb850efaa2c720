/*
 * Shows and edits three message alert flags (notification, sound and vibrate) kept in a
 * DefaultHXSDKModel obtained in onCreate. onCreate sets the three toggles from the model. Clicks
 * on the surrounding rows, not on the toggles, go to onClick, which flips a toggle and writes the
 * new value to the model. The notification row acts as a master switch through
 * notificationSetting: while it is off, the sound and vibrate rows and their texts are hidden.
 */
package com.syrarel.umooc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.applib.model.DefaultHXSDKModel;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.view.GenericHeaderView;

public class SettingNotifyActivity extends BaseActivity
{
	private ToggleButton mNotification;
	private ToggleButton mSond;
	private ToggleButton mVibrate;
	private TextView textview2;
	private GenericHeaderView mHeaderView;
	private RelativeLayout rl_switch_notification;
	private RelativeLayout rl_switch_sound;
	private RelativeLayout rl_switch_vibrate;
	private TextView textview1;
	private DefaultHXSDKModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// When the saved state holds true under this class's simple name, onCreate returns before
		// any layout, views or model are set up.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean(getClass().getSimpleName()))
		{
			return;
		}
		setContentView(R.layout.activity_setting_notify_layout);
		
		mHeaderView = ((GenericHeaderView) findViewById(R.id.generic_header_view));
		mHeaderView.setTitle(R.string.message_remind);
		mHeaderView.showBackButton();
		
		
		mNotification = ((ToggleButton) findViewById(R.id.notification_toggleButton));
		mSond = ((ToggleButton) findViewById(R.id.sound_toggleButton));

		mVibrate = ((ToggleButton) findViewById(R.id.vibrate_toggleButton));
		rl_switch_notification = (RelativeLayout)findViewById(R.id.rl_switch_notification);
		rl_switch_sound = (RelativeLayout)findViewById(R.id.rl_switch_sound);
		rl_switch_vibrate = (RelativeLayout)findViewById(R.id.rl_switch_vibrate);
		
		rl_switch_notification.setOnClickListener(this);
		rl_switch_sound.setOnClickListener(this);
		rl_switch_vibrate.setOnClickListener(this);
		
		textview1 = (TextView)findViewById(R.id.textview1);
		textview2 = (TextView)findViewById(R.id.textview2);
		
		model = DefaultHXSDKModel.getSingle(this);
		// The master flag decides which rows and texts are shown; the checked states it gives
		// sound and vibrate are provisional, because the two lines after this block replace them.
		if(model.getSettingMsgNotification()){
			 mNotification.setChecked(true);
			 mSond.setChecked(true);
			 mVibrate.setChecked(true);
			 textview1.setVisibility(View.VISIBLE);
			 textview2.setVisibility(View.VISIBLE);
		}else{
			mNotification.setChecked(false);
			 mSond.setChecked(false);
			 mVibrate.setChecked(false);
			 rl_switch_sound.setVisibility(View.GONE);
			 rl_switch_vibrate.setVisibility(View.GONE);
			 textview1.setVisibility(View.GONE);
			 textview2.setVisibility(View.GONE);
		}
		// These reads run in both branches, so the stored values win: with notification off and
		// sound stored as true, the sound toggle ends up checked while its row stays hidden.
		mSond.setChecked(model.getSettingMsgSound());
		mVibrate.setChecked(model.getSettingMsgVibrate());
	}

	/**
	 * 设置消息提示
	 */
	private void notificationSetting()
	{
		// Flips the master switch from the toggle's current state. Sound and vibrate are cleared on
		// screen when it turns off and reloaded from their stored flags when it turns on, but only
		// the notification flag is written to the model.
		if (mNotification.isChecked())
		{
			mNotification.setChecked(false);
			 rl_switch_sound.setVisibility(View.GONE);
			 rl_switch_vibrate.setVisibility(View.GONE);
			 textview1.setVisibility(View.GONE);
			 textview2.setVisibility(View.GONE);
			mSond.setChecked(false);
			mVibrate.setChecked(false);
			model.setSettingMsgNotification(false);
		} else
		{
			mNotification.setChecked(true);
			rl_switch_sound.setVisibility(View.VISIBLE);
			 rl_switch_vibrate.setVisibility(View.VISIBLE);
			 textview1.setVisibility(View.VISIBLE);
			 textview2.setVisibility(View.VISIBLE);
			mSond.setChecked(model.getSettingMsgSound());
			mVibrate.setChecked(model.getSettingMsgVibrate());
			model.setSettingMsgNotification(true);
		}
	}



	@Override
	public void onClick(View v)
	{
		// Only the three rows are handled, and super.onClick is not called, so other ids do
		// nothing on this screen.
		switch(v.getId()){
		case R.id.rl_switch_notification:
			notificationSetting();
			break;
		case R.id.rl_switch_sound:
			// Each row click inverts the toggle's current state and saves the new value at once;
			// no change listener is set, so in this code the sound and vibrate flags are written
			// only by these two cases.
			if(mSond.isChecked()){
				mSond.setChecked(false);
				model.setSettingMsgSound(false);
			}else{
				mSond.setChecked(true);
				model.setSettingMsgSound(true);
			}
			break;
		case R.id.rl_switch_vibrate:
			if(mVibrate.isChecked()){
				mVibrate.setChecked(false);
				model.setSettingMsgVibrate(false);
			}else{
				mVibrate.setChecked(true);
				model.setSettingMsgVibrate(true);
			}
			break;
		}
	}
}
