/*
 * Shrinks a carousel child the farther it is from the centre and shifts it along the scroll axis,
 * returning the values in a CarouselTransformation instead of applying them to the view.
 */
package com.nornenix.view.carousel;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class CarouselScaleTransformer implements CarouselLayoutManager.ItemTransformer {
    @Override
    public CarouselTransformation transformChild(@NonNull View child, float distanceToCenter, int orientation) {

        // Example: distance 0 gives atan(1)=π/4, ratio 0.5, scale 1; distance 1 gives
        // atan(2)≈1.107, ratio ≈0.295, scale ≈0.59; the scale tends to 0 as distance grows, and
        // the sign of the distance doesn't matter.
        double scaleRatio = -StrictMath.atan(Math.abs(distanceToCenter) + 1.0) * 2 / Math.PI + 1;
        float scale = (float) (scaleRatio * 2);

        final float translateX, translateY;

        if (RecyclerView.VERTICAL == orientation) {
            float childHeight = child.getMeasuredHeight();
            translateX = 0;
            translateY = Math.signum(distanceToCenter) * childHeight * (1 - scale) / 2f;
        } else {
            float childWidth = child.getMeasuredWidth();
            // This moves the child by half the width lost to scaling, in the direction of
            // distanceToCenter's sign; width 200 at scale 0.59 gives 41, and scale 1 gives 0.
            translateX = Math.signum(distanceToCenter) * childWidth * (1 - scale) / 2f;
            translateY = 0;
        }

        return new CarouselTransformation(scale, scale, translateX, translateY);
    }
}
