/*
 * Holds the views of the dialog_app_update layout and binds one int progress to both a percent
 * label and a ProgressBar. setProgress stores the value, sets bit 0x1L and asks for a rebind;
 * executeBindings reads and clears the bits under the object lock, then writes the label and the
 * bar together. The title view is found by id and exposed but is not bound. The inflate and bind
 * methods create instances, and bind accepts only a view tagged as this layout's root.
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

public class DialogAppUpdateBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title, 3);
    }
    // views
    private final android.widget.RelativeLayout rootLayout;
    private final android.widget.TextView progressText;
    private final android.widget.ProgressBar progressBar;
    public final android.widget.TextView title;
    // variables
    private int mProgress;


    public DialogAppUpdateBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // There are four slots: 0 is the root, 1 (the label) and 2 (the bar) are views found by
        // their tags, and 3 is the title found by id; only views found by tag have their tags
        // cleared.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.progressText = (android.widget.TextView) bindings[1];
        this.progressText.setTag(null);
        this.progressBar = (android.widget.ProgressBar) bindings[2];
        this.progressBar.setTag(null);
        this.title = (android.widget.TextView) bindings[3];
        setRootTag(root);
        // The constructor leaves 0x2L pending, so the first pass writes the progress even if
        // setProgress is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch(variableId) {
            case com.mivatro.uilib.BR.progress :
                // Unboxing a null variable throws NullPointerException, and a value that is not an
                // Integer throws ClassCastException, both before anything is stored.
                setProgress((Integer) variable);
                return true;
        }
        return false;
    }

    public void setProgress(int progress) {
        // No range check is made here, so the label shows the raw number; for example, 120 gives
        // 120%.
        this.mProgress = progress;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.mivatro.uilib.BR.progress);
        super.requestRebind();
    }
    public int getProgress() {
        return mProgress;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Because the bits are cleared under the lock, a setProgress made during this pass
            // sets a new bit and is applied in the next pass.
            mDirtyFlags = 0;
        }
            // mProgress starts at 0, so the pass started by the constructor shows 0% and sets the
            // bar to 0.
            int progress = mProgress;
            java.lang.String progressJavaLangString = null;

        // For example, progress 42 builds the text 42%, and the label and the bar are then updated
        // in the same pass so they show the same value.
        if (((dirtyFlags & 0x3L) != 0)) {

                // read (progress + "%")
                progressJavaLangString = (progress) + ("%");
        }
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.progressText, progressJavaLangString);
            this.progressBar.setProgress(progress);
        }
    }
    // dirty flag: 0x1L progress changed, 0x2L full rebind requested
    private  long mDirtyFlags = 0xffffffffffffffffL;
    public static DialogAppUpdateBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static DialogAppUpdateBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates dialog_app_update and returns the binding for its root, and
        // attachToRoot decides whether root becomes the parent.
        return DataBindingUtil.<DialogAppUpdateBinding>inflate(inflater, com.syrarel.dongcai.R.layout.dialog_app_update, root, attachToRoot, bindingComponent);
    }
    public static DialogAppUpdateBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static DialogAppUpdateBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // The view is inflated with no parent and then goes through bind, so the tag check applies
        // on this path as well.
        return bind(inflater.inflate(com.syrarel.dongcai.R.layout.dialog_app_update, null, false), bindingComponent);
    }
    public static DialogAppUpdateBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static DialogAppUpdateBinding bind(android.view.View view, DataBindingComponent bindingComponent) {
        // Any other tag, or a missing one, throws a RuntimeException instead of returning a
        // binding.
        if (!"layout/dialog_app_update_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DialogAppUpdateBinding(bindingComponent, view);
    }
}
