/*
 * Wraps a dialog around an activity. startLoading fills the load_text view and shows the dialog.
 * stopLoading can show a toast, dismisses the dialog and, when setFinishWhenStop(true) was called,
 * finishes the activity.
 */
package com.syrarel.umooc.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.syrarel.common.view.UToast;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.util.StringUtil;
import com.syrarel.umooc.widget.MyDialog;

/**
 * Loading dialog: startLoading shows it with a text, stopLoading closes it (and the activity when
 * setFinishWhenStop(true)).
 */
public class LoadDialog extends MyDialog {
    private final Activity mActivity;
    private boolean finishWhenStop;

    public LoadDialog(Activity context, int theme, View view, int gravity) {
        super(context, theme, view, gravity);
        mActivity = context;
    }

    public void setFinishWhenStop(boolean finishWhenStop) {
        this.finishWhenStop = finishWhenStop;
    }

    public void startLoading(String msg) {
        TextView text = (TextView) findViewById(R.id.load_text);
        text.setText(StringUtil.replaceNull(msg));
        // With no valid message the text view is hidden, so the dialog shows no text.
        text.setVisibility(StringUtil.valid(msg) ? View.VISIBLE : View.GONE);
        // Showing a dialog over an activity that is finishing is skipped.
        if (!mActivity.isFinishing()) {
            show();
        }
    }

    public void stopLoading(String msg) {
        if (StringUtil.valid(msg)) {
            UToast.makeText(mActivity, msg, android.widget.Toast.LENGTH_SHORT).show();
        }
        // Dismisses only when showing, so a stopLoading call without a matching start only shows
        // the toast or finishes the activity.
        if (isShowing()) {
            dismiss();
        }
        // Finishing happens after dismissal, whether or not a message was shown.
        if (finishWhenStop) {
            mActivity.finish();
        }
    }
}
