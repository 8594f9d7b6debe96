package com.nornenix.view.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.nornenix.R;

/**
 * Rounded background whose fill, corner radius and stroke come from a view's XML attributes.
 * Solid and gradient fills both go through GradientDrawable.setColors.
 */
public class RoundDrawable extends GradientDrawable {

    public static RoundDrawable fromAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundDrawable, defStyleAttr, 0);
        int color = a.getColor(R.styleable.RoundDrawable_rdBackgroundColor, Color.TRANSPARENT);
        int radius = a.getDimensionPixelSize(R.styleable.RoundDrawable_rdRadius, 0);
        int strokeColor = a.getColor(R.styleable.RoundDrawable_rdStrokeColor, Color.TRANSPARENT);
        int strokeWidth = a.getDimensionPixelSize(R.styleable.RoundDrawable_rdStrokeWidth, 0);
        a.recycle();

        RoundDrawable drawable = new RoundDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }
}
