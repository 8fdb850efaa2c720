package com.mivatro.uilib.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mivatro.uilib.R;

/**
 * FrameLayout base that reads corner radius, border and background attributes. Subclasses build
 * their content in setupView.
 */
public abstract class RadiusView extends FrameLayout {
    private float rect_adius;
    private float rect_adius_top_left;
    private float rect_adius_top_right;
    private float rect_adius_bottom_left;
    private float rect_adius_bottom_right;
    private float rect_adius_width;
    private int rect_adius_color;
    private int rect_background;

    public RadiusView(@NonNull Context context) {
        this(context, null);
    }

    public RadiusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadiusView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs inside this constructor, so the subclass's own field initializers have not run yet.
        // The attributes below have not been read yet either.
        setupView();
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.radius_rangle, defStyleAttr, 0);
            // -1 marks an attribute that wasn't given, except the background color, which reads as 0.
            // Without any attributes at all, the fields keep their default of 0.
            rect_adius = typedArray.getDimension(R.styleable.radius_rangle_radius, -1);
            rect_adius_top_left = typedArray.getDimension(R.styleable.radius_rangle_radius_top_left, -1);
            rect_adius_top_right = typedArray.getDimension(R.styleable.radius_rangle_radius_top_right, -1);
            rect_adius_bottom_left = typedArray.getDimension(R.styleable.radius_rangle_radius_bottom_left, -1);
            rect_adius_bottom_right = typedArray.getDimension(R.styleable.radius_rangle_radius_bottom_right, -1);
            rect_adius_width = typedArray.getDimension(R.styleable.radius_rangle_radiusWidth, -1);
            rect_adius_color = typedArray.getColor(R.styleable.radius_rangle_radiusColor, -1);
            rect_background = typedArray.getColor(R.styleable.radius_rangle_backgroundColor, 0);
            typedArray.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fills the background only when a color was given. A missing color reads as 0,
        // which is fully transparent, so skipping the fill has no visible effect.
        if (rect_background != 0) {
            canvas.drawColor(rect_background);
        }
    }

    public abstract void setupView();
}
