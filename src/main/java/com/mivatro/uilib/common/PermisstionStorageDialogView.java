/*
 * A compound view that shows a storage permission hint from its own layout and reports two button
 * taps, close and a settings link, to one listener set by the host. The layout is inflated once in
 * the constructor, and its two click handlers read the listener field at tap time. The listener
 * can therefore be set or replaced at any point after construction.
 */
package com.mivatro.uilib.common;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.mivatro.uilib.R;
import com.mivatro.uilib.databinding.PermissionStoreHintLayoutBinding;
import com.mivatro.uilib.utils.ViewUtils;

public class PermisstionStorageDialogView extends LinearLayout {
    private PermissionStoreHintLayoutBinding binding;
    private IOperationListener operationListener;


    public PermisstionStorageDialogView(Context context) {
        this(context, null);
    }

    public PermisstionStorageDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    private void setupView() {
        // Passing true attaches the inflated layout as a child of this view, so the buttons are
        // reachable through the binding.
        binding = DataBindingUtil.inflate(ViewUtils.getInflater(getContext()), R.layout.permission_store_hint_layout, this, true);
        binding.dialogClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a listener is set, or after it is set to null, are ignored.
                if (operationListener != null) {
                    operationListener.onCloseClick();
                }
            }
        });

        binding.lookSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationListener != null) {
                    operationListener.onLookSettingClick();
                }
            }
        });
    }

    public void setOperationListener(IOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * The host implements this to react to the settings link and the close button.
     */
    public interface IOperationListener {
        void onLookSettingClick();

        void onCloseClick();
    }
}
