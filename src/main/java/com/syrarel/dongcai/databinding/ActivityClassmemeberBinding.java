/*
 * Binds a class's name, its student count and a sort choice into the views of the class-member
 * screen. Each setter marks its variable as a bit in mDirtyFlags and requests a rebind.
 * executeBindings later takes and clears those bits under the lock and refreshes only the views
 * they cover. The constructor captures the views once and schedules a first full bind.
 */
package com.syrarel.dongcai.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrarel.dongcai.R;
import com.syrarel.umooc.dto.ClassItemInfoDTO;
import com.syrarel.umooc.view.EmptyRecyclerView;
import com.syrarel.umooc.widget.TitleView;

/** Written by hand as the data-binding compiler (library 1.3.1) would emit it for layout activity_classmemeber. */
public class ActivityClassmemeberBinding extends ViewDataBinding {
    /**
     * Maps view ids to slots 4 to 7 of the array that mapBindings fills; slots 0 to 3 hold the
     * root and the bound text views, which are found without an id entry here.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.title_view, 4);
        sViewsWithIds.put(R.id.change_sort, 5);
        sViewsWithIds.put(R.id.loading_anim, 6);
        sViewsWithIds.put(R.id.recycler_view, 7);
    }
    // views
    private final LinearLayout mboundView0;
    private final TextView mboundView1;
    private final TextView mboundView2;
    public final TextView sortText;
    public final TitleView titleView;
    public final TextView changeSort;
    public final FrameLayout loadingAnim;
    public final EmptyRecyclerView recyclerView;
    // variables
    private ClassItemInfoDTO mClassInfo;
    private int mSort;
    /**
     * Bits: 0x1 means classInfo changed, 0x2 means sort changed and 0x4 means a full rebind. The
     * field starts with every bit set until the constructor's invalidateAll replaces it.
     */
    private long mDirtyFlags = -1L;

    public ActivityClassmemeberBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 8 is the slot count: the root, the three bound text views and the four id views.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, null, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the marker tag on each bound view once it has been captured.
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.sortText = (TextView) bindings[3];
        this.sortText.setTag(null);
        this.titleView = (TitleView) bindings[4];
        this.changeSort = (TextView) bindings[5];
        this.loadingAnim = (FrameLayout) bindings[6];
        this.recyclerView = (EmptyRecyclerView) bindings[7];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Setting only 0x4 is enough, because both masks that executeBindings tests (0x5 and
            // 0x6) include it.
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
            case com.syrarel.dongcai.BR.classInfo:
                setClassInfo((ClassItemInfoDTO) variable);
                return true;
            case com.syrarel.dongcai.BR.sort:
                setSort((Integer) variable);
                return true;
        }
        // Any other id returns false, which tells the caller that this binding does not hold that
        // variable.
        return false;
    }

    public void setClassInfo(ClassItemInfoDTO classInfo) {
        this.mClassInfo = classInfo;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.syrarel.dongcai.BR.classInfo);
        super.requestRebind();
    }

    public ClassItemInfoDTO getClassInfo() {
        return mClassInfo;
    }

    public void setSort(int sort) {
        this.mSort = sort;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.syrarel.dongcai.BR.sort);
        super.requestRebind();
    }

    public int getSort() {
        return mSort;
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
        ClassItemInfoDTO classInfo = mClassInfo;
        int sort = mSort;
        // 0x5 covers a classInfo change or a full rebind. A null classInfo shows no name and a
        // count of 0.
        if ((dirtyFlags & 0x5L) != 0) {
            String name = classInfo == null ? null : classInfo.getClassName();
            int number = classInfo == null ? 0 : classInfo.getStudentNumber();
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, name);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2,
                    String.format(mboundView2.getResources().getString(R.string.text_class_member_count_format), number));
        }
        // 0x6 covers a sort change or a full rebind. A sort of 0 selects the growth text, and any
        // other value, for example 1, selects the student-number text.
        if ((dirtyFlags & 0x6L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.sortText, sortText.getResources()
                    .getString(sort == 0 ? R.string.text_sort_by_growth : R.string.text_sort_by_student_number));
        }
    }

    public static ActivityClassmemeberBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_classmemeber, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityClassmemeberBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityClassmemeberBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry this layout's marker tag, so a view inflated from another layout is
        // rejected before any view is cast.
        if (!"layout/activity_classmemeber_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityClassmemeberBinding(bindingComponent, view);
    }
}
