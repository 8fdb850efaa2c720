/*
 * Shows a lesson image item in a fixed box the same size as the flash view: screen width minus
 * 20dp, with a height of 0.65 times that width. The image is loaded by Glide with a placeholder
 * and full disk caching. A remote URL is swapped for the lesson's mapped resource when one exists.
 * A touch handler uses a GestureDetector to spot single taps and reports them to the selection
 * callback. Other touch events go to any listener given through setOnTouchListener.
 */
package com.syrarel.umooc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.courseparse.LessonImageItem;
import com.syrarel.umooc.util.MetrisUtil;
import com.syrarel.umooc.util.StyleUtil;

public class CourseLearnPageImageItemView extends CourseLearnPageItemView {

	private int mIconImageViewItemWidth;
	private int mIconImageViewItemHeight;
	private int mIconImageViewItemOutlineWidth;
	private ImageView mIconImageView;

	private CourseLearnPageImageItemViewCallback mCourseLearnPageImageItemViewCallback;
	private GestureDetector mGestureDetector;
	private OnTouchListener mGestureListener;
	private OnTouchListener mOnTouchListener;

	public CourseLearnPageImageItemView(Context context) {
		super(context);
	}

	public CourseLearnPageImageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onSectionItemLayout() {
		int contentWidth = MetrisUtil.screenWidthInPixels(mContext);
		mIconImageViewItemWidth = contentWidth
				- (MetrisUtil.dip2Pixel(mContext, 10) * 2);
		mIconImageViewItemHeight = (int) (mIconImageViewItemWidth * 0.65f);
		mIconImageViewItemOutlineWidth = 1;
		// Vertical orientation stacks the single image the same way as the other section rows.
		setOrientation(LinearLayout.VERTICAL);

		LessonImageItem lessonImageItem = (LessonImageItem) getLessonSectionItem();

		mIconImageView = new ImageView(mContext);
		LayoutParams iconImageViewlayoutParam = new LayoutParams(
				mIconImageViewItemWidth, mIconImageViewItemHeight);
		iconImageViewlayoutParam.setMargins(StyleUtil.getLearnPageMargin(), 0,
				StyleUtil.getLearnPageMargin(), 0);

		mIconImageView.setLayoutParams(iconImageViewlayoutParam);

		String url = lessonImageItem.getImage();
		// use the lesson's mapped resource for a remote image when one exists
        if(url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            if(mLesson.getLessonResourceMap() != null
                    && mLesson.getLessonResourceMap().containsKey(url)) {
                if(mLesson.getLessonResourceMap().get(url) != null) {
                    url = mLesson.getLessonResourceMap().get(url);
                }
            }
        }
        // fitCenter scales the image to fit inside the fixed box, and the study_noimg placeholder
        // shows until loading finishes.
        Glide.with(mContext).load(url).fitCenter().placeholder(R.drawable.study_noimg)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(mIconImageView);

		addView(mIconImageView);
		mGestureDetector = new GestureDetector(new TapGestureDetector());
		mGestureListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean touchResult;
				// onSingleTapUp returns true, so the detector reports true on the up event of a
				// tap. That event triggers the callback and is consumed, and every other event
				// goes to mOnTouchListener, or returns false when there is none.
				if (mGestureDetector.onTouchEvent(event)) {
					if (mCourseLearnPageImageItemViewCallback != null) {
						mCourseLearnPageImageItemViewCallback
								.onCourseLearnPageImageSelected(CourseLearnPageImageItemView.this);
					}
					touchResult = true;
				} else {
					touchResult = mOnTouchListener != null ? mOnTouchListener.onTouch(
							view, event) : false;
				}
				return touchResult;
			}
		};
		// Because the tap's up event is consumed here, the click listener below does not run for
		// that tap. It covers clicks that are not delivered as touches, such as performClick.
		mIconImageView.setOnTouchListener(mGestureListener);
		mIconImageView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				if(mCourseLearnPageImageItemViewCallback != null){
					mCourseLearnPageImageItemViewCallback
					.onCourseLearnPageImageSelected(CourseLearnPageImageItemView.this);
				}
			}
		});
	}

	public void setCourseLearnPageImageItemViewCallback(
			CourseLearnPageImageItemViewCallback courseLearnPageImageItemViewCallback) {
		mCourseLearnPageImageItemViewCallback = courseLearnPageImageItemViewCallback;
	}

	/**
	 * The listener is stored so the image's touch handler can forward non-tap events to it, and it
	 * is also set on this layout itself. It is read at event time, so it may be set before or
	 * after layout.
	 */
	@Override
	public void setOnTouchListener(OnTouchListener listener){
		mOnTouchListener = listener;
		super.setOnTouchListener(listener);
	}

	/**
	 * Only single-tap-up is claimed; every other gesture keeps the default false result.
	 */
	class TapGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}
	}

	public interface CourseLearnPageImageItemViewCallback {
		public void onCourseLearnPageImageSelected(
				CourseLearnPageImageItemView view);
	}
}
