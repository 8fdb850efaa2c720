/*
 * Draws a ring progress indicator instead of the stock bar: a translucent grey full circle, then
 * an arc in the progress colour whose sweep is the progress share of 360 degrees.
 */
package com.syrarel.umooc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Circular progress: a grey ring with the progress drawn over it as an arc from twelve o'clock.
 */
public class AnimationProgressView extends ProgressBar {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mCricleProgressColor = Color.parseColor("#f5a623");

	public AnimationProgressView(Context context) {
		this(context, null);
	}

	public AnimationProgressView(Context context, AttributeSet attrs) {
		// Horizontal style with indeterminate off makes getProgress and getMax report the
		// determinate values that onDraw uses.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setIndeterminate(false);
		setMax(100);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	public void setCricleProgressColor(int color) {
		mCricleProgressColor = color;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// The inset is half the stroke width so the ring's line is not clipped at the view edge.
		float inset = mPaint.getStrokeWidth() / 2;
		mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		mPaint.setColor(Color.parseColor("#22666666"));
		canvas.drawArc(mOval, 270, 360, false, mPaint);
		mPaint.setColor(mCricleProgressColor);
		// The sweep starts at 270 degrees, the top; progress 25 of 100 gives 90 degrees. Max is
		// floored at 1 to avoid dividing by zero.
		canvas.drawArc(mOval, 270, 360f * getProgress() / Math.max(1, getMax()), false, mPaint);
	}
}
