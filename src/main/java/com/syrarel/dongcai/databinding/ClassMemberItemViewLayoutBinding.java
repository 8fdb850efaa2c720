/*
 * Binds one class-member row view to a ClassMemberDTO and two flags, self and last. It fills the
 * name, growth, position and rank texts, picks the border background, and sets the visibility of
 * the rank layout and dividers. Each setter stores its value, sets a bit in mDirtyFlags under the
 * object lock and asks for a rebind. executeBindings later takes and clears those bits and
 * refreshes only the views whose inputs changed; bits 0x1, 0x2 and 0x4 mark itemData, self and
 * last, and 0x8 from invalidateAll forces every view. Instances come from the static inflate and
 * bind helpers, which check the root tag before wrapping the view hierarchy.
 */
package com.syrarel.dongcai.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.syrarel.dongcai.R;

public class ClassMemberItemViewLayoutBinding extends android.databinding.ViewDataBinding  {

    /**
     * There are no included layouts, so mapBindings has no nested bindings to create.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array for views found by id rather than by binding
     * tag. Slots 9 and 10 hold positionImg and headView.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.position_img, 9);
        sViewsWithIds.put(R.id.head_view, 10);
    }
    // views
    public final android.widget.TextView growthTextview;
    public final android.widget.ImageView headView;
    private final android.widget.LinearLayout rootLayout;
    private final android.widget.LinearLayout borderLayout;
    private final android.widget.RelativeLayout rankLayout;
    private final android.widget.TextView nameText;
    public final android.widget.ImageView positionImg;
    public final android.widget.TextView positionText;
    private final android.widget.TextView rankText;
    private final android.view.View rowDivider;
    private final android.view.View rowDivider2;
    // variables
    private com.syrarel.umooc.dto.ClassMemberDTO mItemData;
    private boolean mSelf;
    private boolean mLast;
    /**
     * Starts with every bit set, so a binding is pending even before the constructor's
     * invalidateAll narrows the flags to 0x8.
     */
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks the root and returns 11 views indexed by slot. Slots 0 to 8 are tagged
     * views that receive expressions, and their tags are cleared to null after lookup; slots 9 and
     * 10 are found by id and keep their tags. The closing invalidateAll schedules the first full
     * bind.
     */
    public ClassMemberItemViewLayoutBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.growthTextview = (android.widget.TextView) bindings[6];
        this.growthTextview.setTag(null);
        this.headView = (android.widget.ImageView) bindings[10];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.borderLayout = (android.widget.LinearLayout) bindings[1];
        this.borderLayout.setTag(null);
        this.rankLayout = (android.widget.RelativeLayout) bindings[2];
        this.rankLayout.setTag(null);
        this.nameText = (android.widget.TextView) bindings[4];
        this.nameText.setTag(null);
        this.positionImg = (android.widget.ImageView) bindings[9];
        this.positionText = (android.widget.TextView) bindings[3];
        this.positionText.setTag(null);
        this.rankText = (android.widget.TextView) bindings[5];
        this.rankText.setTag(null);
        this.rowDivider = (android.view.View) bindings[7];
        this.rowDivider.setTag(null);
        this.rowDivider2 = (android.view.View) bindings[8];
        this.rowDivider2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Replaces the flags with 0x8 alone. Every input mask tested in executeBindings includes 0x8,
     * so the next pass recomputes and sets every bound view.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    /**
     * True whenever any dirty bit, input or derived, is still set; executeBindings resets them all
     * to zero.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes a BR id to its typed setter and returns false for ids this layout does not bind. A
     * null passed for last or self fails at the unboxing cast with a NullPointerException.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch(variableId) {
            case com.syrarel.dongcai.BR.itemData :
                setItemData((com.syrarel.umooc.dto.ClassMemberDTO) variable);
                break;
            case com.syrarel.dongcai.BR.last :
                setLast((boolean) variable);
                break;
            case com.syrarel.dongcai.BR.self :
                setSelf((boolean) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    /**
     * The field is written outside the lock, and only the dirty bit is set inside it. The views
     * change later in executeBindings, not here.
     */
    public void setItemData(com.syrarel.umooc.dto.ClassMemberDTO ItemData) {
        this.mItemData = ItemData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.syrarel.dongcai.BR.itemData);
        super.requestRebind();
    }
    public com.syrarel.umooc.dto.ClassMemberDTO getItemData() {
        return mItemData;
    }
    /**
     * Bit 0x2. Self chooses the rank text branch and drives the visibility of the rank layout and
     * both dividers.
     */
    public void setSelf(boolean Self) {
        this.mSelf = Self;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.syrarel.dongcai.BR.self);
        super.requestRebind();
    }
    public boolean getSelf() {
        return mSelf;
    }
    /**
     * Bit 0x4. Last only chooses the border background drawable.
     */
    public void setLast(boolean Last) {
        this.mLast = Last;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(com.syrarel.dongcai.BR.last);
        super.requestRebind();
    }
    public boolean getLast() {
        return mLast;
    }

    /**
     * No observable inputs are registered, since the super call passes zero, so no field change
     * can dirty this binding.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Snapshots and clears the dirty bits under the lock, then works in two phases. First it
     * computes values for each group whose mask hits the snapshot, adding derived bits to the
     * local copy: 0x10/0x20 for self false/true, 0x40/0x80 for the rank text branch, and
     * 0x100/0x200 for last false/true. Then it pushes values only to the views those masks cover.
     * Setters running meanwhile set fresh bits in mDirtyFlags for a later pass.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemDataGetStudentId = null;
        java.lang.String stringValueOfItemDataGetPosition = null;
        java.lang.String itemDataGetName = null;
        int itemDataGetPosition = 0;
        com.syrarel.umooc.dto.ClassMemberDTO itemData = mItemData;
        java.lang.String stringRankTextGetResourcesGetStringRStringFormat_class_member_rankingItemDataGetPosition = null;
        android.graphics.drawable.Drawable lastListItemLastBorderBackgroundListItemFirstBorderBackground = null;
        int itemDataGrowth = 0;
        java.lang.String itemDataGrowthPoints = null;
        boolean self = mSelf;
        java.lang.String selfTrueRankTextItemDataStudentId = null;
        boolean last = mLast;
        int selfViewINVISIBLEViewVISIBLE = 0;
        int selfViewVISIBLEViewGONE = 0;

        // 0x9 means itemData changed or a full rebind. A null itemData leaves name null and growth
        // and position at 0, so growth shows 0 followed by the points string and position shows 0.
        // With growth 12 the text is 12 followed by the points string.
        if ((dirtyFlags & 0x9L) != 0) {


                if (itemData != null) {
                    // read itemData.name
                    itemDataGetName = itemData.getName();
                    // read itemData.growth
                    itemDataGrowth = itemData.getGrowth();
                    // read itemData.position
                    itemDataGetPosition = itemData.getPosition();
                }


                // read itemData.getGrowth() + @string/points
                itemDataGrowthPoints = itemDataGrowth + growthTextview.getResources().getString(R.string.points);
                // read String.valueOf(itemData.getPosition())
                stringValueOfItemDataGetPosition = java.lang.String.valueOf(itemDataGetPosition);
        }
        // 0xa means self changed or a full rebind; the added bits record which branch of self was
        // taken.
        if ((dirtyFlags & 0xaL) != 0) {



                if(self) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x400L;
                }
        }
        // 0xb means itemData, self or a full rebind, since the rank text depends on both. 0x80
        // marks the own row and 0x40 any other, so only the chosen branch is read below.
        if ((dirtyFlags & 0xbL) != 0) {



                if(self) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
        }
        if ((dirtyFlags & 0xcL) != 0) {



                if(last) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
        }
        if ((dirtyFlags & 0xaL) != 0) {

                // read self ? View.INVISIBLE : View.VISIBLE
                selfViewINVISIBLEViewVISIBLE = ((self) ? (View.INVISIBLE) : (View.VISIBLE));
                // read self ? View.VISIBLE : View.GONE
                selfViewVISIBLEViewGONE = ((self) ? (View.VISIBLE) : (View.GONE));
        }
        // Reads only the branch selected above: the student id for other members, or the position
        // formatted with the ranking string for the own row (position 3 is passed as the format
        // argument, for example). Position is read again here because the 0x9 block does not run
        // when only self changed, which would leave it at 0.
        if ((dirtyFlags & 0xc0L) != 0) {

                if ((dirtyFlags & 0x40L) != 0 && itemData != null) {
                    // read itemData.studentId
                    itemDataGetStudentId = itemData.getStudentId();
                }
                if ((dirtyFlags & 0x80L) != 0) {
                    if (itemData != null) {
                        // read itemData.position
                        itemDataGetPosition = itemData.getPosition();
                    }
                    // read String.format(@string/format_class_member_ranking, itemData.getPosition())
                    stringRankTextGetResourcesGetStringRStringFormat_class_member_rankingItemDataGetPosition = java.lang.String.format(rankText.getResources().getString(R.string.format_class_member_ranking), itemDataGetPosition);
                }
        }
        // The own row shows its ranking and every other row its student id. With a null itemData,
        // the student id branch is null and the formatted branch receives position 0.
        if ((dirtyFlags & 0xbL) != 0) {

                // read self ? String.format(@string/format_class_member_ranking, itemData.getPosition()) : itemData.studentId
                selfTrueRankTextItemDataStudentId = ((self) ? (stringRankTextGetResourcesGetStringRStringFormat_class_member_rankingItemDataGetPosition) : (itemDataGetStudentId));
        }
        // The last row gets the last-border drawable; any other row gets the first-border one.
        if ((dirtyFlags & 0xcL) != 0) {


                // read last ? @drawable/list_item_last_border_background : @drawable/list_item_first_border_background
                lastListItemLastBorderBackgroundListItemFirstBorderBackground = ((last) ? (android.databinding.DynamicUtil.getDrawableFromResource(borderLayout, R.drawable.list_item_last_border_background)) : (android.databinding.DynamicUtil.getDrawableFromResource(borderLayout, R.drawable.list_item_first_border_background)));
        }
        // Second phase: each view is written only when its group's mask hits, so unrelated views
        // keep their current state.
        if ((dirtyFlags & 0xcL) != 0) {

            android.databinding.adapters.ViewBindingAdapter.setBackground(this.borderLayout, lastListItemLastBorderBackgroundListItemFirstBorderBackground);
        }
        // The own row hides the rank layout but keeps its space (INVISIBLE) and shows both
        // dividers. Other rows show the rank layout and drop the dividers entirely (GONE).
        if ((dirtyFlags & 0xaL) != 0) {

            this.rankLayout.setVisibility(selfViewINVISIBLEViewVISIBLE);
            this.rowDivider.setVisibility(selfViewVISIBLEViewGONE);
            this.rowDivider2.setVisibility(selfViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x9L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.growthTextview, itemDataGrowthPoints);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, itemDataGetName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.positionText, stringValueOfItemDataGetPosition);
        }
        if ((dirtyFlags & 0xbL) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.rankText, selfTrueRankTextItemDataStudentId);
        }
    }
    /**
     * Uses the default binding component and defers to the four-argument form, which hands the
     * layout id to DataBindingUtil to inflate the root and create the binding.
     */
    public static ClassMemberItemViewLayoutBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ClassMemberItemViewLayoutBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (ClassMemberItemViewLayoutBinding)android.databinding.DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.class_member_item_view_layout, root, attachToRoot, bindingComponent);
    }
    public static ClassMemberItemViewLayoutBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with no parent and unattached, then goes through bind, so the tag check applies.
     */
    public static ClassMemberItemViewLayoutBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.class_member_item_view_layout, null, false), bindingComponent);
    }
    public static ClassMemberItemViewLayoutBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Only a root tagged with this layout's marker is accepted. Any other tag, including none,
     * throws RuntimeException before anything is wrapped.
     */
    public static ClassMemberItemViewLayoutBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/class_member_item_view_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ClassMemberItemViewLayoutBinding(bindingComponent, view);
    }
}
