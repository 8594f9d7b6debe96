/*
 * Snaps a horizontal RecyclerView so that the child whose center is nearest to the container's
 * center, shifted by centerOffset, is moved onto that point. findSnapView chooses the child, and
 * calculateDistanceToFinalSnap returns how far to scroll it, or zero when centerSnapEnabled is
 * false. Both distance methods write into one shared distanceToFinal array and return that same
 * array, so a caller that keeps the result sees it change on the next call.
 */
package com.nornenix.bookcity.data.overlayview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CenterFocusSnapHelper extends LinearSnapHelper {

    /**
     * 这里存储的是 水平方向和竖直方向 RecyclerView 滚动需要偏移的位移距离
     */
    private int[] distanceToFinal = new int[]{0, 0};

    /**
     * RecyclerView 居中显示的Item偏向某一方向的偏移量
     */
    private int centerOffset = 0;

    /**
     * 是否居中显示Item
     */
    private boolean centerSnapEnabled;

    //用于计算水平方向的位移
    private OrientationHelper horizontalHelper;

    /**
     * 计算目标View和RecyclerView中心位置的距离
     *
     * @param targetView    要显示在RecyclerView中心位置的目标View
     */
    private int distanceToCenter(@NonNull RecyclerView.LayoutManager layoutManager,
                                 @NonNull View targetView, OrientationHelper helper) {
        // With a child starting at 100 and 400 wide, its center is 300; against a container center
        // of 500 and an offset of 0 the result is -200, a scroll that moves the child 200 px
        // toward the end.
        final int childCenter = helper.getDecoratedStart(targetView)
                + (helper.getDecoratedMeasurement(targetView) / 2);
        final int containerCenter;
        if (layoutManager.getClipToPadding()) {
            containerCenter = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        } else {
            // Without clip-to-padding the center is half of the full width, with padding ignored.
            containerCenter = helper.getEnd() / 2;
        }
        return (childCenter - (containerCenter + centerOffset));
    }

    /**
     * 排除 Padding 的干扰, 得到 RecyclerView 的中心
     * 找出 与RecyclerView中心距离最近的 控件
     */
    @Nullable
    private View findCenterView(RecyclerView.LayoutManager layoutManager,
                                OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }
        View closestChild = null;
        final int containerCenter;
        if (layoutManager.getClipToPadding()) {
            containerCenter = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        } else {
            containerCenter = helper.getEnd() / 2;
        }
        final int center = containerCenter + centerOffset;
        int minDistance = Integer.MAX_VALUE;
        // The strict comparison keeps the earliest child when two are equally close.
        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            int childCenter = helper.getDecoratedStart(child)
                    + (helper.getDecoratedMeasurement(child) / 2);
            int distance = Math.abs(childCenter - center);
            if (Math.abs(distance) < minDistance) {
                minDistance = distance;
                closestChild = child;
            }
        }
        return closestChild;
    }

    /**
     * 水平方向的RecyclerViewHelper
     */
    @NonNull
    private OrientationHelper getHorizontalHelper(
            RecyclerView.LayoutManager layoutManager) {
        // Created from the first layout manager passed in and reused afterwards, even if a
        // different manager is passed later.
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    /**
     * 计算目标View居中所需的水平位移, 不受 centerSnapEnabled 影响
     */
    public int[] calculateDistance(@NonNull RecyclerView.LayoutManager layoutManager,
                                   @NonNull View targetView) {
        // Overwrites only index 0 of the shared array, leaving index 1 as it was.
        distanceToFinal[0] = distanceToCenter(layoutManager, targetView,
                getHorizontalHelper(layoutManager));
        return distanceToFinal;
    }

    public void setCenterOffset(int center) {
        this.centerOffset = center;
    }

    public void setCenterSnapEnabled(boolean enable) {
        this.centerSnapEnabled = enable;
    }

    public int[] getDistanceToFinal() {
        return distanceToFinal;
    }

    public boolean isCenterSnapEnabled() {
        return centerSnapEnabled;
    }

    public void setDistanceToFinal(@NonNull int[] distanceToFinal) {
        this.distanceToFinal = distanceToFinal;
    }

    /**
     * LinearSnapHelper 有的方法
     * 该方法是 LinearSnapHelper实现关键
     * 用来获取居中的Item 需要滚动的距离
     * 这里返回了水平和竖直方向的位移距离
     *
     * @param targetView    手指拖动中 静止动画中 RecyclerView的中心的View
     */
    @Override
    public int[] calculateDistanceToFinalSnap(
            @NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {

        // When snapping is off, both components are zeroed, so no correction is returned and
        // scrolling stays where it stopped.
        if (!centerSnapEnabled) {
            distanceToFinal[0] = 0;
            distanceToFinal[1] = 0;
        } else {
            //动态计算需要滚动的距离
            distanceToFinal[0] = distanceToCenter(layoutManager, targetView,
                    getHorizontalHelper(layoutManager));
        }
        // 返回RecyclerView滚动的距离（以View中心点与RecyclerView中心点）
        return distanceToFinal;
    }

    @Override
    public View findSnapView(@NonNull RecyclerView.LayoutManager layoutManager) {
        // Only horizontal layouts get a snap view; a vertical layout returns null, so nothing
        // snaps.
        if (layoutManager.canScrollHorizontally()) {
            return findCenterView(layoutManager, getHorizontalHelper(layoutManager));
        }
        return null;
    }
}
