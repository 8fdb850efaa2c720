/*
 * Keeps at most one popup window on screen through a single shared instance. Each show first
 * dismisses the window held now, then builds and shows a new one. A stored dismiss listener runs
 * once when a window closes and is then cleared. The held window is also cleared on dismiss, so
 * isShowing and dismiss always refer to the latest window.
 */
package com.mivatro.uilib.common;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.mivatro.uilib.utils.ViewUtils;

public class PopupWindowSingle {
    private static PopupWindowSingle popupWindowSingle;
    private PopupWindow popupWindow;
    private OnDismissListener onDismissListener;

    private PopupWindowSingle() {}

    /**
     * The instance is created lazily on the first call and reused after that.
     */
    public static PopupWindowSingle getPopupWindowSingle() {
        if (popupWindowSingle == null) {
            popupWindowSingle = new PopupWindowSingle();
        }
        return popupWindowSingle;
    }

    /**
     * 在parent上按location的坐标弹出PopupWindow
     */
    public void showAtLocation(@NonNull View contentView, @NonNull View parent, ViewUtils.Location location) {
        showAtLocation(contentView, parent, location.x, location.y);
    }

    public void showAtLocation(@NonNull View contentView, @NonNull View parent, int x, int y) {
        // Closing the previous window first keeps only one popup open, and clears the reference
        // before it is replaced.
        dismiss();
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A focusable window that also takes outside touches can be closed by tapping outside it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
        // The listener is attached after showing, so it is bound to this exact window instance.
        attachDismissListener(popupWindow);
    }

    private void attachDismissListener(final PopupWindow shown) {
        shown.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // A late dismiss callback from an earlier window must not clear the reference to a
                // newer window that replaced it.
                if (popupWindow == shown) {
                    popupWindow = null;
                }
                // One-shot: every caller sets its listener right before showing, so the stored
                // listener (and the activity it holds) is dropped once it has run.
                OnDismissListener listener = onDismissListener;
                onDismissListener = null;
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            // Errors from the platform dismiss are printed rather than thrown, so the reference
            // below is still cleared.
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This is cleared even when the window was not showing, so a stale window is never reused.
        popupWindow = null;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        // If a window already exists, its dismiss callback is bound again so the new listener
        // fires when that window closes.
        if (popupWindow != null) {
            attachDismissListener(popupWindow);
        }
    }

    public boolean isShowing(){
        return popupWindow != null && popupWindow.isShowing();
    }
}
