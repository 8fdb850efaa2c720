/*
 * Binds one row of a growth selection list. An int growth value is shown as text, and a checked
 * flag picks the cho or uncho drawable for the image. setGrowth and setChecked each set their own
 * dirty bit and request a rebind. executeBindings takes and clears the bits, then refreshes only
 * the text when growth changed, only the image when checked changed, and both after invalidateAll.
 */
package com.syrarel.dongcai.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.syrarel.dongcai.R;

/**
 * <p>Generated BindingImpl for {@link SelectGrowthListItemBinding}.</p>
 */
public class SelectGrowthListItemBindingImpl extends SelectGrowthListItemBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null because every view in this layout is tagged; none is found by id alone.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.ImageView mboundView2;

    public SelectGrowthListItemBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: the root LinearLayout, the text and the image.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private SelectGrowthListItemBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 becomes the parent's root field. this.root below is that field, not the
        // constructor's root parameter.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            );
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 is in both masks, so the first pass writes the text and the image.
                mDirtyFlags = 0x4L;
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Both values are unboxed, so they must be a non-null Integer and a non-null Boolean; ids
        // other than 12 and 11 return false.
        if (12 == variableId) {
            setGrowth((int) variable);
        }
        else if (11 == variableId) {
            setChecked((boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setGrowth(int Growth) {
        this.mGrowth = Growth;
        // The value is stored before the bit is set, so the pass that sees the bit reads it.
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    @Override
    public void setChecked(boolean Checked) {
        this.mChecked = Checked;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing in one locked step keeps a change made during this pass for the
            // next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String intGrowthJavaLangString = null;
        boolean checked = mChecked;
        // Growth
        int growth = mGrowth;
        // checked ? @drawable/cho : @drawable/uncho
        android.graphics.drawable.Drawable CheckedMboundView2ResourcesGetDrawableChoMboundView2ResourcesGetDrawableUncho = null;

        if ((dirtyFlags & 0x5L) != 0) {



                // read String.valueOf(growth)
                intGrowthJavaLangString = String.valueOf(growth);
        }
        if ((dirtyFlags & 0x6L) != 0) {

                if((dirtyFlags & 0x6L) != 0) {
                    if(checked) {
                            // Bits 0x10 and 0x8 only record the chosen drawable on this local
                            // copy.
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }


                // read checked ? @drawable/cho : @drawable/uncho
                CheckedMboundView2ResourcesGetDrawableChoMboundView2ResourcesGetDrawableUncho = checked ? getDrawableFromResource(mboundView2, R.drawable.cho) : getDrawableFromResource(mboundView2, R.drawable.uncho);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // Written only when growth or a full rebind is dirty, so toggling checked leaves the
            // text alone.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, intGrowthJavaLangString);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView2, CheckedMboundView2ResourcesGetDrawableChoMboundView2ResourcesGetDrawableUncho);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): Growth
        flag 1 (0x2L): Checked
        flag 2 (0x4L): null
        flag 3 (0x8L), 4 (0x10L): checked ? @drawable/cho : @drawable/uncho
    flag mapping end*/
}
