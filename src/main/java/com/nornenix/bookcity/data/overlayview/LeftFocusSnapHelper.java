/*
 * Snaps a horizontal RecyclerView so that the child whose center is nearest a reference x becomes
 * the snap target. The reference is the container's middle while customCenter is -1; otherwise it
 * is customCenter measured from the start, after the padding when the layout manager clips to
 * padding. findSnapView picks that child, and calculateDistanceToFinalSnap returns the scroll
 * needed only when centerSnapEnabled is true, returning zero otherwise. Every distance is written
 * into one shared int[2] array that each call returns.
 */
package com.nornenix.bookcity.data.overlayview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 左对齐的compat helper
 * 缺省是center
 */

public class LeftFocusSnapHelper extends LinearSnapHelper {
    /**
     * Later calculations write into the array given here and return it.
     */
    public void setDistance(@NonNull int[] distance) {
        this.distance = distance;
    }

    public int getCustomCenter() {
        return this.customCenter;
    }

    /**
     * -1 selects the container's middle. Any other value is an x offset from the start, plus the
     * start padding when the layout manager clips to padding.
     */
    public void setCustomCenter(int customCenter) {
        this.customCenter = customCenter;
    }

    public boolean getCenterSnapEnabled() {
        return this.centerSnapEnabled;
    }

    public void setCenterSnapEnabled(boolean centerSnapEnabled) {
        this.centerSnapEnabled = centerSnapEnabled;
    }

    @NonNull
    private int[] distance = new int[]{0, 0};
    private OrientationHelper horizontalHelper;
    /**
     * Defaults to false, so the final snap distance is zero until this is enabled.
     */
    private boolean centerSnapEnabled;
    private int customCenter = -1;

    public LeftFocusSnapHelper() {
        super();
    }

    /**
     * Example: a child starting at 100 with width 360 has its center at 280. With customCenter 180
     * and no start padding, the result is 280 - 180 = 100, a forward scroll of 100 px.
     */
    private int distanceToCenter(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView, OrientationHelper helper) {
        int childCenter = helper.getDecoratedStart(targetView) + (helper.getDecoratedMeasurement(targetView) / 2);
        int containerCenter;
        if (this.customCenter == -1) {
            // Without clipping to padding, the padding is ignored and the reference is measured
            // from the container's edge.
            if (!layoutManager.getClipToPadding()) {
                containerCenter = helper.getEnd() / 2;
            } else {
                containerCenter = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
            }
        } else if (!layoutManager.getClipToPadding()) {
            containerCenter = this.customCenter;
        } else {
            containerCenter = helper.getStartAfterPadding() + this.customCenter;
        }
        return childCenter - containerCenter;
    }

    @Nullable
    private View findCenterView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        } else {
            View closestChild = null;
            int containerCenter;
            if (this.customCenter == -1) {
                if (!layoutManager.getClipToPadding()) {
                    containerCenter = helper.getEnd() / 2;
                } else {
                    containerCenter = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
                }
            } else if (!layoutManager.getClipToPadding()) {
                containerCenter = this.customCenter;
            } else {
                containerCenter = helper.getStartAfterPadding() + this.customCenter;
            }

            // Starting at MAX_VALUE makes the first child always accepted. The strict < keeps the
            // earlier child on a tie.
            int absClosest = Integer.MAX_VALUE;

            for (int i = 0; i < childCount; ++i) {
                View child = layoutManager.getChildAt(i);
                int childCenter = helper.getDecoratedStart(child) + helper.getDecoratedMeasurement(child) / 2;
                int absDistance = Math.abs(childCenter - containerCenter);
                if (absDistance < absClosest) {
                    absClosest = absDistance;
                    closestChild = child;
                }
            }

            return closestChild;
        }
    }

    @NonNull
    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        // Created once and kept, so it stays tied to the layout manager of the first call.
        if (this.horizontalHelper == null) {
            this.horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }

        return this.horizontalHelper;
    }

    /**
     * Unlike calculateDistanceToFinalSnap, this always computes the distance, whatever
     * centerSnapEnabled is.
     */
    public int[] calculateDistance(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        this.distance[0] = this.distanceToCenter(layoutManager, targetView, this.getHorizontalHelper(layoutManager));
        return this.distance;
    }

    @NonNull
    public int[] getDistance() {
        return this.distance;
    }

    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // A zero distance means the snap after a scroll or fling does not move the list.
        if (!this.centerSnapEnabled) {
            this.distance[0] = 0;
            this.distance[1] = 0;
        } else {
            // Only the x entry is updated; the y entry keeps its earlier value, 0 from the start.
            this.distance[0] = this.distanceToCenter(layoutManager, targetView, this.getHorizontalHelper(layoutManager));
        }

        return this.distance;
    }

    @Nullable
    @Override
    public View findSnapView(@NonNull RecyclerView.LayoutManager layoutManager) {
        View snapView = null;
        // A layout manager that cannot scroll horizontally gets no snap view, so no snap happens.
        if (layoutManager.canScrollHorizontally()) {
            snapView = this.findCenterView(layoutManager, this.getHorizontalHelper(layoutManager));
        }

        return snapView;
    }
}
