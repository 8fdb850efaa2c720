/*
 * Binding with no variables for a hint layout with a close image and a settings text. The
 * constructor collects those two views by id into final fields and requests a first pass.
 * executeBindings only clears the dirty flags, since no values flow into the views. Both bind
 * methods end in a tag check that rejects any other root.
 */
package com.mivatro.uilib.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivatro.uilib.R;

/** Written by hand as the data-binding compiler (library 1.3.1) would emit it for layout permission_store_hint_layout (no variables). */
public class PermissionStoreHintLayoutBinding extends ViewDataBinding {
    /**
     * Slot numbers for mapBindings: 1 is the close image, 2 the settings text; 0 is left for the
     * root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.dialog_close, 1);
        sViewsWithIds.put(R.id.look_setting, 2);
    }
    public final android.widget.ImageView dialogClose;
    public final android.widget.TextView lookSetting;
    /**
     * -1 until the constructor's invalidateAll sets it to 0x1.
     */
    private long mDirtyFlags = -1L;

    public PermissionStoreHintLayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 3 slots: the root and the two id-mapped views.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, null, sViewsWithIds);
        ((View) bindings[0]).setTag(null);
        // The casts depend on the layout: the close view must be an ImageView and the settings
        // view a TextView, or a ClassCastException follows.
        this.dialogClose = (android.widget.ImageView) bindings[1];
        this.lookSetting = (android.widget.TextView) bindings[2];
        setRootTag(root);
        // Leaves the binding dirty so a pass is scheduled right away.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // A single bit covers all state.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true until the first executeBindings clears the flags.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables exist, so false is returned for any id.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are bound, so there is never a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The only work in a pass is resetting the flags.
            mDirtyFlags = 0;
        }
    }

    public static PermissionStoreHintLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Inflation goes through DataBindingUtil with the default component.
        return DataBindingUtil.inflate(inflater, R.layout.permission_store_hint_layout, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static PermissionStoreHintLayoutBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static PermissionStoreHintLayoutBinding bind(View view, DataBindingComponent bindingComponent) {
        // The tag must be exactly this layout's marker; null or any other value throws
        // RuntimeException.
        if (!"layout/permission_store_hint_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PermissionStoreHintLayoutBinding(bindingComponent, view);
    }
}
