/*
 * Shows a fixed notice image for a flash section item in place of its content. The image is sized
 * to the screen width minus two 10dp margins, with a height of 0.65 times that width.
 */
package com.syrarel.umooc.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syrarel.dongcai.R;
import com.syrarel.umooc.util.MetrisUtil;
import com.syrarel.umooc.util.StyleUtil;

public class CourseLearnPageFlashItemView extends CourseLearnPageItemView
{
	public CourseLearnPageFlashItemView(Context context)
	{
		super(context);
	}

	private int mIconImageViewItemWidth;
	private int mIconImageViewItemHeight;

	@Override
	protected void onSectionItemLayout()
	{
		// For example, on a 1080-pixel screen where dip2Pixel(10) returns 30, the width is 1080 -
		// 60 = 1020 and the height is (int)(1020 * 0.65) = 663.
		int contentWidth = MetrisUtil.screenWidthInPixels(mContext);
		mIconImageViewItemWidth = contentWidth
				- (MetrisUtil.dip2Pixel(mContext, 10) * 2);
		mIconImageViewItemHeight = (int) (mIconImageViewItemWidth * 0.65f);

		LinearLayout.LayoutParams courseLearnPageFlashItemViewlayoutParam = new LinearLayout.LayoutParams(
				mIconImageViewItemWidth, mIconImageViewItemHeight);
		// Only horizontal margins are set, from StyleUtil, so rows stack with no vertical gap.
		courseLearnPageFlashItemViewlayoutParam.setMargins(
				StyleUtil.getLearnPageMargin(), 0,
				StyleUtil.getLearnPageMargin(), 0);

		ImageView imageView = new ImageView(mContext);
		imageView.setLayoutParams(courseLearnPageFlashItemViewlayoutParam);
		imageView.setImageResource(R.drawable.flash_notice);
		addView(imageView);
	}

}
