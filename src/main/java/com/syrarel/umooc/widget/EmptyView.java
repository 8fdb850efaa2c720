/*
 * Centred text view; setImage puts a drawable resource above the text at its intrinsic size, and
 * resource id 0 removes it.
 */
package com.syrarel.umooc.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Empty-list placeholder: an image above a text.
 */
public class EmptyView extends TextView {

    public EmptyView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setImage(int resId) {
        setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    }
}
