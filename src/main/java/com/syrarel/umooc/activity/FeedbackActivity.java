/*
 * Sends the text of one field through FeedsManager when the submit button is pressed. The screen
 * closes on success and stays open on failure. The activity is itself the button's click listener,
 * so onClick passes every click to BaseActivity first and acts only on the submit id.
 */
package com.syrarel.umooc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.syrarel.common.view.UToast;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.manager.FeedsManager;
import com.syrarel.umooc.view.GenericHeaderView;

/** Sends the user's feedback text through FeedsManager. */
public class FeedbackActivity extends BaseActivity {
    private EditText contentEditText;
    private FeedsManager feedsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        GenericHeaderView header = (GenericHeaderView) findViewById(R.id.generic_header_view);
        header.setTitle(R.string.title_feedback);
        header.showBackButton();
        contentEditText = (EditText) findViewById(R.id.feedback_content);
        findViewById(R.id.feedback_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() != R.id.feedback_submit) return;
        String content = contentEditText.getText().toString().trim();
        // Input that is empty after trimming, such as only spaces, shows a warning and sends
        // nothing.
        if (content.length() == 0) {
            UToast.makeText(this, R.string.warning_input_content, 0).show();
            return;
        }
        // The manager is created on the first valid submit and reused for later ones.
        if (feedsManager == null) feedsManager = new FeedsManager(this);
        feedsManager.requestFeedback(content, new FeedsManager.FeedsFeedbackCallback() {
            @Override
            public void onFeedbackSucceed() {
                // The reply may arrive after the screen is already closing. In that case no toast
                // is shown and finish is not called a second time.
                if (isFinishing()) return;
                UToast.makeText(FeedbackActivity.this, R.string.toast_feedback_success, 0).show();
                finish();
            }

            @Override
            public void onFeedbackFail(String message) {
                if (isFinishing()) return;
                UToast.makeText(FeedbackActivity.this, R.string.toast_send_fail, 0).show();
            }
        });
    }
}
