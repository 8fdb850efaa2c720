/*
 * An ImageView that the user drags with one finger and resizes with a two-finger pinch. It does
 * this by moving its own layout bounds rather than scaling the image inside them. onTouchEvent
 * runs a small state machine in mStatus: the first touch starts dragging, a second pointer far
 * enough away switches to zooming, and lifting any pointer ends both. Dragging relays the view out
 * from the last raw touch position. Each zoom step grows or shrinks the frame on every side by
 * mScale of its current size.
 */
package com.syrarel.umooc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ZoomImageView extends ImageView{
	
	private static final int STATUS_NONE = 0;
	private static final int STATUS_DRAG = 1;
	private static final int STATUS_ZOOM = 2;
	/**
	 * BIGGER and SMALLER are only passed to setScale as direction flags; mStatus never holds them.
	 */
	private static final int STATUS_BIGGER = 3;
	private static final int STATUS_SMALLER = 4;
	
	private int mStatus = STATUS_NONE;
	
	private int mStartX;
	private int mStartY;
	private int mStopX;
	private int mStopY;
	
	/**
	 * Finger spacing when the last zoom step was applied. The current spacing is measured against
	 * it to decide the next step.
	 */
	private float mBeforeLength;
	private float mAfterLength;
	/**
	 * Fraction of the current width and height added to or removed from each side per step. For
	 * example, a 500 px wide view changes by (int)(500×0.04) = 20 px per side, 40 px in total.
	 */
	private float mScale = 0.04f;
	
	private int mScreenW;
	private int mScreenH;

	public ZoomImageView(Context context) {
		super(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setSize(int w, int h){
		mScreenW = w;
		mScreenH = h;
	}

	/**
	 * Straight-line distance between the first two pointers. The event must carry at least two
	 * pointers.
	 */
	private float touchSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);

		return (float)Math.sqrt(x * x + y * y);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking strips the pointer-index bits, so secondary-pointer down and up events reach
		// their own case labels.
		switch(event.getAction() & MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_DOWN:
				mStatus = STATUS_DRAG;
				mStopX = (int)event.getRawX();
				mStopY = (int)event.getRawY();
			
				mStartX = (int)event.getX();
				mStartY = mStopY - getTop();
				if (event.getPointerCount() == 2)
					mBeforeLength = touchSpacing(event);
				break;
			case MotionEvent.ACTION_UP:
				mStatus = STATUS_NONE;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Pointers 10 px apart or closer are ignored, so zooming starts only with a clear
				// two-finger spread.
				if (touchSpacing(event) > 10f) {
					mStatus = STATUS_ZOOM;
					mBeforeLength = touchSpacing(event);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				mStatus = STATUS_NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				if(mStatus == STATUS_DRAG){
					// Moves only while the gap between the computed position and the current left
					// and top stays under 88 px horizontally and 85 px vertically. The new bounds
					// keep the current width and height.
					if(Math.abs(mStopX - mStartX - getLeft()) < 88
							&& Math.abs(mStopY - mStartY - getTop()) < 85){
						setPosition(mStopX - mStartX, mStopY - mStartY, mStopX 
								+ getWidth() - mStartX, mStopY - mStartY + getHeight());
						// The raw position is stored after layout, so each move applies the
						// position recorded by the previous event.
						mStopX = (int)event.getRawX();
						mStopY = (int)event.getRawY();
					}
				}
				else if(mStatus == STATUS_ZOOM){
					if(touchSpacing(event) > 10f){
						mAfterLength = touchSpacing(event);
						float gapLenght = mAfterLength - mBeforeLength;
						if(gapLenght == 0){
							
						}
						else if(Math.abs(gapLenght) > 5f){
							if(gapLenght > 0){
								setScale(mScale,STATUS_BIGGER);
							}
							else{
								setScale(mScale,STATUS_SMALLER);
							}
							mBeforeLength = mAfterLength;
						}
					}
				}
				break;
		}
		// Returns true for every action so that the rest of the gesture keeps coming to this view.
		return true;
	}
	
	private void setScale(float temp, int flag){
		
		if(flag == STATUS_BIGGER){
			// Moves all four edges outward by the same amount, so the view grows around its
			// centre. The SMALLER branch mirrors this inward.
			setFrame(this.getLeft() - (int)(this.getWidth() * temp), this.getTop() - (int)(this.getHeight() * temp),
					this.getRight() + (int)(this.getWidth() * temp), this.getBottom() + (int)(this.getHeight() * temp));
		}
		else if(flag == STATUS_SMALLER){
			setFrame(this.getLeft() + (int)(this.getWidth() * temp), this.getTop() + (int)(this.getHeight() * temp),
					this.getRight() - (int)(this.getWidth() * temp), this.getBottom() - (int)(this.getHeight() * temp));
		}
	}
	
	private void setPosition(int left, int top, int right, int bottom){
		layout(left, top, right, bottom);
	}
}
