/*
 * Builds a GradientDrawable from the RoundDrawable styleable attributes, with an optional
 * full-round mode that works out the corner radius again from the bounds.
 */
package com.nornenix.view.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.nornenix.R;

/**
 * Rounded background whose fill, corner radius and stroke come from a view's XML attributes.
 * Solid and gradient fills both go through GradientDrawable.setColors. A full-round drawable takes
 * half its shorter side as corner radius whenever its bounds change.
 */
public class RoundDrawable extends GradientDrawable {

    private boolean fullRound;

    public void setFullRound(boolean fullRound) {
        this.fullRound = fullRound;
        // With bounds already set the radius is applied at once; otherwise it waits for the first
        // bounds change. Turning the flag off keeps the last radius.
        if (fullRound && !getBounds().isEmpty()) {
            onBoundsChange(getBounds());
        }
    }

    public void setStrokeWithRadius(int width, ColorStateList color, float radius) {
        setCornerRadius(radius);
        setStroke(width, color);
    }

    @Override
    protected void onBoundsChange(Rect r) {
        super.onBoundsChange(r);
        if (fullRound) {
            // Half the shorter side: bounds of 300 by 100 give a radius of 50, a pill shape.
            setCornerRadius(Math.min(r.width(), r.height()) / 2f);
        }
    }

    public static RoundDrawable fromAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundDrawable, defStyleAttr, 0);
        int color = a.getColor(R.styleable.RoundDrawable_rdBackgroundColor, Color.TRANSPARENT);
        int radius = a.getDimensionPixelSize(R.styleable.RoundDrawable_rdRadius, 0);
        int strokeColor = a.getColor(R.styleable.RoundDrawable_rdStrokeColor, Color.TRANSPARENT);
        int strokeWidth = a.getDimensionPixelSize(R.styleable.RoundDrawable_rdStrokeWidth, 0);
        // Every value is read before recycle, since the TypedArray cannot be used after it.
        a.recycle();

        RoundDrawable drawable = new RoundDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        // The stroke is set only for a width above 0; fullRound is not read from the attributes.
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }
}
