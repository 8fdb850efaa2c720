/*
 * Shows a popup menu below an anchor view with three rows and reports which row was tapped to an
 * optional listener as FIRST, SECOND or THREE. The constructor captures the host activity's
 * window, its manager and its attributes, then init inflates the layout, wires the rows and builds
 * the PopupWindow. show() fades the activity window to alpha 0.7, and every dismissal, from a row
 * tap, an outside touch or dismiss(), passes through the dismiss listener, which writes alpha 1.0
 * back through the same params object.
 */
package com.syrarel.umooc.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.syrarel.dongcai.R;

public class TopPopView {

    /**
     * Ids passed to onItemClick: FIRST for the myclass row, SECOND for the creatclass row, THREE
     * for the apply row.
     */
    public static final String FIRST = "first";
    public static final String SECOND = "second";
    public static final String THREE = "three";


    private Context mContext;

    private PopupWindow mPopupWindow;

    private LayoutInflater mInflater;

    private RelativeLayout myclass_rela;
    private RelativeLayout creatclass_rela;
    private RelativeLayout apply_rela;

    private View anchor;
    // window管理者
    WindowManager windowManager;
    // 获取当前activity的window对象
    Window window;
    // 设置窗口属性
    WindowManager.LayoutParams params;

    private OnTopPopClickListener listener;

    public void setOnTopPopClickListener(OnTopPopClickListener listener) {
        this.listener = listener;
    }

    /**
     * Needs an Activity rather than any Context, because the window, its manager and its
     * attributes come from it here and init casts mContext back to Activity.
     */
    public TopPopView(Activity context, View anchor) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.anchor = anchor;
        // window管理者
        windowManager = context.getWindowManager();
        // 获取当前activity的window对象
        window = context.getWindow();
        // 设置窗口属性
        params = context.getWindow().getAttributes();

        init();
    }

    private void init() {
        // Inflated with no parent, since the PopupWindow, not a view group, hosts this view.
        View view = mInflater.inflate(R.layout.main_top_pop, null);
        // 设置窗口变暗程度
        params.dimAmount = 0.5f;
        // 添加标记
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        myclass_rela = (RelativeLayout) view.findViewById(R.id.myclass_rela);
        creatclass_rela = (RelativeLayout) view
                .findViewById(R.id.creatclass_rela);
        apply_rela = (RelativeLayout) view.findViewById(R.id.apply_rela);

        myclass_rela.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is optional, and the popup closes either way; that dismissal runs
                // the OnDismissListener, which restores full window alpha.
                if (listener != null)
                    listener.onItemClick(FIRST);
                mPopupWindow.dismiss();
            }
        });

        creatclass_rela.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(SECOND);
                mPopupWindow.dismiss();
            }
        });

        apply_rela.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(THREE);
                mPopupWindow.dismiss();
            }
        });

        WindowManager manager = ((Activity) mContext).getWindowManager();
        int width = manager.getDefaultDisplay().getWidth();
        int height = manager.getDefaultDisplay().getHeight();

        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 关闭PopupWindow时恢复窗口透明度
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                params.alpha = 1.0f;
                window.setAttributes(params);
            }
        });

        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background is what lets outside touches and the back key dismiss the popup on
        // older platform versions.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setTouchable(true);
        // Focusable so the popup receives key events, such as back, while shown.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);

    }

    public void show() {

        int[] location = new int[2];
        anchor.getLocationInWindow(location);

        // Positions the popup just below the anchor, aligned with its left edge.
        mPopupWindow.showAsDropDown(anchor);
        // 0.7透明度
        params.alpha = 0.7f;
        // Writing the params back applies the fade to the activity window until onDismiss resets
        // alpha to 1.0.
        window.setAttributes(params);
    }

    public void dismiss() {
        // The isShowing check makes this a no-op before show() or after the popup has already
        // closed.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public interface OnTopPopClickListener {
        void onItemClick(String id);
    }
}
