/*
 * A ScrollView subclass that adds no behaviour. Each constructor only forwards to the matching
 * ScrollView constructor, so the view can be created in code or inflated from layout XML.
 */
package com.syrarel.umooc.course.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CourseDetailScrollView extends ScrollView
{
    public CourseDetailScrollView(Context context)
    {
        super(context);
    }

    public CourseDetailScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CourseDetailScrollView(Context context, AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle);
    }

}
