/*
 * Abstract base for a growth list item. It holds the root LinearLayout and exposes growth and
 * checked getters. The base never writes mGrowth or mChecked, so only a subclass's setGrowth and
 * setChecked can give them values.
 */
package com.syrarel.dongcai.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syrarel.dongcai.R;

/** Written by hand as the data-binding compiler would emit it: the base of SelectGrowthListItemBindingImpl (layout select_growth_list_item). */
public abstract class SelectGrowthListItemBinding extends ViewDataBinding {
    /**
     * The LinearLayout handed in by the subclass, kept separate from the rootView passed to the
     * base constructor.
     */
    public final LinearLayout root;
    protected int mGrowth;
    protected boolean mChecked;

    protected SelectGrowthListItemBinding(DataBindingComponent bindingComponent, View rootView, int localFieldCount, LinearLayout root) {
        super(bindingComponent, rootView, localFieldCount);
        this.root = root;
    }

    public abstract void setGrowth(int growth);

    public int getGrowth() {
        // Returns 0 until a subclass stores a value.
        return mGrowth;
    }

    public abstract void setChecked(boolean checked);

    public boolean getChecked() {
        // Returns false until a subclass stores a value.
        return mChecked;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public static SelectGrowthListItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.select_growth_list_item, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static SelectGrowthListItemBinding bind(View view) {
        // DataBindingUtil picks the concrete binding from the view's layout tag, and the result is
        // returned as this base type.
        return DataBindingUtil.bind(view, DataBindingUtil.getDefaultComponent());
    }
}
