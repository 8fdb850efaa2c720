/*
 * Popup menu with five publishing entries. init inflates the layout, sends each entry's click to
 * this window, and makes the popup focusable and closable by outside touches, with a transparent
 * background. Each click becomes a call on the registered listener; with no listener it does
 * nothing. init must run before showMoreWindow, because init supplies the content view.
 */
package com.syrarel.umooc.view.pop;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.syrarel.dongcai.R;

/**
 * A teacher's publish menu: writing homework, upload homework, vote, attendance and Q&A. Each
 * entry calls its listener method; the listener dismisses the window.
 */
public class MoreWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Callback names as they stand: write calls firstClick, upload calls secondClick, vote calls
     * fourthClick, attendance calls fifthClick, and Q&A calls interlocutionClick.
     */
    public interface OnMorePopClickListener {
        void firstClick();

        void secondClick();

        void fourthClick();

        void fifthClick();

        void interlocutionClick();
    }

    private final Activity mActivity;
    private OnMorePopClickListener mListener;

    public MoreWindow(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    public void setOnMorePopClickListener(OnMorePopClickListener listener) {
        mListener = listener;
    }

    public void init() {
        View view = View.inflate(mActivity, R.layout.more_window_layout, null);
        // Every id here must exist in more_window_layout; otherwise findViewById returns null and
        // setting the listener throws.
        int[] ids = {R.id.more_write, R.id.more_upload, R.id.more_vote, R.id.more_attendance, R.id.more_interlocution};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable, here the fully transparent colour 0, lets outside touches dismiss
        // the popup on older platform versions.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /** Shows the menu below the anchor, moved left by offsetX pixels. */
    public void showMoreWindow(View anchor, int offsetX) {
        // The offset is negated because a positive x in showAsDropDown moves right; for example,
        // offsetX 40 puts the window's left edge 40 px left of the anchor's.
        showAsDropDown(anchor, -offsetX, 0);
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.more_write) {
            mListener.firstClick();
        } else if (id == R.id.more_upload) {
            mListener.secondClick();
        } else if (id == R.id.more_vote) {
            mListener.fourthClick();
        } else if (id == R.id.more_attendance) {
            mListener.fifthClick();
        } else if (id == R.id.more_interlocution) {
            mListener.interlocutionClick();
        }
    }
}
