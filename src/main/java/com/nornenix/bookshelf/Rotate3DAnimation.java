/*
 * Animation that turns its view about the vertical axis between two angles, pivoting at x 0 and
 * the given y. The camera it needs is created in initialize, which the framework calls before
 * applyTransformation. The six-argument constructor also lets the view's image be replaced once by
 * a drawable when the animation passes its halfway point.
 */
package com.nornenix.bookshelf;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

/**
 * 动画效果，封面绕Y轴旋转
 *
 */
public final class Rotate3DAnimation extends Animation {
    private final float centerX;
    private final float centerY;
    private final float depth;
    private final boolean reverse;
    private float fromDegrees;
    private float toDegrees;
    private Camera camera;

    /**
     * 为开合书添加的属性
     */
    boolean drawableSet = false;
    private ImageView imageView;
    private BitmapDrawable drawable;

    public Rotate3DAnimation(float fromDegrees, float toDegrees,
                             float centerY, boolean reverse) {

        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = 0;
        this.centerY = centerY;
        this.depth = 0;
        this.reverse = reverse;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = this.fromDegrees;
        // Linear in the interpolated time: from -180 to 0 at time 0.25 gives -135.
        float degrees = fromDegrees
                + ((toDegrees - fromDegrees) * interpolatedTime);
        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;

        if (this.reverse) {
            // Halfway through a half-turn the angle is -90, where the view is edge-on, so the
            // image swap is not seen; drawableSet limits the swap to once per instance, even if
            // the animation runs again.
            if (interpolatedTime > 0.5) {
                //开合书使用
                if (!drawableSet && imageView != null && drawable != null) {
                    imageView.setImageDrawable(drawable);
                    drawableSet = true;
                }
            }
        }else{
            if (interpolatedTime > 0.5) {
                //开合书使用
                if (!drawableSet && imageView != null && drawable != null) {
                    imageView.setImageDrawable(drawable);
                    drawableSet = true;
                }
            }
        }

        final Matrix matrix = t.getMatrix();

        camera.save();
        if (this.reverse) {
            // depth is always 0, so this z shift leaves the view in place in either direction.
            camera.translate(0.0f, 0.0f, depth * interpolatedTime);
        } else {
            camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
        }
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Moving the pivot to the origin before the rotation and back after makes the view turn
        // about (centerX, centerY) rather than its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    @Override
    public final void initialize(int width, int height, int parentWidth,
                                 int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // applyTransformation depends on this camera, so initialize must run before any frame is
        // applied.
        camera = new Camera();
    }

    /**
     * 为开合书动画添加
     */
    public Rotate3DAnimation(float fromDegrees, float toDegrees,
                             float centerY, boolean reverse, ImageView iv, BitmapDrawable drawable) {

        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = 0;
        this.centerY = centerY;
        this.depth = 0;
        this.reverse = reverse;

        this.imageView = iv;
        this.drawable = drawable;
    }
}
