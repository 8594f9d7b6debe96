/*
 * Fades a FrameLayout's background colour with value animators, to change it to a new colour or to
 * fade it out to transparent before a hide callback runs. setColor and hide both read the starting
 * colour from the view's current ColorDrawable background, cancel any running animator, and then
 * animate from that colour to the target. The suppressCallback flag, set only while setColor
 * cancels, keeps an interrupted fade-out from reporting that it has finished hiding.
 */
package com.nornenix.bookread.paragraphcomment.ui;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class ColorFadeAnimation implements OverlayAnimation {

    private ValueAnimator colorAnimator;
    private ValueAnimator hideAnimator;

    /**
     * While true, a cancelled or ended hide animation does not call its HideCallback, so a new
     * setColor that interrupts a fade-out leaves the overlay in place.
     */
    public boolean suppressCallback;
    /**
     * Length in milliseconds of both the colour change and the fade-out.
     */
    private int duration = 1000;

    /**
     * ARGB 插值（线性色彩空间），用于低版本系统
     */
    Object argbEvaluate(float fraction, Object startValue, Object endValue) {
        // convert from sRGB to linear
        int startInt = (Integer) startValue;
        // Alpha stays linear; each colour channel is raised to the power 2.2 so the blend runs in
        // approximately linear light rather than in sRGB values.
        float startA = ((startInt >> 24) & 0xff) / 255.0f;
        float startR = (float) Math.pow(((startInt >> 16) & 0xff) / 255.0f, 2.2);
        float startG = (float) Math.pow(((startInt >>  8) & 0xff) / 255.0f, 2.2);
        float startB = (float) Math.pow(( startInt        & 0xff) / 255.0f, 2.2);

        int endInt = (Integer) endValue;
        float endA = ((endInt >> 24) & 0xff) / 255.0f;
        float endR = (float) Math.pow(((endInt >> 16) & 0xff) / 255.0f, 2.2);
        float endG = (float) Math.pow(((endInt >>  8) & 0xff) / 255.0f, 2.2);
        double endB = Math.pow(((endInt      ) & 0xff) / 255.0f, 2.2);

        // compute the interpolated color in linear space
        float a = startA + fraction * (endA - startA);
        float r = startR + fraction * (endR - startR);
        float g = startG + fraction * (endG - startG);
        double b = startB + fraction * (endB - startB);

        // convert back to sRGB in the [0..255] range
        a = Math.round(a * 255.0f);
        // Example: halfway from 0xFF000000 to 0xFFFFFFFF the red channel is 0.5 in linear space,
        // and 0.5^(1/2.2)×255 ≈ 186 gives 0xFFBABABA, lighter than the plain sRGB midpoint 0x80.
        r = (float) Math.round(Math.pow(r, 1.0 / 2.2) * 255.0);
        g = (float) Math.round(Math.pow(g, 1.0 / 2.2) * 255.0);
        b = Math.round(Math.pow(b, 1.0 / 2.2) * 255.0);
        return Math.round(a) << 24 | Math.round(r) << 16 | Math.round(g) << 8 | (int) Math.round(b);
    }

    @Override
    public void setColor(@NonNull final FrameLayout layout, int color,  boolean animate) {
        // Cancelling a running hide here would otherwise fire its callback and remove the overlay
        // that is about to be recoloured.
        suppressCallback = true;
        cancelAnimators();
        suppressCallback = false;
        if (animate) {
            int constantColor = getBackgroundColor(layout);
            if (constantColor != color) {
                colorAnimator = createColorAnimator(constantColor, color);
                colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        layout.setBackgroundColor((int) animation.getAnimatedValue());
                    }
                });
                colorAnimator.setDuration(duration);
                colorAnimator.start();
            }
        } else {
            layout.setBackgroundColor(color);
        }
    }

    @Override
    public void hide(@NonNull final FrameLayout layout, boolean animate, @NonNull final OverlayThemeHelper.HideCallback callback) {
        cancelAnimators();
        if (animate) {
            int constantColor = getBackgroundColor(layout);
            // A background that is not a ColorDrawable reads as 0 (fully transparent), so nothing
            // is left to fade and the callback runs at once.
            if (constantColor == 0) {
                callback.onHidden();
                return;
            }
            hideAnimator = createColorAnimator(constantColor, 0);
            hideAnimator.setDuration(duration);
            hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    layout.setBackgroundColor((int) animation.getAnimatedValue());
                }
            });
            hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Runs the callback on both cancel and end unless setColor is doing the
                    // cancelling.
                    if (!suppressCallback) {
                        callback.onHidden();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (!suppressCallback) {
                        callback.onHidden();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            hideAnimator.start();
        } else {
            callback.onHidden();
        }
    }


    /**
     * Any background other than a ColorDrawable, including none, reads as 0, so animations start
     * from transparent.
     */
    private int getBackgroundColor(View view) {
        if (view.getBackground() instanceof ColorDrawable) {
            return ((ColorDrawable) view.getBackground()).getColor();
        } else {
            return 0;
        }
    }


    private void cancelAnimators() {
        if (colorAnimator != null && colorAnimator.isRunning()) {
            colorAnimator.cancel();
        }
        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }
    }

    private ValueAnimator createColorAnimator(int... values) {
        // API 21 and later use the platform ARGB evaluator; older systems use plain int values
        // with argbEvaluate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ValueAnimator.ofArgb(values);
        } else {
            ValueAnimator colorAnimation = new ValueAnimator();
            colorAnimation.setIntValues(values);
            colorAnimation.setEvaluator(new TypeEvaluator() {
                @Override
                public Object evaluate(float fraction, Object startValue, Object endValue) {
                    return argbEvaluate(fraction, startValue, endValue);
                }
            });
            return colorAnimation;
        }
    }

}
