/*
 * Binds a tab layout's single title string to its text view, with the same bookkeeping as the
 * list-item binding. setTitle stores the string, sets bit 0x1 under the lock, notifies listeners
 * and requests a rebind. executeBindings then writes the text when bit 0x1 or the invalidate bit
 * 0x2 is set. The inflate and bind helpers build an instance, and bind rejects views without this
 * layout's marker tag.
 */
package com.mivatro.uilib.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivatro.uilib.R;

public class TabViewLayoutBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Only the image is found by id, at slot 2; the root at slot 0 and the text view at slot 1 are
     * located by binding tags.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.resource_img, 2);
    }

    private final RelativeLayout mboundView0;

    public final TextView recourceTv;
    /**
     * The image is only exposed as a field for callers; no binding writes to it.
     */
    public final ImageView resourceImg;

    private String mTitle;

    /**
     * All bits set at start; bit 0x1 is the title and 0x2 is a full invalidate.
     */
    private long mDirtyFlags = -1L;

    public TabViewLayoutBinding(DataBindingComponent bindingComponent, View root) {

        super(bindingComponent, root, 0);

        // Three slots, matching indices 0 to 2.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);

        this.mboundView0 = (RelativeLayout) bindings[0];

        this.mboundView0.setTag(null);

        this.recourceTv = (TextView) bindings[1];

        this.recourceTv.setTag(null);

        this.resourceImg = (ImageView) bindings[2];

        setRootTag(root);

        // Ensures the first pass writes the title, null included, even if setTitle is never
        // called.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Replaces the flags with 0x2, which falls inside the 0x3 mask that executeBindings
            // tests.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * BR.title must match notifyPropertyChanged(BR.title). Other ids return false, telling the caller this
     * layout does not use them.
     */
    public boolean setVariable(int variableId, Object variable) {

        switch (variableId) {

            case com.mivatro.uilib.BR.title:

                setTitle((String) variable);

                return true;

            default:

                return false;

        }

    }

    public void setTitle(String title) {

        this.mTitle = title;

        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }

        notifyPropertyChanged(com.mivatro.uilib.BR.title);

        // Calls the superclass rebind request directly; repeated calls before the pass collapse
        // into one executeBindings.
        super.requestRebind();

    }

    public String getTitle() {

        return mTitle;

    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so changes never trigger a rebind from here.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reading and clearing under the lock keeps a concurrent setTitle from losing its bit.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String title = mTitle;

        // Mask 0x3 covers a title change (0x1) or a full invalidate (0x2).
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.recourceTv, title);
        }
    }

    public static com.mivatro.uilib.databinding.TabViewLayoutBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {

        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());

    }

    public static com.mivatro.uilib.databinding.TabViewLayoutBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {

        return DataBindingUtil.<TabViewLayoutBinding>inflate(inflater, com.syrarel.dongcai.R.layout.tab_view_layout, root, attachToRoot, bindingComponent);
    }

    public static com.mivatro.uilib.databinding.TabViewLayoutBinding inflate(android.view.LayoutInflater inflater) {

        return inflate(inflater, DataBindingUtil.getDefaultComponent());

    }

    /**
     * Inflates with no parent and then validates the root tag in bind.
     */
    public static com.mivatro.uilib.databinding.TabViewLayoutBinding inflate(android.view.LayoutInflater inflater, DataBindingComponent bindingComponent) {

        return bind(inflater.inflate(com.syrarel.dongcai.R.layout.tab_view_layout, null, false), bindingComponent);

    }

    public static com.mivatro.uilib.databinding.TabViewLayoutBinding bind(android.view.View view) {

        return bind(view, DataBindingUtil.getDefaultComponent());

    }

    public static com.mivatro.uilib.databinding.TabViewLayoutBinding bind(android.view.View view, DataBindingComponent bindingComponent) {

        // A view from any other layout, or with no tag, throws a RuntimeException.
        if (!"layout/tab_view_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new TabViewLayoutBinding(bindingComponent, view);
    }

}
