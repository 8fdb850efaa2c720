/*
 * Holds the views of the apps_item_view layout and binds the title of a TitleIconVO to appTitle.
 * setTitleIconVO stores the object, sets a dirty bit and asks for a rebind; executeBindings later
 * reads and clears the bits under the object lock and writes the title. The icon view is looked up
 * and exposed, but nothing here writes to it. The static inflate and bind methods create
 * instances, and bind refuses any view not tagged as this layout's root.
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
import com.mivatro.uilib.vo.TitleIconVO;

public class AppsItemViewBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.app_icon, 2);
    }
    // views
    public final android.widget.ImageView appIcon;
    public final android.widget.TextView appTitle;
    private final android.widget.LinearLayout rootLayout;
    // variables
    private TitleIconVO mTitleIconVO;


    public AppsItemViewBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // mapBindings fills three slots: 0 is the root, 1 is the title view found by its tag, and
        // 2 is the icon found through sViewsWithIds, which is why the casts below use those
        // indices.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.appIcon = (android.widget.ImageView) bindings[2];
        this.appTitle = (android.widget.TextView) bindings[1];
        // Once the bound view is held in a field, its lookup tag is cleared.
        this.appTitle.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // This runs after every field is assigned, so the first executeBindings can reach
        // appTitle; it also replaces the all-ones start value of the flags with 0x2L.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing drops a pending 0x1L, which does no harm because
                // executeBindings does the same work for either bit.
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
            // BR.titleIconVO must match the ID passed to notifyPropertyChanged in setTitleIconVO. Any other ID
            // returns false, telling the caller the variable is not in this layout.
            case com.mivatro.uilib.BR.titleIconVO :
                setTitleIconVO((com.mivatro.uilib.vo.TitleIconVO) variable);
                return true;
        }
        return false;
    }

    public void setTitleIconVO(TitleIconVO titleIconVO) {
        this.mTitleIconVO = titleIconVO;
        synchronized(this) {
            // For example, right after construction the flags are 0x2L, and this call makes them
            // 0x3L; either bit on its own passes the 0x3L test in executeBindings.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.mivatro.uilib.BR.titleIconVO);
        super.requestRebind();
    }
    public TitleIconVO getTitleIconVO() {
        return mTitleIconVO;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers zero observed local fields, so no field change can call for a
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Because the bits are copied and cleared under the lock, a setter that runs during
            // this pass sets a fresh bit and gets a pass of its own.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
            com.mivatro.uilib.vo.TitleIconVO titleIconVO = mTitleIconVO;
            java.lang.String titleIconVOTitle = null;

        if (((dirtyFlags & 0x3L) != 0)) {

                // With a null TitleIconVO the title stays null, and setText receives null.
                if (titleIconVO != null) {
                    // read titleIconVO.title
                    titleIconVOTitle = titleIconVO.title;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.appTitle, titleIconVOTitle);
        }
    }
    // dirty flag: 0x1L titleIconVO changed, 0x2L full rebind requested
    private  long mDirtyFlags = 0xffffffffffffffffL;
    public static AppsItemViewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static AppsItemViewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and creates this binding for its root; attachToRoot
        // decides whether root becomes the parent.
        return DataBindingUtil.<AppsItemViewBinding>inflate(inflater, com.syrarel.dongcai.R.layout.apps_item_view, root, attachToRoot, bindingComponent);
    }
    public static AppsItemViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static AppsItemViewBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // This inflates without a parent and then goes through bind, so the tag check applies here
        // as well.
        return bind(inflater.inflate(com.syrarel.dongcai.R.layout.apps_item_view, null, false), bindingComponent);
    }
    public static AppsItemViewBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static AppsItemViewBinding bind(android.view.View view, DataBindingComponent bindingComponent) {
        // A view with any other tag, or with no tag at all, fails the equals test and causes a
        // RuntimeException.
        if (!"layout/apps_item_view_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AppsItemViewBinding(bindingComponent, view);
    }
}
