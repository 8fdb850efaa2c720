/*
 * Static helpers for activity UI: dialogs built on MyDialog, a short toast, and showing or hiding
 * the soft keyboard. getDialog and showLoadingDialog store their dialog in the shared static
 * field, so each call replaces whatever an earlier call left there. showLoading and
 * getAttendanceDialog return their dialog without storing it. The helpers that show a dialog skip
 * show when the activity is finishing, but still build the dialog, and all of them except
 * showLoadingDialog return it.
 */
package com.syrarel.umooc.message.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivatro.uilib.common.PermisstionStorageDialogView;
import com.syrarel.common.view.UToast;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.util.MetrisUtil;
import com.syrarel.umooc.util.StringUtil;
import com.syrarel.umooc.widget.MyDialog;

public class CommonUtils {

    /**
     * The dialog opened last by getDialog/showLoadingDialog, closed by its callers.
     */
    public static Dialog dialog;

    /**
     * Delegates to MetrisUtil, like DipPxUtils.dip2px, but takes an int.
     */
    public static int dip2px(Context context, int dp) {
        return MetrisUtil.dip2Pixel(context, dp);
    }

    /**
     * Shows the two-button message dialog (forward_dialog).
     */
    public static Dialog getDialog(Activity activity) {
        return getDialog(activity, R.layout.forward_dialog);
    }

    /**
     * Its cancel button (forward_cancel, where the layout has one) dismisses it unless the caller
     * sets a listener of its own.
     */
    public static Dialog getDialog(Activity activity, int layoutId) {
        View view = View.inflate(activity, layoutId, null);
        // The final local copy lets the cancel listener dismiss this very dialog even after a
        // later call has replaced the static field.
        final Dialog shown = dialog = new MyDialog(activity, R.style.myDialogTheme, view);
        View cancel = view.findViewById(R.id.forward_cancel);
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shown.dismiss();
                }
            });
        }
        // A finishing activity gets a dialog that is built and returned but never shown.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Not shown yet: callers show it.
     */
    public static MyDialog getAttendanceDialog(Activity activity, int gravity, PermisstionStorageDialogView view) {
        return new MyDialog(activity, R.style.attendanceDialogTheme, view, gravity);
    }

    public static MyDialog showLoading(Activity activity, int textId) {
        // The title text comes from the string resource passed in.
        View view = View.inflate(activity, R.layout.commen_load_layout, null);
        ((TextView) view.findViewById(R.id.load_title)).setText(textId);
        MyDialog loading = new MyDialog(activity, R.style.myDialogTheme, view);
        // A tap outside does not close it; the caller dismisses the returned dialog when the work
        // ends.
        loading.setCanceledOnTouchOutside(false);
        if (!activity.isFinishing()) {
            loading.show();
        }
        return loading;
    }

    public static void showLoadingDialog(Activity activity) {
        View view = View.inflate(activity, R.layout.commen_load_layout, null);
        // Same layout as showLoading with the title hidden; the dialog is kept only in the static
        // field, so it is closed through CommonUtils.dialog.
        view.findViewById(R.id.load_title).setVisibility(View.GONE);
        dialog = new MyDialog(activity, R.style.myDialogTheme, view);
        dialog.setCanceledOnTouchOutside(false);
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Shows the server's message, or the fallback when there is none.
     */
    public static void showErrmsg(String msg, String fallback, Activity activity) {
        // StringUtil.valid decides whether msg is usable; otherwise the fallback text is shown.
        UToast.makeText(activity, StringUtil.valid(msg) ? msg : fallback, Toast.LENGTH_SHORT).show();
    }

    public static void hideSoftKeyboard(Activity activity) {
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        View view = activity.getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard(EditText editText) {
        // Focus comes first because showSoftInput acts on the view that has focus.
        editText.requestFocus();
        ((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
