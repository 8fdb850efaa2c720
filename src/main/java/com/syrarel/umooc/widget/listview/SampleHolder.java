/*
 * Row holder for one string: initView builds the row view and caches its TextView, and refreshView
 * writes the string into it.
 */
package com.syrarel.umooc.widget.listview;

import android.view.View;
import android.widget.TextView;

import com.syrarel.dongcai.R;

public class SampleHolder extends MyBaseHolder<String> {
    private TextView mTextView;

    @Override
    public View initView() {
        View view = View.inflate(null, 0, null);
        mTextView = (TextView) view.findViewById(R.id.textView1);
        return view;
    }

    @Override
    public void refreshView(String data) {
        // Requires initView to have run first, as mTextView is only assigned there.
        mTextView.setText(data);
    }

}
