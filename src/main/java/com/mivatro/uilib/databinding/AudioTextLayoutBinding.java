/*
 * Holds the views of the audio_text_layout layout: a progress view, a control image and a text
 * view, all found by id and exposed so callers can drive them directly. No value is bound to any
 * view, so executeBindings only clears the dirty bits. setVariable accepts the text variable
 * without storing it, and getText always returns null. The inflate and bind methods create
 * instances, and bind checks the tag on the root view.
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

public class AudioTextLayoutBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.audio_progress, 1);
        sViewsWithIds.put(R.id.ctr_img, 2);
        sViewsWithIds.put(R.id.audio_text, 3);
    }
    // views
    public final com.mivatro.uilib.common.AnimationProgressView audioProgress;
    public final android.widget.TextView audioText;
    public final android.widget.ImageView ctrImg;
    private final android.widget.LinearLayout rootLayout;


    public AudioTextLayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // There are four slots: 0 is the root and 1 to 3 come from sViewsWithIds, and only the
        // root has its tag cleared because no child is found by tag.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.audioProgress = (com.mivatro.uilib.common.AnimationProgressView) bindings[1];
        this.audioText = (android.widget.TextView) bindings[3];
        this.ctrImg = (android.widget.ImageView) bindings[2];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // This leaves 0x2L pending, so hasPendingBindings returns true until the first
        // executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
            case com.mivatro.uilib.BR.text :
                // The id is reported as handled, so the caller gets true even though the value is
                // not kept.
                return true;
        }
        return false;
    }

    /**
     * No view or field is touched, so any text given here is not shown.
     */
    public void setText(String text) {
    }
    public String getText() {
        return null;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing the bits is the whole pass, and afterwards hasPendingBindings returns
            // false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag: 0x2L full rebind requested
    private  long mDirtyFlags = 0xffffffffffffffffL;
    public static AudioTextLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static AudioTextLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates audio_text_layout and creates this binding for the root it
        // produces.
        return DataBindingUtil.<AudioTextLayoutBinding>inflate(inflater, com.syrarel.dongcai.R.layout.audio_text_layout, root, attachToRoot, bindingComponent);
    }
    public static AudioTextLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static AudioTextLayoutBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // The view is inflated with no parent and then passed through bind, so it must carry this
        // layout's root tag.
        return bind(inflater.inflate(com.syrarel.dongcai.R.layout.audio_text_layout, null, false), bindingComponent);
    }
    public static AudioTextLayoutBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static AudioTextLayoutBinding bind(android.view.View view, DataBindingComponent bindingComponent) {
        // Any other tag, or no tag, throws a RuntimeException instead of building a binding over
        // the wrong views.
        if (!"layout/audio_text_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AudioTextLayoutBinding(bindingComponent, view);
    }
}
