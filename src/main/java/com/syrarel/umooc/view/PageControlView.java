/*
 * Custom view that draws a centred row of circles sized by its own height, and redraws when the
 * count, spacing or colour changes.
 */
package com.syrarel.umooc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Row of page dots, centred; the first dot is drawn in the highlight colour, the others dimmed.
 */
public class PageControlView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mTotalPage;
	private int mSpacing;
	private int mHighlightColor = 0xFFFFFFFF;

	public PageControlView(Context context) {
		super(context);
	}

	public void setTotalPage(int totalPage) {
		mTotalPage = totalPage;
		invalidate();
	}

	public void setSpacing(int spacing) {
		mSpacing = spacing;
		invalidate();
	}

	public void setHighlightColor(int color) {
		mHighlightColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 2f;
		// For example, height 10, 3 pages and spacing 6 give radius 5 and a row width of 42; in a
		// 100-pixel view the centres fall at 34, 50 and 66.
		float width = mTotalPage * radius * 2 + Math.max(0, mTotalPage - 1) * mSpacing;
		float x = (getWidth() - width) / 2f + radius;
		for (int i = 0; i < mTotalPage; i++) {
			// The mask clears the top bit of the alpha, so an opaque colour is drawn at alpha
			// 0x7F.
			mPaint.setColor(i == 0 ? mHighlightColor : 0x80FFFFFF & mHighlightColor);
			canvas.drawCircle(x, radius, radius, mPaint);
			x += radius * 2 + mSpacing;
		}
	}
}
