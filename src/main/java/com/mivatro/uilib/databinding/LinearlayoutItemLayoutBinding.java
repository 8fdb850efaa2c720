/*
 * Binds a list-item layout's title text and an unread-count badge to two variables. Each setter
 * stores its value, ORs a dirty bit under the instance lock, notifies property listeners and
 * requests a rebind; executeBindings later takes and clears those bits and writes only the views
 * whose inputs changed. The static inflate and bind methods create an instance from the layout
 * resource or an existing view tree. The constructor maps that tree into fields and then marks
 * everything dirty, so the first pass writes both views.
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

public class LinearlayoutItemLayoutBinding extends ViewDataBinding {

    /**
     * No included sub-layouts, so mapBindings receives null for includes.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps view ids to slots in the bindings array: slots 3 to 7 are views located by id, while
     * slots 0 to 2 are the root, the title view and the badge, which mapBindings finds by their
     * binding tags.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.top_line, 3);
        sViewsWithIds.put(R.id.icon, 4);
        sViewsWithIds.put(R.id.right_icon, 5);
        sViewsWithIds.put(R.id.right_text, 6);
        sViewsWithIds.put(R.id.bottom_line, 7);
    }

    /**
     * Root and title view stay private because only executeBindings writes to them.
     */
    private final RelativeLayout mboundView0;

    private final TextView mboundView1;
    public final View bottomLine;
    public final ImageView icon;

    private String mTitle;
    public final TextView mineMessageNum;

    /**
     * A primitive defaulting to 0, so before any setter runs the first pass hides the badge and
     * gives it the text "0".
     */
    private int mUnReadMessageNumber;

    public final ImageView rightIcon;

    public final TextView rightText;

    public final View topLine;

    /**
     * Starts with every bit set, so hasPendingBindings is already true before invalidateAll runs.
     * Bit 0x1 is the title, 0x2 the unread count, 0x4 a full invalidate; 0x8 and 0x10 appear only
     * in executeBindings' local copy.
     */
    private long mDirtyFlags = -1L;

    public LinearlayoutItemLayoutBinding(DataBindingComponent bindingComponent, View root) {

        super(bindingComponent, root, 0);

        // Eight slots because the highest index used, for the bottom line, is 7.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);

        this.bottomLine = (View) bindings[7];

        this.icon = (ImageView) bindings[4];

        this.mboundView0 = (RelativeLayout) bindings[0];

        // Clears the binding marker tags once the views are mapped; this is done only for the
        // tag-located views.
        this.mboundView0.setTag(null);

        this.mboundView1 = (TextView) bindings[1];

        this.mboundView1.setTag(null);

        this.mineMessageNum = (TextView) bindings[2];

        this.mineMessageNum.setTag(null);

        this.rightIcon = (ImageView) bindings[5];

        this.rightText = (TextView) bindings[6];

        this.topLine = (View) bindings[3];

        // Stores this binding on the root view so DataBindingUtil can retrieve it from the view
        // later.
        setRootTag(root);

        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns 0x4 rather than ORing it; 0x4 is in both the 0x5 and 0x6 masks, so it forces
            // the title and the badge to update.
            mDirtyFlags = 0x4L;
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
     * BR.title and BR.unReadMessageNumber must match the ids passed to notifyPropertyChanged. A null Integer for
     * BR.unReadMessageNumber throws NullPointerException when unboxed.
     */
    public boolean setVariable(int variableId, Object variable) {

        switch (variableId) {

            case com.mivatro.uilib.BR.title:

                setTitle((String) variable);

                return true;

            case com.mivatro.uilib.BR.unReadMessageNumber:

                setUnReadMessageNumber((Integer) variable);

                return true;

            default:

                return false;

        }

    }

    /**
     * Several setter calls made before the next pass only OR more bits, so they are all applied in
     * one executeBindings.
     */
    public void setTitle(String title) {

        this.mTitle = title;

        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }

        notifyPropertyChanged(com.mivatro.uilib.BR.title);

        super.requestRebind();

    }

    public String getTitle() {

        return mTitle;

    }

    /**
     * Takes an int, so the Integer cast in setVariable is unboxed here.
     */
    public void setUnReadMessageNumber(int unReadMessageNumber) {

        this.mUnReadMessageNumber = unReadMessageNumber;

        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }

        notifyPropertyChanged(com.mivatro.uilib.BR.unReadMessageNumber);

        super.requestRebind();

    }

    public int getUnReadMessageNumber() {

        return mUnReadMessageNumber;

    }

    /**
     * No observable fields are tracked, so every field-change callback reports that no rebind is
     * needed.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        // Snapshot and reset happen under the lock, so a setter that runs during the pass sets
        // fresh bits for the next pass and its change is not lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean unReadMessageNumberJavaLangObjectNullboolean = false;
        java.lang.String title = mTitle;
        java.lang.String unReadMessageNumberGetInteger = null;
        int unReadMessageNumberJavaLangObjectNullbooleanViewVISIBLEViewGONEInteger0 = 0;
        int unReadMessageNumber = mUnReadMessageNumber;

        // Mask 0x6 means the count changed or a full invalidate. For example, a count of 3 gives
        // the text "3" and VISIBLE, and 0 gives "0" and GONE; negative counts also show, because
        // the test is only != 0.
        if ((dirtyFlags & 0x6L) != 0) {

            // read String.valueOf(unReadMessageNumber)
            unReadMessageNumberGetInteger = java.lang.String.valueOf(unReadMessageNumber);
            // read unReadMessageNumber != 0
            unReadMessageNumberJavaLangObjectNullboolean = ((unReadMessageNumber) != (0));
            // Records which branch was taken in the local dirtyFlags copy only; mDirtyFlags is not
            // touched.
            if ((dirtyFlags & 0x6L) != 0) {
                if (unReadMessageNumberJavaLangObjectNullboolean) {
                    dirtyFlags |= 0x10L;
                } else {
                    dirtyFlags |= 0x8L;
                }
            }


            unReadMessageNumberJavaLangObjectNullbooleanViewVISIBLEViewGONEInteger0 = (unReadMessageNumberJavaLangObjectNullboolean) ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        // Mask 0x5 means the title changed or a full invalidate.
        if ((dirtyFlags & 0x5L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, title);
        }
        // Visibility and text are written in the same step, so a GONE badge still holds the
        // current count.
        if ((dirtyFlags & 0x6L) != 0) {

            this.mineMessageNum.setVisibility(unReadMessageNumberJavaLangObjectNullbooleanViewVISIBLEViewGONEInteger0);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mineMessageNum, unReadMessageNumberGetInteger);
        }
    }

    public static com.mivatro.uilib.databinding.LinearlayoutItemLayoutBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {

        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());

    }

    /**
     * Inflates through DataBindingUtil with an optional parent; the layout id comes from the R
     * class of com.syrarel.dongcai, not from this module's R.
     */
    public static com.mivatro.uilib.databinding.LinearlayoutItemLayoutBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {

        return DataBindingUtil.<LinearlayoutItemLayoutBinding>inflate(inflater, com.syrarel.dongcai.R.layout.linearlayout_item_layout, root, attachToRoot, bindingComponent);
    }

    public static com.mivatro.uilib.databinding.LinearlayoutItemLayoutBinding inflate(android.view.LayoutInflater inflater) {

        return inflate(inflater, DataBindingUtil.getDefaultComponent());

    }

    /**
     * Inflates without a parent and then goes through bind, so the root tag check applies.
     */
    public static com.mivatro.uilib.databinding.LinearlayoutItemLayoutBinding inflate(android.view.LayoutInflater inflater, DataBindingComponent bindingComponent) {

        return bind(inflater.inflate(com.syrarel.dongcai.R.layout.linearlayout_item_layout, null, false), bindingComponent);

    }

    public static com.mivatro.uilib.databinding.LinearlayoutItemLayoutBinding bind(android.view.View view) {

        return bind(view, DataBindingUtil.getDefaultComponent());

    }

    public static com.mivatro.uilib.databinding.LinearlayoutItemLayoutBinding bind(android.view.View view, DataBindingComponent bindingComponent) {

        // The root must carry this layout's marker tag; any other view, or one with no tag, throws
        // a RuntimeException naming the tag it found.
        if (!"layout/linearlayout_item_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LinearlayoutItemLayoutBinding(bindingComponent, view);
    }

}
