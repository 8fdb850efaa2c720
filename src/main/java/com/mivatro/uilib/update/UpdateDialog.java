/*
 * Non-dismissible dialog that shows update progress through its data binding. setupView inflates
 * the layout, sets it as the content, disables outside-touch dismissal and consumes the back key.
 * Callers then push values through setUpdateProgress.
 */
package com.mivatro.uilib.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import com.mivatro.uilib.R;
import com.mivatro.uilib.databinding.DialogAppUpdateBinding;

public class UpdateDialog extends Dialog {

    private DialogAppUpdateBinding dataBinding;

    public UpdateDialog(Context context) {

        super(context);

        setupView();

    }

    public UpdateDialog(Context context, int themeResId) {

        super(context, themeResId);

        setupView();

    }

    protected UpdateDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {

        super(context, cancelable, cancelListener);

        setupView();

    }

    private void setupView() {

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        dataBinding = DataBindingUtil.inflate(layoutInflater, R.layout.dialog_app_update, null, true);

        setContentView(dataBinding.getRoot());

        // 设置点击外部不隐藏
        setCanceledOnTouchOutside(false);
        // 设置返回键不隐藏
        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Consuming the back key means only code can dismiss the dialog.
                return KeyEvent.KEYCODE_BACK == keyCode;

            }

        });

    }

    /**
     * Passes the value straight to the binding's progress variable, which updates the view on its
     * next pass.
     */
    public void setUpdateProgress(int progress) {

        dataBinding.setProgress(progress);

    }

}
