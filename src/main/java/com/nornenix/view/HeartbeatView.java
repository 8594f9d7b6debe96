/*
 * Draws a heart drawable centered in the view at a fixed size and scales it about its center as an
 * animation advances. HeartbeatAnimation does not change the view's transformation. Instead it
 * copies each frame's progress into animProgress and invalidates. onDraw then recomputes the
 * centered bounds and hands them to drawScaled, which turns the progress into a scale. Nothing is
 * drawn until startHeartbeat has run, because animProgress stays 0 before that.
 */
package com.nornenix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import androidx.annotation.Nullable;

import com.nornenix.R;
import com.nornenix.NetworkUtil;

public class HeartbeatView extends View {
    private Rect heartBounds = new Rect();
    private Drawable heartDrawable;
    /**
     * Ranges over 0..1. It is written only by HeartbeatAnimation and read in the draw methods.
     */
    private float animProgress = 0;
    private HeartbeatAnimation animation;
    private int heartWidth, heartHeight, heartSize;
    private int bounceDistance = NetworkUtil.dpToPx(2.0f);


    private void initView() {
        setClickable(false);
        heartDrawable = getContext().getResources().getDrawable(R.drawable.heart);
        heartWidth = (int) getResources().getDimension(R.dimen.dp40);
        heartHeight = (int) getResources().getDimension(R.dimen.dp40);
        // onDraw uses only heartSize to size the heart bounds.
        heartSize = (int) getResources().getDimension(R.dimen.dp40);
    }


    private void drawScaled(Canvas canvas) {
        // Below 0.1 the heart is hidden, so each cycle starts and ends with nothing drawn.
        if (animProgress <= 0.1f) {
            return;
        }

        Rect bounds = new Rect();
        bounds.left = heartBounds.left;
        bounds.top = heartBounds.top;
        bounds.right = heartBounds.right;
        bounds.bottom = heartBounds.bottom;

        // save and restore keep the scale from reaching anything drawn after the heart.
        canvas.save();

        float fromProgress = 0.0f;
        float toProgress = 1.0f;
        // With from 0 and to 1, this remap leaves progress equal to animProgress.
        float progress = (animProgress - fromProgress) / (toProgress - fromProgress);

        if (progress > 0.1f) {
            //这里是多阶段组合进行动画变化计算的scale
            if (progress <= 0.4f) {
                // 0.3 gives 0.75, growing to full size at 0.4.
                float scale = progress * 2.5f; //0.25--1
                canvas.scale(scale, scale, heartBounds.left + heartBounds.width() / 2f, heartBounds.top + heartBounds.height() / 2f);
            } else if (progress > 0.4f && progress <= 0.5f) {
                // 0.45 gives 0.9.
                float scale = 1.0f - (progress - 0.4f) * 2f; // 1--0.8
                canvas.scale(scale, scale, heartBounds.left + heartBounds.width() / 2f, heartBounds.top + heartBounds.height() / 2f);
            } else if (progress > 0.5f && progress <= 0.6f) {
                // Subtracting a negative step makes the scale grow: 0.55 gives 0.9.
                float scale = 0.8f - (progress - 0.5f) * -2f; //0.8--1.0
                canvas.scale(scale, scale, heartBounds.left + heartBounds.width() / 2f, heartBounds.top + heartBounds.height() / 2f);
            } else {
                // 0.8 gives 0.55, shrinking the heart away.
                float scale = 1.0f - (progress - 0.6f) * 2.25f; //1.0--0.1
                canvas.scale(scale, scale, heartBounds.left + heartBounds.width() / 2f, heartBounds.top + heartBounds.height() / 2f);
            }

        }

        heartDrawable.setBounds(bounds);
        heartDrawable.draw(canvas);

        canvas.restore();

    }

    private void drawBounce(Canvas canvas) {
        if (animProgress <= 0) {
            return;
        }
        Rect bounds = new Rect();

        bounds.left = heartBounds.left + NetworkUtil.dpToPx(3.0f);
        bounds.top = heartBounds.top + NetworkUtil.dpToPx(7.2f);
        bounds.right = bounds.left + heartWidth;
        bounds.bottom = bounds.top + heartHeight;

        canvas.save();


        float fromProgress = 0.17f;
        float toProgress = 1.0f;
        float progress = (animProgress - fromProgress) / (toProgress - fromProgress);

        if (progress >0) {
            if (progress <= 0.1f) {
                canvas.translate(0, -bounceDistance * progress * 10.0f);
            } else if (progress > 0.1f && progress <= 0.4f) {
                float dist = 1.0f - (progress - 0.1f) / 0.3f;
                canvas.translate(0, -bounceDistance*dist);
            } else if (progress > 0.4f && progress <= 0.7f) {
                float dist =  (progress - 0.4f) / 0.3f;
                canvas.translate(0, -bounceDistance*dist);
            } else {
                float dist =1.0f - (progress - 0.7f) / 0.3f;
                canvas.translate(0, -bounceDistance*dist);
            }
        }

        heartDrawable.setBounds(bounds);
        heartDrawable.draw(canvas);

        canvas.restore();
    }


    public HeartbeatView(Context context) {
        this(context, null);
    }

    public HeartbeatView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeartbeatView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Reuses one animation object. clearAnimation stops any running one before it is reconfigured
     * and restarted.
     */
    public void startHeartbeat() {
        if (animation == null) {
            animation = new HeartbeatAnimation();
        }

        clearAnimation();
        animation.setDuration(1200);
        animation.setRepeatCount(Animation.INFINITE);
        // Each 1200 ms pass runs progress from 0 to 1 and the next from 1 to 0, without end, so
        // the pulse plays forward and then backward.
        animation.setRepeatMode(Animation.REVERSE);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        startAnimation(animation);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Centers the heartSize square. In a view smaller than heartSize the offsets go negative
        // and the heart extends past the edges.
        int left = (getWidth() - heartSize) / 2;
        int top = (getHeight() - heartSize) / 2;

        heartBounds.left = left;
        heartBounds.top = top;
        heartBounds.right = heartBounds.left + heartSize;
        heartBounds.bottom = heartBounds.top + heartSize;

        drawScaled(canvas);

    }

    /**
     * An inner class, so it can write the outer view's animProgress and call its invalidate.
     */
    class HeartbeatAnimation extends Animation {
        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // With the linear interpolator, interpolatedTime is the elapsed fraction. invalidate
            // makes onDraw run for each frame, and t is left unchanged.
            animProgress = interpolatedTime;
            invalidate();
        }
    }
}
