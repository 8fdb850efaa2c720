/*
 * Hosts the message tab view in an Activity. When the launching Intent carries a message id, it
 * fixes the view on the contact tab and hides tab switching.
 */
package com.syrarel.umooc.message.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lidroid.xutils.view.annotation.ContentView;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.activity.BaseActivity;

@ContentView(R.layout.my_message_activity)
public class MyMessageActivity extends BaseActivity {

	private MessageFormView message_view;

	/**
	 * Builds the launch Intent. A non-null msgId is what makes onResume lock the view to contacts.
	 */
	public static Intent intent(Context context, String identify, String msgId) {
		Intent intent = new Intent(context, MyMessageActivity.class);
		intent.putExtra("identify", identify);
		intent.putExtra("msgId", msgId);
		return intent;
	}

	String forward_msg_id = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_message_activity);
		message_view = (MessageFormView) findViewById(R.id.message_view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		forward_msg_id = null;
		// The extra is read again on every resume, so an Intent delivered through onNewIntent
		// takes effect here.
		forward_msg_id = getIntent().getStringExtra("msgId");
		if (forward_msg_id != null) {
			message_view.setTabSelection("contact");
			message_view.onlyShowSelectContact();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored Intent lets the next onResume see the new msgId instead of the old
		// one.
		setIntent(intent);
	}

}
