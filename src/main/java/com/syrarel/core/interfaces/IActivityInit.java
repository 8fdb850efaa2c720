/*
 * Hooks a screen implements for its state, its views, loading data and cancelling a load.
 */
package com.syrarel.core.interfaces;

import android.os.Bundle;

/** Set-up steps of a screen. */
public interface IActivityInit {
    void initVariables(Bundle savedInstanceState);

    void initViews(Bundle savedInstanceState);

    void loadData();

    void cancelLoad();
}
