package com.syrarel.core.interfaces;

import android.os.Bundle;

/** Set-up steps of a fragment (views and loading come from BaseFragment). */
public interface IFragment {
    void initVariables(Bundle savedInstanceState);

    void cancelLoad();
}
