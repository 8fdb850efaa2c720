/*
 * Holds the views of the apps_layout layout and binds one String title to titleText. setTitle
 * stores the value, sets bit 0x1L and asks for a rebind; executeBindings reads and clears the bits
 * under the object lock, then writes the title. The grid, the bottom line and the icon are found
 * by id and exposed, but no values are set on them here. The inflate and bind methods create
 * instances, and bind accepts only a view tagged as this layout's root.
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

public class AppsLayoutBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.icon, 2);
        sViewsWithIds.put(R.id.bottom_line, 3);
        sViewsWithIds.put(R.id.apps_gridview, 4);
    }
    // views
    public final com.mivatro.uilib.NoScrollGridView appsGridview;
    public final android.view.View bottomLine;
    public final android.widget.ImageView icon;
    private final android.widget.LinearLayout rootLayout;
    private final android.widget.TextView titleText;
    // variables
    private String mTitle;


    public AppsLayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // There are five slots: 0 is the root, 1 is the title text found by its tag, and 2 to 4
        // are the icon, the bottom line and the grid from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.appsGridview = (com.mivatro.uilib.NoScrollGridView) bindings[4];
        this.bottomLine = (android.view.View) bindings[3];
        this.icon = (android.widget.ImageView) bindings[2];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleText = (android.widget.TextView) bindings[1];
        this.titleText.setTag(null);
        setRootTag(root);
        // This must come last, because the rebind it requests reads titleText.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Both bits lead to the same write, so replacing a pending 0x1L with 0x2L loses
                // nothing.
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
            case com.mivatro.uilib.BR.title :
                // The cast accepts only a String or null; any other type throws ClassCastException
                // before anything is stored.
                setTitle((String) variable);
                return true;
        }
        return false;
    }

    public void setTitle(String title) {
        this.mTitle = title;
        synchronized(this) {
            // The bit is added to whatever is already pending, and only executeBindings clears it.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.mivatro.uilib.BR.title);
        super.requestRebind();
    }
    public String getTitle() {
        return mTitle;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable objects are registered, so there is never a field change to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing inside the lock means a setTitle made during this pass sets a new bit and
            // triggers another pass.
            mDirtyFlags = 0;
        }
            java.lang.String title = mTitle;

        // For example, calling setTitle("Apps") on a new binding leaves 0x3L, the mask matches and
        // titleText shows Apps; a null title is passed to setText unchanged.
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, title);
        }
    }
    // dirty flag: 0x1L title changed, 0x2L full rebind requested
    private  long mDirtyFlags = 0xffffffffffffffffL;
    public static AppsLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static AppsLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates apps_layout and returns the binding for its root, and
        // attachToRoot decides whether root becomes the parent.
        return DataBindingUtil.<AppsLayoutBinding>inflate(inflater, com.syrarel.dongcai.R.layout.apps_layout, root, attachToRoot, bindingComponent);
    }
    public static AppsLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static AppsLayoutBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflating with no parent and going through bind keeps the root tag check on this path as
        // well.
        return bind(inflater.inflate(com.syrarel.dongcai.R.layout.apps_layout, null, false), bindingComponent);
    }
    public static AppsLayoutBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static AppsLayoutBinding bind(android.view.View view, DataBindingComponent bindingComponent) {
        // A missing tag fails the equals test the same way a wrong tag does, and both throw.
        if (!"layout/apps_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AppsLayoutBinding(bindingComponent, view);
    }
}
