package com.syrarel.core.interfaces;

import android.view.View;

/** Click and long click on a RecyclerView row. */
public interface OnItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
