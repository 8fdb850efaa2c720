/*
 * Binds a create-class form: the class name field, two checkboxes, the chosen courses' name, and a
 * course hint whose text depends on isVip. Each setter marks its variable in mDirtyFlags and
 * requests a rebind, and executeBindings refreshes only the flagged views. The two checkboxes are
 * two-way. Their listeners are attached on a full rebind and copy each tick back into the current
 * CreateClassVO, so the VO holds the checkbox state when it is read later.
 */
package com.syrarel.dongcai.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrarel.dongcai.R;
import com.syrarel.umooc.vo.CreateClassVO;
import com.syrarel.umooc.widget.TitleView;

/** Written by hand as the data-binding compiler (library 1.3.1) would emit it for layout activity_createclass. */
public class ActivityCreateclassBinding extends ViewDataBinding {
    /**
     * Maps ids to slots 6 to 8; slots 1 to 5 hold the bound views, which are captured without an
     * id entry.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.title_view, 6);
        sViewsWithIds.put(R.id.course_choose, 7);
        sViewsWithIds.put(R.id.create_class, 8);
    }
    // views
    private final LinearLayout mboundView0;
    public final EditText className;
    public final CheckBox joinClassFlag;
    public final CheckBox exitClassFlag;
    private final TextView mboundView4;
    private final TextView mboundView5;
    public final TitleView titleView;
    public final RelativeLayout courseChoose;
    public final TextView createClass;
    // variables
    private CreateClassVO mCreateClassVO;
    private boolean mIsVip;
    /**
     * Bits: 0x1 means createClassVO changed, 0x2 means isVip changed, and 0x4 means a full rebind,
     * which also attaches the checkbox listeners.
     */
    private long mDirtyFlags = -1L;
    // two-way android:checked: a tick goes back into the VO, so a later rebind keeps it
    private final android.databinding.InverseBindingListener joinClassFlagandroidCheckedAttrChanged = new android.databinding.InverseBindingListener() {
        // A tick made while no VO is set is stored nowhere, and the next VO's flags overwrite the
        // box on rebind.
        public void onChange() { if (mCreateClassVO != null) mCreateClassVO.setJoinClassFlag(joinClassFlag.isChecked()); }
    };
    private final android.databinding.InverseBindingListener exitClassFlagandroidCheckedAttrChanged = new android.databinding.InverseBindingListener() {
        public void onChange() { if (mCreateClassVO != null) mCreateClassVO.setExitClassFlag(exitClassFlag.isChecked()); }
    };

    public ActivityCreateclassBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 9 slots: the root, five bound views and three id views.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, null, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.className = (EditText) bindings[1];
        this.className.setTag(null);
        this.joinClassFlag = (CheckBox) bindings[2];
        this.joinClassFlag.setTag(null);
        this.exitClassFlag = (CheckBox) bindings[3];
        this.exitClassFlag.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.titleView = (TitleView) bindings[6];
        this.courseChoose = (RelativeLayout) bindings[7];
        this.createClass = (TextView) bindings[8];
        setRootTag(root);
        // Marks bit 0x4, so the first executeBindings both fills the views and installs the
        // checkbox listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites rather than ORs the flags; 0x4 is part of every mask tested, so no
            // pending change is skipped.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case com.syrarel.dongcai.BR.createClassVO:
                setCreateClassVO((CreateClassVO) variable);
                return true;
            case com.syrarel.dongcai.BR.isVip:
                setIsVip((Boolean) variable);
                return true;
        }
        // Any other id returns false, which tells the caller that this binding does not hold that
        // variable.
        return false;
    }

    public void setCreateClassVO(CreateClassVO createClassVO) {
        this.mCreateClassVO = createClassVO;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.syrarel.dongcai.BR.createClassVO);
        super.requestRebind();
    }

    public CreateClassVO getCreateClassVO() {
        return mCreateClassVO;
    }

    public void setIsVip(boolean isVip) {
        this.mIsVip = isVip;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.syrarel.dongcai.BR.isVip);
        super.requestRebind();
    }

    public boolean getIsVip() {
        return mIsVip;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so field changes never trigger a rebind here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // The flags are copied and reset under the lock, so a setter called during the refresh
            // marks a new pass instead of being lost.
            mDirtyFlags = 0;
        }
        CreateClassVO vo = mCreateClassVO;
        if ((dirtyFlags & 0x5L) != 0) {
            // If the VO or its name is null, the field keeps whatever text it already holds.
            String name = vo == null ? null : vo.getClassName();
            // Only a changed name is written back, so the cursor of the field being typed in stays put.
            if (name != null && !name.equals(className.getText().toString())) {
                android.databinding.adapters.TextViewBindingAdapter.setText(this.className, name);
            }
            // With no VO, both boxes are cleared; otherwise they mirror the VO's flags. On the
            // first full bind this runs before the listeners below are attached.
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.joinClassFlag, vo != null && vo.isJoinClassFlag());
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.exitClassFlag, vo != null && vo.isExitClassFlag());
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, vo == null ? null : vo.getChooseCoursesName());
        }
        // Runs only on a full rebind, and the first one comes from the constructor. The null
        // argument means no other checked-change listener is chained, so the inverse listener is
        // the only one set.
        if ((dirtyFlags & 0x4L) != 0) {
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.joinClassFlag, null, joinClassFlagandroidCheckedAttrChanged);
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.exitClassFlag, null, exitClassFlagandroidCheckedAttrChanged);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // Reads the field mIsVip: true shows the required-course text, and false shows the
            // optional-course text.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, mboundView4.getResources()
                    .getString(mIsVip ? R.string.text_class_course_required : R.string.text_class_course_optional));
        }
    }

    public static ActivityCreateclassBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_createclass, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityCreateclassBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityCreateclassBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry this layout's marker tag, so a view from another layout is rejected
        // before any cast.
        if (!"layout/activity_createclass_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityCreateclassBinding(bindingComponent, view);
    }
}
