/*
 * Answers scroll-distance and scroll-vector questions for a carousel by forwarding them to a
 * CarouselLayoutManager. Before that, the constructor checks that a target position lies inside
 * the current item count. The position isn't stored. Each distance method returns zero for an axis
 * the layout manager can't scroll.
 */
package com.nornenix.view.carousel;

import android.graphics.PointF;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class CarouselScrollCalculator {

    /**
     * The precondition is 0 <= position < state.getItemCount(); with an empty adapter (count 0)
     * every position throws IllegalArgumentException.
     */
    public CarouselScrollCalculator(@NonNull RecyclerView.State state, int position) {
        if (position < 0) {
            throw new IllegalArgumentException(
                    "position can't be less then 0. position is : " + position);
        }
        if (position >= state.getItemCount()) {
            throw new IllegalArgumentException(
                    "position can't be great then adapter items count. position is : " + position);
        }
    }

    public int calculateHorizontalDistance(View targetView,
                                           @NonNull CarouselLayoutManager layoutManager) {
        if (!layoutManager.canScrollHorizontally()) {
            return 0;
        }

        // When scrolling is allowed, both axis methods return the same getDistanceToCenter value;
        // only the axis check tells them apart.
        return layoutManager.getDistanceToCenter(targetView);
    }

    public int calculateVerticalDistance(View targetView,
                                         @NonNull CarouselLayoutManager layoutManager) {
        if (!layoutManager.canScrollVertically()) {
            return 0;
        }

        return layoutManager.getDistanceToCenter(targetView);
    }

    /**
     * The result comes straight from the layout manager; targetPosition here is a separate
     * argument from the constructor's position.
     */
    public PointF computeScrollVector(int targetPosition,
                                      @NonNull CarouselLayoutManager layoutManager) {
        return layoutManager.computeScrollVectorForPosition(targetPosition);
    }
}
