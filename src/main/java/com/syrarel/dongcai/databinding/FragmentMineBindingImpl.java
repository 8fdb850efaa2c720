/*
 * Binds the "mine" page. Class size, unread message count, Account and Growth feed the class size
 * text, user name, level title, growth number, the growth/achievement label on tv2 and the unread
 * count on mineMessageRela. The setters mark bits 0x1 ClassSize, 0x2 unread count, 0x4 Account and
 * 0x8 Growth, then request a rebind. executeBindings takes and clears the bits, recomputes only
 * the expressions whose inputs changed and writes the matching views. When Growth has no title,
 * the level text falls back to a default string chosen by the account user's role, and that role
 * is read only in that case.
 */
package com.syrarel.dongcai.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.syrarel.dongcai.R;

/**
 * <p>Generated BindingImpl for {@link FragmentMineBinding}.</p>
 */
public class FragmentMineBindingImpl extends FragmentMineBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Ten views without expressions are found by id and placed in slots 7–16.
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
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView6;

    public FragmentMineBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 17 slots: 0–6 for tagged views with expressions, 7–16 for the id-only views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private FragmentMineBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Fourteen views go to the parent's fields, including classSize, mineMessageRela, tv2 and
        // usernameTextview used below; the root and text views 2 and 6 stay here.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[15]
            , (android.widget.RelativeLayout) bindings[16]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.ImageView) bindings[10]
            , (com.mivatro.uilib.common.LinearLayoutItemView) bindings[3]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.ScrollView) bindings[7]
            , (com.mivatro.uilib.common.LinearLayoutItemView) bindings[12]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[1]
            );
        // Clears the tags mapBindings used to locate the tagged views.
        this.classSize.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mineMessageRela.setTag(null);
        this.tv2.setTag(null);
        this.usernameTextview.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x10 appears in every mask below, so a full pass writes all six views.
                mDirtyFlags = 0x10L;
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
        // Ids 7, 5, 15 and 12 match the setters' notifyPropertyChanged ids. ClassSize and
        // UnReadMessageNumber must be non-null Integers, because the casts unbox them.
        if (7 == variableId) {
            setClassSize((int) variable);
        }
        else if (5 == variableId) {
            setUnReadMessageNumber((int) variable);
        }
        else if (15 == variableId) {
            setAccount((com.syrarel.umooc.model.Account) variable);
        }
        else if (12 == variableId) {
            setGrowth((com.syrarel.umooc.model.Growth) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setClassSize(int ClassSize) {
        this.mClassSize = ClassSize;
        // Each setter stores its field before setting its bit, so the next pass reads the new
        // value.
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setUnReadMessageNumber(int UnReadMessageNumber) {
        this.mUnReadMessageNumber = UnReadMessageNumber;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Override
    public void setAccount(@Nullable com.syrarel.umooc.model.Account Account) {
        this.mAccount = Account;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }
    @Override
    public void setGrowth(@Nullable com.syrarel.umooc.model.Growth Growth) {
        this.mGrowth = Growth;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the bits together lets a setter called during this pass schedule
            // another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String classSizeJavaLangString = null;
        int unreadNum = mUnReadMessageNumber;
        int intAccountUserRole = 0;
        int intGrowthGetGrowth = 0;
        // Account.user
        com.syrarel.table.UserInfo accountGetUser = null;
        // Growth.title == null ? role default level : Growth.title
        java.lang.String mboundView2Text = null;
        // Account.user.role == 9 ? @string/growth_student_level_default : @string/growth_teacher_level_default
        java.lang.String levelDefaultText = null;
        String intGrowthGetGrowthTvMboundView6EmptyStringIntGrowthGetGrowth = "";
        com.syrarel.umooc.model.Growth growth = mGrowth;
        boolean accountStu = false;
        com.syrarel.umooc.model.Account account = mAccount;
        int mClassSize = this.mClassSize;
        // Account.user.name
        java.lang.String TvUsernameAccountUserName = null;
        // Account.stu ? @string/growth : @string/achievement
        java.lang.String accountStuGrowthAchievement = null;
        // Account.user.role == 9 (student)
        boolean accountUserRoleStudent = false;
        // Growth.title == null
        boolean growthGetTitleJavaLangObjectNull = false;
        // Growth.title
        String growthGetTitle = null;

        if ((dirtyFlags & 0x11L) != 0) {




                // read String.valueOf(ClassSize)
                classSizeJavaLangString = String.valueOf(mClassSize);
        }
        // With a null Account, the user stays null and stu stays false, so the username text is
        // null and tv2 shows the achievement string.
        if ((dirtyFlags & 0x14L) != 0) {
            if (account != null) {
                // read Account.user
                accountGetUser = account.getUser();
                // read Account.stu
                accountStu = account.isStu();
            }
                if((dirtyFlags & 0x14L) != 0) {
                    if(accountStu) {
                            // Branch bits only record the chosen label on this local copy.
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }

                if (accountGetUser != null) {
                    // read Account.user.name
                    TvUsernameAccountUserName = accountGetUser.getName();
                }

                // read Account.stu ? @string/growth : @string/achievement
                accountStuGrowthAchievement = ((accountStu) ? (tv2.getResources().getString(R.string.growth)) : (tv2.getResources().getString(R.string.achievement)));
        }
        // 0x1c covers Account, Growth and a full rebind, because the level title may fall back to
        // a role-based default.
        if ((dirtyFlags & 0x1cL) != 0) {

                // A null Growth leaves the title null, which selects the fallback.
                if (growth != null) {
                    // read Growth.title
                    growthGetTitle = growth.getTitle();
                }
                // read Growth.title == null
                growthGetTitleJavaLangObjectNull = (growthGetTitle) == (null);
                if((dirtyFlags & 0x1cL) != 0) {
                    if(growthGetTitleJavaLangObjectNull) {
                            // 0x100 marks the null-title case and is the only trigger of the role
                            // lookup below.
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }

                // The growth number depends on Growth alone, so Account changes skip it; a null
                // Growth shows "0".
                if ((dirtyFlags & 0x18L) != 0) {
                    if (growth != null) {
                        // read Growth.growth
                        intGrowthGetGrowth = growth.getGrowth();
                    }
                    // read String.valueOf(Growth.growth)
                    intGrowthGetGrowthTvMboundView6EmptyStringIntGrowthGetGrowth = String.valueOf(intGrowthGetGrowth);
                }
        }
        if ((dirtyFlags & 0x100L) != 0) {
                // The user is read again because the earlier read only happens under 0x14; if only
                // Growth changed, accountGetUser would still be null here.
                if (account != null) {
                    // read Account.user
                    accountGetUser = account.getUser();
                }
                if (accountGetUser != null) {
                    // read Account.user.role
                    intAccountUserRole = accountGetUser.getRole();
                }
                // read Account.user.role == 9
                accountUserRoleStudent = intAccountUserRole == 9;
                if((dirtyFlags & 0x100L) != 0) {
                    if(accountUserRoleStudent) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }

                // read Account.user.role == 9 ? @string/growth_student_level_default : @string/growth_teacher_level_default
                levelDefaultText = ((accountUserRoleStudent)
                    ? (mboundView2.getResources().getString(R.string.growth_student_level_default))
                    : (mboundView2.getResources().getString(R.string.growth_teacher_level_default)));
        }
        if ((dirtyFlags & 0x1cL) != 0) {

                // read Growth.title == null ? role default level : Growth.title
                mboundView2Text = ((growthGetTitleJavaLangObjectNull) ? (levelDefaultText) : (growthGetTitle));
        }
        if ((dirtyFlags & 0x11L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.classSize, classSizeJavaLangString);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, mboundView2Text);
        }
        if ((dirtyFlags & 0x18L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, intGrowthGetGrowthTvMboundView6EmptyStringIntGrowthGetGrowth);
        }
        // 0x12 means the unread count changed or a full rebind is due; the count goes to the
        // custom view's setUnreadNum.
        if ((dirtyFlags & 0x12L) != 0) {

            this.mineMessageRela.setUnreadNum(unreadNum);
        }
        // The label and the username both come from Account, so they are written together.
        if ((dirtyFlags & 0x14L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.tv2, accountStuGrowthAchievement);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.usernameTextview, TvUsernameAccountUserName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): ClassSize
        flag 1 (0x2L): UnReadMessageNumber
        flag 2 (0x4L): Account
        flag 3 (0x8L): Growth
        flag 4 (0x10L): null
        flag 5 (0x20L), 6 (0x40L): Account.user.role == 9 false / true
        flag 7 (0x80L), 8 (0x100L): Growth.title == null false / true
        flag 9 (0x200L), 10 (0x400L): Account.stu false / true
    flag mapping end*/
}
