package com.syrarel.umooc.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Dialog showing the given view; a gravity >= 0 places its window.
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context, int theme, View view, int... gravity) {
        super(context, theme);
        setContentView(view);
        if (gravity.length > 0 && gravity[0] >= 0) {
            getWindow().setGravity(gravity[0]);
        }
    }
}
