/*
 * Draws a circular progress ring: a full-circle track, and over it an arc whose sweep grows with a
 * 0–100 progress value. setProgress stores the value and invalidates the view, so the ring is
 * redrawn on the next draw pass.
 */
package com.syrarel.umooc.course.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mivatro.uilib.R;

/**
 * 进度条
 */
public class CircleProgressBar extends View {

    private Paint paint;
    private Paint secandPaint;
    private int progrssBar;
    /**
     * Start angle in degrees. Canvas angles run clockwise from three o'clock, so 270 starts both
     * arcs at twelve o'clock.
     */
    private final int TOP = 270;

    public CircleProgressBar(Context context) {
        super(context);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * onDraw turns this value into a sweep angle with integer math: 50 gives 180 degrees, and 33
     * gives 118 because 11880/100 is truncated.
     */
    public void setProgress(int progrssBar) {
        this.progrssBar = progrssBar;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint = new Paint();
        secandPaint = new Paint();
        secandPaint.setColor(Color.parseColor("#11666666"));
        paint.setStrokeWidth(3);
        secandPaint.setStrokeWidth(3);
        int centre = getWidth() / 2;

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        secandPaint.setAntiAlias(true);
        secandPaint.setStyle(Paint.Style.STROKE);

        paint.setColor(getResources().getColor(R.color.yellow));

        // Square bounds sized from the width only, inset by one pixel on each side; a 100 px wide
        // view gets (1,1)-(99,99).
        RectF oval = new RectF(centre - getWidth() / 2 + 1, centre - getWidth() / 2 + 1,
                centre + getWidth() / 2 - 1, centre + getWidth() / 2 - 1);

        //全圆
        canvas.drawArc(oval, TOP, 360 , false, secandPaint);

        //绘画进度条
        canvas.drawArc(oval, TOP, progrssBar * 360 / 100, false, paint);

    }
}
