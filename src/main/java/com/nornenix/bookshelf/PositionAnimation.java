/*
 * Moves a view between two absolute points by translating the transformation matrix. The
 * constructor stores the start and end coordinates, and initialize resolves them into pixels
 * before playback. applyTransformation then interpolates between them on each frame.
 */
package com.nornenix.bookshelf;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class PositionAnimation extends Animation {
	private int fromXType = Animation.ABSOLUTE;
	private int toXType = Animation.ABSOLUTE;
	private int fromYType = Animation.ABSOLUTE;
	private int toYType = Animation.ABSOLUTE;
	private float fromXValue = 0.0f;
	private float toXValue = 0.0f;
	private float fromYValue = 0.0f;
	private float toYValue = 0.0f;
    private float fromX;
    private float toX;
    private float fromY;
    private float toY;

	public PositionAnimation(float fromXValue, float toXValue, float fromYValue, float toYValue) {
		super();
        this.fromXValue = fromXValue;
        this.toXValue = toXValue;
        this.fromYValue = fromYValue;
        this.toYValue = toYValue;
        this.fromXType = Animation.ABSOLUTE;
        this.toXType = Animation.ABSOLUTE;
        this.fromYType = Animation.ABSOLUTE;
        this.toYType = Animation.ABSOLUTE;
	}

    @Override
	protected final void applyTransformation(float interpolatedTime,
			Transformation t) {
		// Linear on each axis: fromX 0 and toX 200 at interpolatedTime 0.25 give dx 50, and an
		// axis whose ends are equal stays fixed.
		float dx = fromX;
        float dy = fromY;
        if (fromX != toX) {
            dx = fromX + ((toX - fromX) * interpolatedTime);
        }
        if (fromY != toY) {
            dy = fromY + ((toY - fromY) * interpolatedTime);
        }
		Matrix matrix = t.getMatrix();
        // setTranslate replaces the whole matrix, so the frame holds only this translation.
        matrix.setTranslate(dx, dy);
	}

    @Override
	public final void initialize(int width, int height, int parentWidth,
			int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // For ABSOLUTE types resolveSize returns the value unchanged, so these are the
        // constructor's pixel values.
        this.fromX = resolveSize(this.fromXType, this.fromXValue, width, parentWidth);
        this.toX = resolveSize(this.toXType, this.toXValue, width, parentWidth);
        this.fromY = resolveSize(this.fromYType, this.fromYValue, height, parentHeight);
        this.toY = resolveSize(this.toYType, this.toYValue, height, parentHeight);
	}

}
