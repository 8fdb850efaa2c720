/*
 * Views implementing this are set up in setupView and receive clicks through onClick.
 */
package com.mivatro.uilib.interfaces;

import android.view.View;

public interface IInitView extends View.OnClickListener {
    void setupView();
}
