/*
 * Shows the app's About screen: a header titled from resources with a back button, the installed
 * version name read from the package manager, and an app-name string. The four public handlers
 * each start another screen. Three open a page in WebActivity: one from a WebURLConstans constant
 * and two from fixed addresses. The fourth opens FeedbackActivity.
 */
package com.syrarel.umooc.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syrarel.cordova.WebActivity;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.util.WebURLConstans;
import com.syrarel.umooc.view.GenericHeaderView;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity {

    private GenericHeaderView mGenericHeaderView;
    private TextView mVersionTextView;
    private TextView mVersionNameTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutactivity);
        mGenericHeaderView = (GenericHeaderView) findViewById(R.id.generic_header_view);
        mGenericHeaderView.setTitle(getResources().getString(R.string.about_activity_title));
        mGenericHeaderView.showBackButton();

        mVersionTextView = (TextView)findViewById(R.id.about_version_textview);
        mVersionNameTextView = (TextView)findViewById(R.id.version_textview);

        try {
            PackageManager packageManager = getPackageManager();
            // If the lookup throws, the catch only logs it, and neither text view is set below, so
            // both keep the text from the layout.
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            mVersionNameTextView.setText(packageInfo.versionName);
            // The text comes from a string resource in another module's R class, not this app's R.
            mVersionTextView.setText(com.ralberio.okhttp.R.string.app_name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void functionContent(View v){
        startActivity(WebActivity.intentWeb(this, WebURLConstans.FEATURE_CONTENT, true));
    }

    public void functionUseDesc(View v){
        startActivity(WebActivity.intentWeb(this, "http://help.example/?p=2541",true));
    }

    public void updateNotify(View v){
        startActivity(WebActivity.intentWeb(this,"http://help.example/?p=2523",true));
    }

    public void feedback(View v){
        Intent intent = new Intent(this , FeedbackActivity.class);
        intent.putExtra("about", "1");
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // finish() is called for the back key, and the event is still handed to the superclass.
        // Every other key goes straight to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return super.onKeyDown( keyCode, event );
    }
}
