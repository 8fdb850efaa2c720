/*
 * Gives typed access to the audio player layout's root and its seven id views, which are looked up
 * once in the constructor. No variables are bound, so setVariable refuses every id.
 * executeBindings only takes and clears the dirty flag, so the only state is whether a rebind is
 * pending. Callers drive the views directly through the public fields.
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
 * Written by hand as the data-binding compiler would emit it (layout audio_player_layout): exposes
 * the views of both player styles. No expression is bound.
 */
public class AudioPlayerLayoutBinding extends ViewDataBinding {
    /**
     * Nothing is included, so mapBindings gets null for included layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Each id maps to its slot in the array that mapBindings fills; slot 0 is the root.
        sViewsWithIds.put(R.id.audio_player_style_controller, 1);
        sViewsWithIds.put(R.id.play_img, 2);
        sViewsWithIds.put(R.id.audio_progress, 3);
        sViewsWithIds.put(R.id.audio_play_time, 4);
        sViewsWithIds.put(R.id.audio_play_loading_img, 5);
        sViewsWithIds.put(R.id.audio_player_style_normal, 6);
        sViewsWithIds.put(R.id.audio_play_ctl_img, 7);
    }
    // views
    public final android.widget.ImageView audioPlayCtlImg;
    public final android.widget.ImageView audioPlayLoadingImg;
    public final android.widget.TextView audioPlayTime;
    public final android.widget.LinearLayout audioPlayerStyleController;
    public final android.widget.LinearLayout audioPlayerStyleNormal;
    public final android.widget.SeekBar audioProgress;
    public final android.widget.ImageView playImg;
    private final android.widget.LinearLayout mboundView0;

    public AudioPlayerLayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 8 slots: the root plus the seven id views.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.audioPlayCtlImg = (android.widget.ImageView) bindings[7];
        this.audioPlayLoadingImg = (android.widget.ImageView) bindings[5];
        this.audioPlayTime = (android.widget.TextView) bindings[4];
        this.audioPlayerStyleController = (android.widget.LinearLayout) bindings[1];
        this.audioPlayerStyleNormal = (android.widget.LinearLayout) bindings[6];
        this.audioProgress = (android.widget.SeekBar) bindings[3];
        this.playImg = (android.widget.ImageView) bindings[2];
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
        // No variable is held here, so every id returns false and the caller learns that this
        // binding ignores it.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so nothing triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Reading and zeroing the flags is all a pass does; the views keep whatever callers set on
        // them.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag: 0x1L full rebind requested
    private  long mDirtyFlags = 0xffffffffffffffffL;

    public static AudioPlayerLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the default component; the four-argument overload lets a caller supply its own.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static AudioPlayerLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<AudioPlayerLayoutBinding>inflate(inflater, R.layout.audio_player_layout, root, attachToRoot, bindingComponent);
    }
    public static AudioPlayerLayoutBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static AudioPlayerLayoutBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry this layout's marker tag, or construction is refused with a
        // RuntimeException.
        if (!"layout/audio_player_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AudioPlayerLayoutBinding(bindingComponent, view);
    }
}
