/*
 * Gives typed access to the video control bar's root and its three id views, which are mapped once
 * in the constructor. No variables are bound, so setVariable refuses every id. executeBindings
 * only takes and clears the dirty flag. Callers set the time texts and the seek bar through the
 * public fields.
 */
package com.syrarel.dongcai.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrarel.dongcai.R;

/**
 * Written by hand as the data-binding compiler would emit it (layout video_player_controls): the
 * played time, the seek bar and the total time. No expression is bound.
 */
public class VideoPlayerControlsBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Ids map to slots 1 to 3; slot 0 is the root.
        sViewsWithIds.put(R.id.tv_play_time, 1);
        sViewsWithIds.put(R.id.seekbar, 2);
        sViewsWithIds.put(R.id.tv_total_time, 3);
    }
    // views
    public final android.widget.SeekBar seekbar;
    public final android.widget.TextView tvPlayTime;
    public final android.widget.TextView tvTotalTime;
    private final android.widget.LinearLayout mboundView0;

    public VideoPlayerControlsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 4 slots: the root plus the three id views. sIncludes is null because nothing is
        // included.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.seekbar = (android.widget.SeekBar) bindings[2];
        this.tvPlayTime = (android.widget.TextView) bindings[1];
        this.tvTotalTime = (android.widget.TextView) bindings[3];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the layout marker tag on the root once it has been mapped.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x1 exists; it marks a pass that was requested with no variable to
                // refresh.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from construction until the first executeBindings clears the flag.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variable is held here, so every id returns false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Reading and zeroing the flags is the whole pass; the views keep what callers set.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag: 0x1L full rebind requested
    private  long mDirtyFlags = 0xffffffffffffffffL;

    public static VideoPlayerControlsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the default component; the four-argument overload lets a caller supply its own.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static VideoPlayerControlsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<VideoPlayerControlsBinding>inflate(inflater, R.layout.video_player_controls, root, attachToRoot, bindingComponent);
    }
    public static VideoPlayerControlsBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static VideoPlayerControlsBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry this layout's marker tag, or construction is refused with a
        // RuntimeException.
        if (!"layout/video_player_controls_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new VideoPlayerControlsBinding(bindingComponent, view);
    }
}
