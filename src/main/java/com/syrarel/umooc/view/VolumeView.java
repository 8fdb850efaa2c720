/*
 * Draws a horizontal row of MAX small dots as a level meter. setProgress turns a percentage into a
 * count of filled dots and asks for a redraw. onDraw then paints the filled dots in the main color
 * and the rest in grey. The gravity passed with the percentage decides whether the filled dots
 * start at the left end of the row or finish at the right end.
 */
package com.syrarel.umooc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mivatro.uilib.R;
import com.syrarel.umooc.util.DipPxUtils;

public class VolumeView extends View {
	private static final String TAG = "VolumeView";

	/**
	 * Gravity codes for setProgress. Any value other than LEFT puts the filled dots at the right
	 * end.
	 */
	public static int RIGHT = 1;
	public static int LEFT = 0;
	
	private Paint paint = new Paint();
	/**
	 * Total dot count. With a 7 dp step, the last dot's right edge sits near 2.5 + 19×7 + 2.5 =
	 * 138 dp from the left.
	 */
	private int MAX = 20;
	private int current = 0;
	private int gravity;
	
    public VolumeView(Context context) {
        super(context);
        init();
    }

    public VolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VolumeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
    }
    
    public void setProgress(int percent, int gravity) {
    	this.gravity = gravity;
    	// The result is truncated. For example, 37 gives (int)(0.37×20) = (int)7.4 = 7 filled
    	// dots, and 100 gives all 20.
    	this.current = (int) (percent/100.0*MAX);
		invalidate();
	}
    
    @Override
    protected void onDraw(Canvas canvas) { 
        super.onDraw(canvas);
		// Each dot has a 2.5 dp radius and is centred 5 dp from the top. Centres move 7 dp apart,
		// which leaves a 2 dp gap between dots. The first centre sits one radius in, so the first
		// dot touches the left edge.
		int margin = DipPxUtils.dip2px(getContext(), 2.5f);
		if (gravity == LEFT) {
			
			paint.setColor(getResources().getColor(R.color.main_color));
			
			int left = margin;
			for (int i = 0; i < current; i++) {
				canvas.drawCircle(left, DipPxUtils.dip2px(getContext(), 5), DipPxUtils.dip2px(getContext(), 2.5f), paint);
				left += DipPxUtils.dip2px(getContext(), 7);
			}
			paint.setColor(getResources().getColor(R.color.grey1));
			for (int i = 0; i < (MAX-current); i++) {
				canvas.drawCircle(left, DipPxUtils.dip2px(getContext(), 5), DipPxUtils.dip2px(getContext(), 2.5f), paint);
				left += DipPxUtils.dip2px(getContext(), 7);
			}
		}else {
			
			int left = margin;
			
			// With right gravity the grey dots are drawn first, so the filled dots end at the
			// right edge.
			paint.setColor(getResources().getColor(R.color.grey1));
			for (int i = 0; i < (MAX-current); i++) {
				canvas.drawCircle(left, DipPxUtils.dip2px(getContext(), 5), DipPxUtils.dip2px(getContext(), 2.5f), paint);
				left += DipPxUtils.dip2px(getContext(), 7);
			}
			paint.setColor(getResources().getColor(R.color.main_color));
			
			
			for (int i = 0; i < current; i++) {
				canvas.drawCircle(left, DipPxUtils.dip2px(getContext(), 5), DipPxUtils.dip2px(getContext(), 2.5f), paint);
				left += DipPxUtils.dip2px(getContext(), 7);
			}
		}
		
	}
}
