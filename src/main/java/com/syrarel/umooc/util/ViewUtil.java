/*
 * Shortcuts for layout inflation, plus helpers that hide the soft keyboard or switch an EditText's
 * focus on and off.
 */
package com.syrarel.umooc.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ViewUtil {

    public static LayoutInflater getInflater(Context context) {
        return LayoutInflater.from(context);
    }

    /**
     * root 不为 null 时, 布局加到 root 中
     */
    public static View inflate(Context context, ViewGroup root, int layoutId) {
        // With a root, LayoutInflater attaches the new view and returns root itself; with null it
        // returns the inflated view unattached.
        return getInflater(context).inflate(layoutId, root);
    }

    public static void hideKeyBoard(Activity activity) {
        // The keyboard is hidden through the focused view's window token, so nothing happens when
        // no view has focus.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void setViewFocus(EditText editText, boolean focus) {
        // Both flags are set so the field also takes or refuses focus from touch.
        editText.setFocusable(focus);
        editText.setFocusableInTouchMode(focus);
        if (focus) {
            editText.requestFocus();
        } else {
            editText.clearFocus();
        }
    }
}
