package com.syrarel.umooc.activity;

import android.os.Bundle;

import com.syrarel.cordova.WebActivity;

/**
 * Registration: hands over to the registration web page.
 */
public class RegisterActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(WebActivity.intentWeb(this, "http://www.portal.example/web/role.jsp", false));
		finish();
	}
}
