/*
 * Setters for the text labels, typeface, text colour and drawable of a pull-to-refresh loading
 * indicator, covering its pull, release and refreshing states.
 */
package com.mivatro.uilib.pulltorefresh.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	public void setTextTypeface(Typeface tf);

	public void setLastUpdatedLabel(CharSequence label);

	public void setLoadingDrawable(Drawable drawable);

	public void setTextColor(int color);

}
