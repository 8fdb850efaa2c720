/*
 * Binding for a layout with no variables. The constructor pulls three child views out of the root
 * by id into public fields and starts with every dirty bit set. executeBindings has nothing to
 * copy into views, so a binding pass only clears the flags. bind accepts only a root whose tag is
 * the layout's marker.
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

/** Written by hand as the data-binding compiler (library 1.3.1) would emit it for layout dialog_new_version (no variables). */
public class DialogNewVersionBinding extends ViewDataBinding {
    /**
     * Maps a view id to its slot in the array that mapBindings returns; slot 0 is the root itself.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.new_version_desc, 1);
        sViewsWithIds.put(R.id.cancel_button, 2);
        sViewsWithIds.put(R.id.update_button, 3);
    }
    public final android.widget.TextView cancelButton;
    public final android.widget.TextView newVersionDesc;
    public final android.widget.TextView updateButton;
    /**
     * Starts with every bit set; the constructor's invalidateAll then sets it to the single bit
     * 0x1.
     */
    private long mDirtyFlags = -1L;

    public DialogNewVersionBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 4 slots: the root plus the three views listed in sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, null, sViewsWithIds);
        ((View) bindings[0]).setTag(null);
        // Slot numbers must match the static map: 1 for the description, 2 for cancel and 3 for
        // update.
        this.newVersionDesc = (android.widget.TextView) bindings[1];
        this.cancelButton = (android.widget.TextView) bindings[2];
        this.updateButton = (android.widget.TextView) bindings[3];
        setRootTag(root);
        // Marks the binding dirty and requests a first binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only flag here and stands for "everything".
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until executeBindings has run once.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables, so every variable id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flags is all a binding pass does here.
            mDirtyFlags = 0;
        }
    }

    public static DialogNewVersionBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the default component; the result's type comes from the layout id.
        return DataBindingUtil.inflate(inflater, R.layout.dialog_new_version, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static DialogNewVersionBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static DialogNewVersionBinding bind(View view, DataBindingComponent bindingComponent) {
        // equals is called on the literal, so a null tag also ends up in the RuntimeException and
        // does not cause a NullPointerException.
        if (!"layout/dialog_new_version_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DialogNewVersionBinding(bindingComponent, view);
    }
}
