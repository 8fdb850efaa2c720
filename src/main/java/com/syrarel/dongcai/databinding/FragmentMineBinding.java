/*
 * Binds the profile screen view to an Account, a Growth record, a class size and an unread-message
 * count. It fills the user name, level title, growth value, class size and the
 * growth-or-achievement label, and passes the unread count to the message row. Setters record bits
 * 0x1 classSize, 0x2 account, 0x4 growth and 0x8 unread in mDirtyFlags under the object lock and
 * request a rebind, while invalidateAll sets 0x10 to refresh everything. executeBindings drains
 * those bits, computes each value once and writes only the views whose inputs changed. The level
 * text couples growth and account: a missing title falls back to a default chosen from the user's
 * role.
 */
package com.syrarel.dongcai.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;

import com.syrarel.dongcai.R;

public class FragmentMineBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Id-to-slot map for views located by id. Slots 7 through 16 hold the scroll view, layouts,
     * header image and labels that carry no bound expression.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.mine_scroll, 7);
        sViewsWithIds.put(R.id.top_rela, 8);
        sViewsWithIds.put(R.id.head_rela, 9);
        sViewsWithIds.put(R.id.header_imageview, 10);
        sViewsWithIds.put(R.id.mine_person_set_rela, 11);
        sViewsWithIds.put(R.id.mine_setting_rela, 12);
        sViewsWithIds.put(R.id.my_class_rela, 13);
        sViewsWithIds.put(R.id.tv1, 14);
        sViewsWithIds.put(R.id.class_status_textview, 15);
        sViewsWithIds.put(R.id.growth_layout, 16);
    }
    // views
    public final android.widget.TextView classSize;
    public final android.widget.TextView classStatusTextview;
    public final android.widget.RelativeLayout growthLayout;
    public final android.widget.RelativeLayout headRela;
    public final ImageView headerImageview;
    private final android.widget.RelativeLayout rootLayout;
    private final android.widget.TextView levelText;
    private final android.widget.TextView growthValueText;
    public final com.mivatro.uilib.common.LinearLayoutItemView mineMessageRela;
    public final android.widget.RelativeLayout minePersonSetRela;
    public final android.widget.ScrollView mineScroll;
    public final com.mivatro.uilib.common.LinearLayoutItemView mineSettingRela;
    public final android.widget.RelativeLayout myClassRela;
    public final android.widget.RelativeLayout topRela;
    public final android.widget.TextView tv1;
    public final android.widget.TextView tv2;
    public final android.widget.TextView usernameTextview;
    // variables
    private com.syrarel.umooc.model.Account mAccount;
    private com.syrarel.umooc.model.Growth mGrowth;
    private int mClassSize;
    private int mUnReadMessageNumber;
    /**
     * All bits stay set until the constructor's invalidateAll replaces them with 0x10.
     */
    private long mDirtyFlags = -1L;

    /**
     * mapBindings returns 17 views by slot. Tagged slots 0 to 6 carry expressions and have their
     * tags cleared, while slots 7 to 16, found by id, keep theirs. mineMessageRela is a
     * LinearLayoutItemView and receives the unread count through its own setter.
     */
    public FragmentMineBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds);
        this.classSize = (android.widget.TextView) bindings[4];
        this.classSize.setTag(null);
        this.classStatusTextview = (android.widget.TextView) bindings[15];
        this.growthLayout = (android.widget.RelativeLayout) bindings[16];
        this.headRela = (android.widget.RelativeLayout) bindings[9];
        this.headerImageview = (ImageView) bindings[10];
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.levelText = (android.widget.TextView) bindings[2];
        this.levelText.setTag(null);
        this.growthValueText = (android.widget.TextView) bindings[6];
        this.growthValueText.setTag(null);
        this.mineMessageRela = (com.mivatro.uilib.common.LinearLayoutItemView) bindings[3];
        this.mineMessageRela.setTag(null);
        this.minePersonSetRela = (android.widget.RelativeLayout) bindings[11];
        this.mineScroll = (android.widget.ScrollView) bindings[7];
        this.mineSettingRela = (com.mivatro.uilib.common.LinearLayoutItemView) bindings[12];
        this.myClassRela = (android.widget.RelativeLayout) bindings[13];
        this.topRela = (android.widget.RelativeLayout) bindings[8];
        this.tv1 = (android.widget.TextView) bindings[14];
        this.tv2 = (android.widget.TextView) bindings[5];
        this.tv2.setTag(null);
        this.usernameTextview = (android.widget.TextView) bindings[1];
        this.usernameTextview.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * 0x10 appears in every input mask below (0x11, 0x12, 0x14, 0x16, 0x18), so one pass after
     * this rewrites every bound view.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    /**
     * Any leftover bit means executeBindings still has work to do.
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
     * Returns false for unknown ids. classSize and unReadMessageNumber are unboxed from Object, so
     * passing null for either throws NullPointerException.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch(variableId) {
            case com.syrarel.dongcai.BR.account :
                setAccount((com.syrarel.umooc.model.Account) variable);
                break;
            case com.syrarel.dongcai.BR.growth :
                setGrowth((com.syrarel.umooc.model.Growth) variable);
                break;
            case com.syrarel.dongcai.BR.classSize :
                setClassSize((int) variable);
                break;
            case com.syrarel.dongcai.BR.unReadMessageNumber :
                setUnReadMessageNumber((int) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    /**
     * Account feeds the user name, the growth-or-achievement label and, through the role, the
     * default level text, so bit 0x2 appears in masks 0x12 and 0x16.
     */
    public void setAccount(com.syrarel.umooc.model.Account Account) {
        this.mAccount = Account;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.syrarel.dongcai.BR.account);
        super.requestRebind();
    }
    public com.syrarel.umooc.model.Account getAccount() {
        return mAccount;
    }
    /**
     * Bit 0x4 covers the growth value and the level title, through masks 0x14 and 0x16.
     */
    public void setGrowth(com.syrarel.umooc.model.Growth Growth) {
        this.mGrowth = Growth;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(com.syrarel.dongcai.BR.growth);
        super.requestRebind();
    }
    public com.syrarel.umooc.model.Growth getGrowth() {
        return mGrowth;
    }
    /**
     * Bit 0x1 only updates the class size text.
     */
    public void setClassSize(int ClassSize) {
        this.mClassSize = ClassSize;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.syrarel.dongcai.BR.classSize);
        super.requestRebind();
    }
    public int getClassSize() {
        return mClassSize;
    }
    /**
     * Bit 0x8 only reaches the message row's unread count, through mask 0x18.
     */
    public void setUnReadMessageNumber(int UnReadMessageNumber) {
        this.mUnReadMessageNumber = UnReadMessageNumber;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(com.syrarel.dongcai.BR.unReadMessageNumber);
        super.requestRebind();
    }
    public int getUnReadMessageNumber() {
        return mUnReadMessageNumber;
    }

    /**
     * Zero observable fields are passed to the super constructor, so nothing is tracked here.
     * Changes made inside an Account or Growth object do not trigger a rebind; the setter must be
     * called again.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Takes and clears the dirty bits under the lock, then computes values group by group. Derived
     * bits 0x200/0x400 record isStu, 0x80/0x100 record whether the growth title is non-null or
     * null, and 0x20/0x40 record whether the role equals ROLE_STU. The final blocks write only
     * views whose masks hit.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int classSize = mClassSize;
        com.syrarel.table.UserInfo accountGetUser = null;
        java.lang.String stringValueOfClassSize = null;
        java.lang.String accountGetUserGetName = null;
        com.syrarel.umooc.model.Account account = mAccount;
        java.lang.String accountIsStuGrowthAchievement = null;
        java.lang.String growthText = null;
        java.lang.String growthTitleGrowthGetTitle = null;
        java.lang.String growthTitleOrDefaultLevel = null;
        com.syrarel.umooc.model.Growth growth = mGrowth;
        int growthGetGrowth = 0;
        int unReadMessageNumberGet = mUnReadMessageNumber;
        int accountGetUserGetRole = 0;
        boolean accountGetUserGetRoleInt9 = false;
        boolean growthTitleGrowthGetTitleNull = false;
        boolean accountIsStu = false;

        // A class size of 25 becomes the text 25. On a full rebind with no setter call, the int
        // default 0 shows as 0.
        if ((dirtyFlags & 0x11L) != 0) {

                // read String.valueOf(classSize)
                stringValueOfClassSize = java.lang.String.valueOf(classSize);
        }
        // A null account leaves the user and name null and isStu false, so the label falls back to
        // the achievement string. Students get the growth string.
        if ((dirtyFlags & 0x12L) != 0) {

                if (account != null) {
                    // read account.user
                    accountGetUser = account.getUser();
                    // read account.isStu()
                    accountIsStu = account.isStu();
                }

                if((dirtyFlags & 0x12L) != 0) {
                    if(accountIsStu) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }
                if (accountGetUser != null) {
                    // read account.getUser().getName()
                    accountGetUserGetName = accountGetUser.getName();
                }
                if(accountIsStu) {
                        // read @string/growth
                        accountIsStuGrowthAchievement = tv2.getResources().getString(R.string.growth);
                }
                else {
                        // read @string/achievement
                        accountIsStuGrowthAchievement = tv2.getResources().getString(R.string.achievement);
                }
        }
        // A null growth reads as 0, so the growth value text shows 0.
        if ((dirtyFlags & 0x14L) != 0) {

                if (growth != null) {
                    // read growth.getGrowth()
                    growthGetGrowth = growth.getGrowth();
                }
                // read String.valueOf(growth.getGrowth())
                growthText = java.lang.String.valueOf(growthGetGrowth);
        }
        // Mask 0x16 includes account because the fallback level text depends on the account's role
        // as well as on growth.
        if ((dirtyFlags & 0x16L) != 0) {

                if (growth != null) {
                    // read growth.getTitle()
                    growthTitleGrowthGetTitle = growth.getTitle();
                }

                // read growth.getTitle() == null
                growthTitleGrowthGetTitleNull = (growthTitleGrowthGetTitle) == (null);
                if((dirtyFlags & 0x16L) != 0) {
                    if(growthTitleGrowthGetTitleNull) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
        }
        // Runs only when the title is null. The user is read again because this block can run
        // without the 0x12 block, for example when only growth changed. With no account or user,
        // the role stays 0 before the ROLE_STU comparison.
        if ((dirtyFlags & 0x100L) != 0) {

                if (account != null) {
                    // read account.user
                    accountGetUser = account.getUser();
                }
                if (accountGetUser != null) {
                    // read account.getUser().getRole()
                    accountGetUserGetRole = accountGetUser.getRole();
                }

                // read account.getUser().getRole() == 9
                accountGetUserGetRoleInt9 = (accountGetUserGetRole) == (com.syrarel.table.UserInfo.ROLE_STU);
                if((dirtyFlags & 0x100L) != 0) {
                    if(accountGetUserGetRoleInt9) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
        }

        // A student role gets the student default level string; any other role gets the teacher
        // default.
        if ((dirtyFlags & 0x100L) != 0) {

                // read account.getUser().getRole() == 9 ? @string/growth_student_level_default : @string/growth_teacher_level_default
                growthTitleOrDefaultLevel = ((accountGetUserGetRoleInt9) ? (levelText.getResources().getString(R.string.growth_student_level_default)) : (levelText.getResources().getString(R.string.growth_teacher_level_default)));
        }
        // A non-null title wins; otherwise the default picked above is used. For example, growth
        // set with a null title and an account whose user role equals ROLE_STU yields the student
        // default level text.
        if ((dirtyFlags & 0x16L) != 0) {

                // read growth.getTitle() == null ? default level text : growth.getTitle()
                growthTitleOrDefaultLevel = ((growthTitleGrowthGetTitleNull) ? ((growthTitleOrDefaultLevel)) : (growthTitleGrowthGetTitle));
        }
        if ((dirtyFlags & 0x11L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.classSize, stringValueOfClassSize);
        }
        if ((dirtyFlags & 0x16L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.levelText, growthTitleOrDefaultLevel);
        }
        if ((dirtyFlags & 0x14L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.growthValueText, growthText);
        }
        // 0x18 means the unread count changed or a full rebind. The value goes straight to the
        // message row's setUnreadNum.
        if ((dirtyFlags & 0x18L) != 0) {

            this.mineMessageRela.setUnreadNum(unReadMessageNumberGet);
        }
        // Both texts depend only on account, so they share mask 0x12.
        if ((dirtyFlags & 0x12L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.tv2, accountIsStuGrowthAchievement);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.usernameTextview, accountGetUserGetName);
        }
    }
    /**
     * Uses the default binding component and defers to the four-argument form, which hands the
     * fragment_mine layout id to DataBindingUtil.
     */
    public static FragmentMineBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentMineBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (FragmentMineBinding)android.databinding.DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.fragment_mine, root, attachToRoot, bindingComponent);
    }
    public static FragmentMineBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates detached from any parent, then checks the tag through bind.
     */
    public static FragmentMineBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_mine, null, false), bindingComponent);
    }
    public static FragmentMineBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Rejects a root whose tag is not this layout's marker with RuntimeException; only a matching
     * root is wrapped.
     */
    public static FragmentMineBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/fragment_mine_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentMineBinding(bindingComponent, view);
    }
}
