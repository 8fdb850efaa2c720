/*
 * Pages through a sequence of help images with horizontal flings on the main ImageView. A
 * GestureDetector passes touches to FlingGestureDetector, which moves mImageDrawableIndex by one
 * page. Before each move the outgoing picture is copied to a second overlay ImageView, which
 * slides out while the main view shows the new page. A forward fling on the last page closes the
 * activity. onCreate reads mImageDrawables for the first picture and for the page count of the
 * bottom indicator, so the array must hold at least one drawable id by then.
 */
package com.syrarel.umooc.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syrarel.dongcai.R;
import com.syrarel.umooc.util.MetrisUtil;
import com.syrarel.umooc.util.StyleUtil;
import com.syrarel.umooc.view.PageControlView;

public class HelpActivity extends BaseActivity {

	/**
	 * A fling counts only with more than 120 px of horizontal travel, at most 250 px of vertical
	 * drift, and a horizontal speed above 200 px/s.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private GestureDetector mGestureDetector;
	private View.OnTouchListener mGestureListener;

	private int[] mImageDrawables;
	/**
	 * Index of the picture shown in mImageView. onFling keeps it between 0 and
	 * mImageDrawables.length - 1.
	 */
	private int mImageDrawableIndex;
	private ImageView mImageView;
	/**
	 * Overlay that briefly holds the previous picture so it can animate away while mImageView
	 * already shows the next one.
	 */
	private ImageView mSnapImaveView;
	private RelativeLayout mRootLayout;
	private PageControlView mPageControlView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		mImageDrawableIndex = 0;
		mRootLayout = (RelativeLayout) findViewById(R.id.help_rootview);
		mImageView = (ImageView) findViewById(R.id.help_imageView1);
		mImageView.setImageResource(mImageDrawables[mImageDrawableIndex]);
		mGestureDetector = new GestureDetector(new FlingGestureDetector());
		mGestureListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The result is inverted: an event the detector handles is passed on (false), and
				// any other is consumed (true). Consuming the first down event keeps the following
				// move and up events coming to this listener.
				return !mGestureDetector.onTouchEvent(event);
			}
		};
		mImageView.setOnTouchListener(mGestureListener);

		mSnapImaveView = (ImageView) findViewById(R.id.help_imageView2);

		// The page indicator is built in code: full width, 10 dp high, aligned to the bottom of
		// the root layout with page margins, and one dot per image.
		mPageControlView = new PageControlView(this);
		RelativeLayout.LayoutParams pageControlViewParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, MetrisUtil.dip2Pixel(this, 10.0F));
		pageControlViewParam.setMargins(StyleUtil.getLearnPageMargin(),
				StyleUtil.getLearnPageSpacing(),
				StyleUtil.getLearnPageMargin(),
				MetrisUtil.dip2Pixel(this, 6.0F));

		// The 1 here serves as RelativeLayout.TRUE for this rule.
		pageControlViewParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		mPageControlView.setLayoutParams(pageControlViewParam);
		mPageControlView.setTotalPage(mImageDrawables.length);
		mPageControlView.setSpacing(MetrisUtil.dip2Pixel(this, 6.0F));
		mPageControlView.setHighlightColor(0xFFFFFFFF);
		mRootLayout.addView(mPageControlView);
		
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	class FlingGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(final MotionEvent aEv) {
			// Reports taps as handled, so by the inversion in the touch listener the up event is
			// passed on to the ImageView.
			return true;
		}

		@Override
		public boolean onFling(final MotionEvent e1, final MotionEvent e2,
				final float velocityX, final float velocityY) {
			try {
				// Too much vertical drift rejects the gesture. Example: a fling from (400,300) to
				// (200,600) drifts 300 px, so no page changes.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
					return false;
				}
				// right to left swipe

				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// Example: e1.x = 500, e2.x = 300 gives 200 > 120, and with velocityX = -800
					// this is a forward fling. With four images at index 3, this test fails and
					// the activity finishes instead.
					if (mImageDrawableIndex < mImageDrawables.length - 1) {

						// The current picture is copied before the index changes, so the overlay
						// slides out the old page while the main view takes the new one.
						mSnapImaveView
								.setImageResource(mImageDrawables[mImageDrawableIndex]);
						mSnapImaveView.setVisibility(View.VISIBLE);
						mImageDrawableIndex++;
						mImageView
								.setImageResource(mImageDrawables[mImageDrawableIndex]);
						Animation currentAnimation = AnimationUtils
								.loadAnimation(HelpActivity.this,
										R.anim.slide_left_out);
						// Both animations are set to 500 ms so the outgoing and incoming pictures
						// move in step, whatever the animation resources declare.
						currentAnimation.setDuration(500);
						currentAnimation
								.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {

									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {

									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										// Hides the overlay once it has slid away, so it no longer
										// covers the main view.
										mSnapImaveView
												.setVisibility(View.INVISIBLE);
									}
								});
						mSnapImaveView.startAnimation(currentAnimation);

						Animation nextAnimation = AnimationUtils
								.loadAnimation(HelpActivity.this,
										R.anim.slide_left_in);
						nextAnimation.setDuration(500);
						nextAnimation
								.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {

									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {

									}

									@Override
									public void onAnimationEnd(
											Animation animation) {

									}
								});
						mImageView.startAnimation(nextAnimation);
						
					} else {
						// A forward fling on the last page closes the help screen.
						finish();
					}
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

					// At index 0 a backward fling does nothing. Otherwise only the overlay
					// animates, sliding right, while the main view switches to the previous
					// picture without its own animation.
					if (mImageDrawableIndex > 0) {
						mSnapImaveView
								.setImageResource(mImageDrawables[mImageDrawableIndex]);
						mSnapImaveView.setVisibility(View.VISIBLE);

						mImageDrawableIndex--;
						mImageView
								.setImageResource(mImageDrawables[mImageDrawableIndex]);

						Animation currentAnimation = AnimationUtils
								.loadAnimation(HelpActivity.this,
										R.anim.slide_right_out);
						currentAnimation.setDuration(500);
						currentAnimation
								.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {

									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {

									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										mSnapImaveView
												.setVisibility(View.INVISIBLE);
									}
								});
						mSnapImaveView.startAnimation(currentAnimation);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Every path returns false, including page turns, so the touch listener consumes the
			// fling's up event.
			return false;
		}
	}

}
