/*
 * Shows the signed-in user's current phone number from the cached account. The title bar's left
 * button finishes the screen, and its right and middle buttons do nothing. changeTel, which takes
 * the clicked View, opens PersonTelChangeActivity, where the number is bound or replaced.
 */
package com.syrarel.umooc.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syrarel.dongcai.R;
import com.syrarel.umooc.activity.BaseActivity;
import com.syrarel.umooc.widget.TitleView;

public class PersonTelActivity extends BaseActivity {

	private TitleView title_view;
	private TextView telText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_tel);
		initView();
	}

	private void initView() {
		title_view = (TitleView) findViewById(R.id.title_view);
		telText = (TextView) findViewById(R.id.telText);
		telText.setText(mAccount.getUser().getTelphone());

		title_view.setTitle(R.string.telphone_number);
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

	public void changeTel(View v) {
		Intent intent = new Intent(PersonTelActivity.this,
				PersonTelChangeActivity.class);
		startActivity(intent);
	}
}
