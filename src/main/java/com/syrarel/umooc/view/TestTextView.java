/*
 * A TextView that remembers the last resource ID passed to setBackgroundResource so that callers
 * can read it back later.
 */
package com.syrarel.umooc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TestTextView extends TextView{
	private int mBackgroundID;

	public TestTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TestTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean mSelected;

	public TestTextView(Context context) {
		super(context);
	}

	@Override
	public void setBackgroundResource(int resID) {
		super.setBackgroundResource(resID);
		mBackgroundID = resID;
	}

	/**
	 * Holds only values that went through setBackgroundResource. The field starts at 0, and
	 * backgrounds set with any other setter are not recorded.
	 */
	public int getBackgroundID(){
		return mBackgroundID;
	}
}
