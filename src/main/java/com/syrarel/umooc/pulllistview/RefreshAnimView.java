/*
 * Draws a filled green circle in the middle of the view. Its radius is the progress times half the
 * shorter side. setCurrentProgress clamps its input to 0..1.
 */
package com.syrarel.umooc.pulllistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull feedback of RTPullListView: a dot that grows with the pulled fraction (0 to 1).
 */
public class RefreshAnimView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mCurrentProgress;

	public RefreshAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.parseColor("#3cb371"));
	}

	public void setCurrentProgress(float currentProgress) {
		// Example: 1.4 becomes 1 and -0.2 becomes 0. Only the value is stored; no redraw is
		// requested here.
		mCurrentProgress = Math.max(0, Math.min(1, currentProgress));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = Math.min(getWidth(), getHeight()) / 2f;
		// Example: a 100 by 60 view at progress 0.5 gets radius 30 × 0.5 = 15, centred at (50,
		// 30).
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r * mCurrentProgress, mPaint);
	}
}
