/*
 * Binds one class-member list row. A ClassMemberDTO and two flags, Last and Self, fill in the
 * name, growth points, position and ranking-or-student-id text, choose the row background and
 * toggle which views show. Each setter stores its value, sets its own dirty bit under the object
 * lock and requests a rebind. executeBindings later takes and clears the bits in one locked step,
 * then recomputes and writes only the outputs whose inputs changed. The 0x8 bit set by
 * invalidateAll is in every mask, so the first pass after construction writes every view.
 */
package com.syrarel.dongcai.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.syrarel.dongcai.R;

/**
 * <p>Generated BindingImpl for {@link ClassMemberItemViewLayoutBinding}.</p>
 */
public class ClassMemberItemViewLayoutBindingImpl extends ClassMemberItemViewLayoutBinding  {

    /**
     * No included layouts, so mapBindings only has to walk this layout's own views.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps position_img and head_view to slots 9 and 10. These views carry no expressions, so
     * mapBindings finds them by id, not by tag, and they go straight to the parent constructor.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.position_img, 9);
        sViewsWithIds.put(R.id.head_view, 10);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    @NonNull
    private final android.widget.RelativeLayout mboundView2;
    @NonNull
    private final android.widget.TextView mboundView4;
    @NonNull
    private final android.widget.TextView mboundView5;
    @NonNull
    private final android.view.View mboundView7;
    @NonNull
    private final android.view.View mboundView8;

    /**
     * The slots array has 11 entries: slots 0–8 hold the tagged views with expressions, and slots
     * 9–10 hold the two id-only views.
     */
    public ClassMemberItemViewLayoutBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ClassMemberItemViewLayoutBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 6, 10, 9 and 3 become the parent's view fields, among them growthTextview and
        // positionText used below; the other tagged slots are kept here as mboundView fields.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[3]
            );
        // Clears the tag that mapBindings used to locate this view; each tagged view gets the same
        // treatment below.
        this.growthTextview.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.RelativeLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView7 = (android.view.View) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.view.View) bindings[8];
        this.mboundView8.setTag(null);
        this.positionText.setTag(null);
        // Stores this binding on the root view so the binding can later be looked up from the
        // view.
        setRootTag(root);
        // Must come after every view field is assigned, because the rebind it schedules reads all
        // of them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: the single 0x8 bit already selects every block in
                // executeBindings, so earlier variable bits add nothing.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Only bits 0x1–0x8 ever reach this field; the branch bits 0x10–0x800 are set on
            // executeBindings' local copy alone.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 9, 8 and 10 match the notifyPropertyChanged ids of the setters; any other id returns
        // false. Last and Self must be non-null Booleans, because they are unboxed for the
        // setters.
        if (9 == variableId) {
            setItemData((com.syrarel.umooc.dto.ClassMemberDTO) variable);
        }
        else if (8 == variableId) {
            setLast((java.lang.Boolean) variable);
        }
        else if (10 == variableId) {
            setSelf((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemData(@Nullable com.syrarel.umooc.dto.ClassMemberDTO ItemData) {
        // The field is assigned before the dirty bit is set, so the pass that sees the bit also
        // sees the new value.
        this.mItemData = ItemData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Override
    public void setLast(boolean Last) {
        this.mLast = Last;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Override
    public void setSelf(boolean Self) {
        this.mSelf = Self;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Copying and zeroing the bits in one locked step means a setter that runs during this
        // pass sets a fresh bit and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String androidStringFormatMboundView5ResourcesGetStringIdFormatClassMemberRanking = null;
        // localize variables for thread safety
        // ItemData
        com.syrarel.umooc.dto.ClassMemberDTO ItemData = mItemData;
        // Last
        boolean Last = mLast;
        // Last ? @drawable/list_item_last_border_background : @drawable/list_item_first_border_background
        android.graphics.drawable.Drawable LastMboundView1ResourcesGetDrawableLastBorderV1MboundView1ResourcesGetDrawableFirstBorderV1 = null;
        java.lang.String ItemDataGrowthResourcesGetStringIdPoints = null;
        // Self
        boolean self = mSelf;
        int selfViewINVISIBLEViewVISIBLE = 0;
        // Self ? @string/format_class_member_ranking : ItemData.studentId
        java.lang.String MboundView5SelfFormatClassMemberRankingItemDataStudentId = null;
        int selfViewVISIBLEViewGONE = 0;
        int itemDataPosition = 0;
        String itemDataGetPosition;
        itemDataGetPosition = null;
        int itemDataGrowth = 0;
        String itemDataStudentId;
        itemDataStudentId = null;
        String itemDataGetName;
        itemDataGetName = null;

        // 0x9 means ItemData changed or a full rebind is due.
        if ((dirtyFlags & 0x9L) != 0) {



                // With a null ItemData, growth and position stay 0 and the name stays null, so the
                // row shows "0" as the position and the points text starting with "0".
                if (ItemData != null) {
                    // read ItemData.growth
                    itemDataGrowth = ItemData.getGrowth();
                    // read ItemData.position
                    itemDataPosition = ItemData.getPosition();
                    // read ItemData.name
                    itemDataGetName = ItemData.getName();
                }


                // For a growth of 25, the text is "25" followed directly by the points string.
                ItemDataGrowthResourcesGetStringIdPoints = itemDataGrowth + growthTextview.getResources().getString(R.string.points);
                // read String.valueOf(ItemData.position)
                itemDataGetPosition = String.valueOf(itemDataPosition);
        }
        if ((dirtyFlags & 0xaL) != 0) {

                if((dirtyFlags & 0xaL) != 0) {
                    if(Last) {
                            // These branch bits only mark which drawable was chosen on the local
                            // copy; no later block tests 0x400 or 0x800.
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }


                // read Last ? @drawable/list_item_last_border_background : @drawable/list_item_first_border_background
                LastMboundView1ResourcesGetDrawableLastBorderV1MboundView1ResourcesGetDrawableFirstBorderV1 = Last ? getDrawableFromResource(mboundView1, R.drawable.list_item_last_border_background) : getDrawableFromResource(mboundView1, R.drawable.list_item_first_border_background);
        }
        // 0xd covers ItemData, Self and a full rebind, because the mboundView5 text depends on
        // both variables.
        if ((dirtyFlags & 0xdL) != 0) {
                if((dirtyFlags & 0xcL) != 0) {
                    if(self) {
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                            dirtyFlags |= 0x100L;
                    }
                }
                // Bit 0x80 (self) later selects the ranking text, and 0x40 selects the student id.
                if((dirtyFlags & 0xdL) != 0) {
                    if(self) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }

                if ((dirtyFlags & 0xcL) != 0) {
                    // read Self ? View.INVISIBLE : View.VISIBLE
                    selfViewINVISIBLEViewVISIBLE = ((self) ? (View.INVISIBLE) : (View.VISIBLE));

                    // read Self ? View.VISIBLE : View.GONE
                    selfViewVISIBLEViewGONE = ((self) ? (View.VISIBLE) : (View.GONE));
                }
        }
        // Reached only when the 0xd block above set one of the two text branches.
        if ((dirtyFlags & 0xc0L) != 0) {

            if ((dirtyFlags & 0x80L) != 0) {

                    // The position is read again because the first read only happens under 0x9; if
                    // only Self changed, itemDataPosition would still be 0 here.
                    if (ItemData != null) {
                        // read itemData.position
                        itemDataPosition = ItemData.getPosition();
                    }


                    // For position 3, the format_class_member_ranking string is filled with the
                    // Integer 3.
                    androidStringFormatMboundView5ResourcesGetStringIdFormatClassMemberRanking = String.format(mboundView5.getResources().getString(R.string.format_class_member_ranking), Integer.valueOf(itemDataPosition));
            }
            // The student id is read only for rows that are not Self.
            if ((dirtyFlags & 0x40L) != 0 && ItemData != null) {
                // read itemData.studentId
                itemDataStudentId = ItemData.getStudentId();
            }
        }
        // Self rows show the ranking text; other rows show the student id, which is null when
        // ItemData is null.
        if ((dirtyFlags & 0xdL) != 0) {
                // read Self ? @string/format_class_member_ranking : ItemData.studentId
                MboundView5SelfFormatClassMemberRankingItemDataStudentId = ((self) ? (androidStringFormatMboundView5ResourcesGetStringIdFormatClassMemberRanking) : (itemDataStudentId));
        }
        if ((dirtyFlags & 0x9L) != 0) {

            // The texts from the 0x9 block are applied only when ItemData or a full rebind is
            // dirty.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.growthTextview, ItemDataGrowthResourcesGetStringIdPoints);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, itemDataGetName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.positionText, itemDataGetPosition);
        }
        if ((dirtyFlags & 0xaL) != 0) {

            android.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView1, LastMboundView1ResourcesGetDrawableLastBorderV1MboundView1ResourcesGetDrawableFirstBorderV1);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            // All three visibilities depend only on Self, so they are written together under 0xc.
            this.mboundView2.setVisibility(selfViewINVISIBLEViewVISIBLE);
            this.mboundView7.setVisibility(selfViewVISIBLEViewGONE);
            this.mboundView8.setVisibility(selfViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, MboundView5SelfFormatClassMemberRankingItemDataStudentId);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): ItemData
        flag 1 (0x2L): Last
        flag 2 (0x4L): Self
        flag 3 (0x8L): null
        flag 4 (0x10L), 5 (0x20L), 8 (0x100L), 9 (0x200L): Self branches of the visibilities
        flag 6 (0x40L), 7 (0x80L): Self branches of the mboundView5 text
        flag 10 (0x400L), 11 (0x800L): Last branches of the background
    flag mapping end*/
}
