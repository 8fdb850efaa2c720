/*
 * Dialog offering an update, with update and cancel buttons that forward to an optional listener.
 * setupView inflates the layout, wires both buttons and blocks back-key dismissal. setForceUpdate
 * then decides whether the cancel button is shown and whether touching outside closes the dialog.
 * setUpdateDesc must come after construction, because it writes into the inflated binding.
 */
package com.mivatro.uilib.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.mivatro.uilib.R;
import com.mivatro.uilib.databinding.DialogNewVersionBinding;

public class NewVersionDialog extends Dialog {

    private DialogNewVersionBinding dataBinding;

    private NewVersionDialog.OnClickListener onClickListener;

    private boolean forceUpdate;

    public NewVersionDialog(Context context) {

        super(context);

        setupView();

    }

    public NewVersionDialog(Context context, int themeResId) {

        super(context, themeResId);

        setupView();

    }

    protected NewVersionDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {

        super(context, cancelable, cancelListener);

        setupView();

    }

    private void setupView() {

        // 设置点击外部不隐藏
        setCanceledOnTouchOutside(false);
        // 设置返回键不隐藏
        setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Returns true for the back key on both key down and key up, consuming it so the
                // dialog stays open; setForceUpdate does not change this.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The binding must exist before the button listeners below read its cancel and update
        // buttons.
        dataBinding = DataBindingUtil.inflate(layoutInflater, R.layout.dialog_new_version, null, true);

        dataBinding.cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clicks before setOnClickListener, or with a null listener, do nothing, and
                // nothing here dismisses the dialog.
                if (onClickListener != null) {

                    onClickListener.onCancel();

                }

            }

        });

        dataBinding.updateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (onClickListener != null) {

                    onClickListener.onUpdate();

                }

            }

        });

        setContentView(dataBinding.getRoot());

    }

    public void setOnClickListener(NewVersionDialog.OnClickListener onClickListener) {

        this.onClickListener = onClickListener;

    }

    public void setForceUpdate(boolean forceUpdate) {

        this.forceUpdate = forceUpdate;

        // Forced mode removes the cancel button and outside-touch dismissal; the other mode
        // restores both.
        if (this.forceUpdate) {

            setCanceledOnTouchOutside(false);

            dataBinding.cancelButton.setVisibility(View.GONE);

        } else {

            setCanceledOnTouchOutside(true);

            dataBinding.cancelButton.setVisibility(View.VISIBLE);

        }

    }

    public void setUpdateDesc(String desc) {

        // Text without "http" gets its auto-link mask cleared, so nothing in it is turned into
        // links. A null desc throws NullPointerException at contains.
        if (!desc.contains("http")) {

            dataBinding.newVersionDesc.setAutoLinkMask(0);

        }

        dataBinding.newVersionDesc.setText(desc);

    }

    public interface OnClickListener {

        void onUpdate();

        void onCancel();

    }

}
