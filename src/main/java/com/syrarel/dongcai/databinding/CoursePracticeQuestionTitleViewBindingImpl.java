/*
 * Binds the question title view of a course practice item. The layout has no expressions, so the
 * binding only locates views. The title text, audio player, image and video player are id-only
 * views found through sViewsWithIds and handed to the parent, while the root LinearLayout is kept
 * here. invalidateAll and executeBindings only set and clear the single 0x1 bit; no view is
 * written.
 */
package com.syrarel.dongcai.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.syrarel.dongcai.R;

/**
 * <p>Generated BindingImpl for {@link CoursePracticeQuestionTitleViewBinding}.</p>
 */
public class CoursePracticeQuestionTitleViewBindingImpl extends CoursePracticeQuestionTitleViewBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Assigns the four id-only views to slots 1–4; slot 0 is the root.
        sViewsWithIds.put(R.id.question_title_textview, 1);
        sViewsWithIds.put(R.id.audio_player, 2);
        sViewsWithIds.put(R.id.question_title_img, 3);
        sViewsWithIds.put(R.id.question_title_video, 4);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public CoursePracticeQuestionTitleViewBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root at 0 and the four id-only views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private CoursePracticeQuestionTitleViewBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.syrarel.common.view.AudioPlayer) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (com.syrarel.umooc.player.videoPlayer.VideoPlayerView) bindings[4]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's tag that mapBindings used to find it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only bit; it marks a pending pass that has nothing to write.
                mDirtyFlags = 0x1L;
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
        // No variables are stored; the method returns true for every id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Clearing the bits is the whole pass, and it makes hasPendingBindings report false
        // afterwards.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
