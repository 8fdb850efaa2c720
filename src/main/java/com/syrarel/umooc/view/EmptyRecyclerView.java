/*
 * Switches between a list and its empty view by watching the adapter. setAdapter moves the data
 * observer to the new adapter. Every change in item count, as well as setting the adapter or the
 * empty view, re-runs one visibility check.
 */
package com.syrarel.umooc.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/** RecyclerView that shows an empty view in its place while its adapter has no items (the class-member list). */
public class EmptyRecyclerView extends RecyclerView {
    private View emptyView;

    /**
     * Only events that change the item count are watched; item updates and moves keep the count
     * and need no check.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            // The old adapter is unhooked so its later changes no longer toggle the views.
            old.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        // Nothing is toggled until an empty view is set; setEmptyView runs the check itself, so
        // the two setters work in either order.
        if (emptyView != null) {
            boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            setVisibility(empty ? GONE : VISIBLE);
        }
    }
}
