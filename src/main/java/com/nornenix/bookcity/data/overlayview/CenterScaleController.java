/*
 * Runs a horizontal RecyclerView carousel that snaps pages to the center, showing the centered
 * page at full size while its neighbors shrink toward minScale. The constructor attaches a scroll
 * listener and a CenterFocusSnapHelper. Each scroll adds dx to scrollOffset and rescales the views
 * around the snap position. On reaching idle with no snap distance left, it records
 * currentPosition, resets the offset and notifies the page listener. No scaling happens until
 * setPageWidth gives a non-zero width, and minScale should be set before the width setters because
 * they derive margins from it.
 */
package com.nornenix.bookcity.data.overlayview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CenterScaleController {

    private RecyclerView recyclerView;
    private float pageMargin, pageSpacing, itemMargin;

    private float itemWidth, pageWidth;

    /**
     * Scale for pages away from the center; setItemWidth and setPageWidth read it when they are
     * called.
     */
    private float minScale = 0.70f;

    private LinearLayoutManager layoutManager;

    /**
     * Horizontal pixels scrolled since the last settle or programmatic jump, compared against
     * multiples of pageWidth.
     */
    private int scrollOffset;
    private PageRecyclerView.PageChangeListener pageListener;


    private CenterFocusSnapHelper snapHelper;

    private int currentPosition;


    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public CenterScaleController(@NonNull RecyclerView recyclerView) {
        // The cast below and every position lookup need a LinearLayoutManager, so this check runs
        // first.
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager))
            throw new RuntimeException("need set LinearLayoutManager first ");

        this.recyclerView = recyclerView;

        this.recyclerView.setItemViewCacheSize(10);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            //滚动状态相关方法
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {//结束状态
                    // A page change counts only once the snap has fully arrived on the x axis;
                    // otherwise scrollOffset and currentPosition stay as they were.
                    if (getSnapHelper().getDistanceToFinal()[0] == 0) {
                        // Resetting both values first makes the rescale below see offset 0 and an
                        // even half-page count, so the centered page returns to 1 and its
                        // neighbors to minScale.
                        scrollOffset = 0;
                        currentPosition = computeSnapPosition();
                        refreshScaleWithOffset(false, 1);

                        if (getPageListener() != null) {
                            getPageListener().onPageSelected(currentPosition);
                        }

                    }
                    //取消中心点对齐监听
                    getSnapHelper().setCenterSnapEnabled(false);
                } else {
                    //添加中心点对齐监听
                    getSnapHelper().setCenterSnapEnabled(true);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);
                //累计水平滚动偏移
                scrollOffset += dx;
                boolean isNext = dx >= 0;

                updateItemScale(isNext);
            }
        });

        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setItemPrefetchEnabled(true);
        //与对齐组件进行绑定，形成中心对齐

        snapHelper = new CenterFocusSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
    }

    public CenterFocusSnapHelper getSnapHelper() {
        return snapHelper;
    }

    /**
     * 标志位第 0 位被置上时强制按向后滚动刷新缩放
     */
    private void refreshScaleWithOffset(boolean isNext, int flags) {
        updateItemScale((flags & 1) != 0 ? true : isNext);
    }

    /**
     * 缩放动画
     */
    private void updateItemScale(boolean isNext) {
        if (pageWidth == 0) {
            return;
        }
        // The page the snap helper would center now, which can differ from currentPosition
        // mid-scroll.
        int position = computeSnapPosition();
        //当前偏移量
        //page完全居中的滚动位移
        float finalScrollOffset = (position - currentPosition) * pageWidth;
        // Distance from that page's resting offset, in half pages and capped at 1: with pageWidth
        // 400, currentPosition 3, snap page 3 and scrollOffset 100, the target is 0 and offset is
        // 100/400*2 = 0.5.
        float offset = Math.min(Math.abs(scrollOffset - finalScrollOffset) * 1.0f / pageWidth * 2, 1);
        // At 1 the scroll is at least half a page from the snap page's rest point, so the scales
        // are left unchanged.
        if (offset == 1) {
            return;
        }

        layoutManager.findViewByPosition(position - 2);
        View itemNext = layoutManager.findViewByPosition(position - 1);
        View itemCurrent = layoutManager.findViewByPosition(position);
        View itemPrevious = layoutManager.findViewByPosition(position + 1);
        View itemThrid = layoutManager.findViewByPosition(position + 2);
        // True when the rounded-up count of half pages scrolled is even, and then pages take their
        // rest scales: with pageWidth 400, scrollOffset 100 gives ceil(0.5) = 1, which is odd, so
        // the branches interpolate; scrollOffset 300 gives ceil(1.5) = 2, which is even.
        boolean doubleIndex = Math.ceil(Math.abs(scrollOffset / pageWidth * 2)) % 2 == 0;

        // A positive total shrinks position and grows position+1; otherwise position-1 grows. With
        // offset 0.5 and minScale 0.7, both pages get 0.85.
        if (scrollOffset > 0) {
            if (itemNext != null) {
                itemNext.setScaleX(minScale);
                itemNext.setScaleY(minScale);
            }
            if (itemCurrent != null)
                if (doubleIndex) {
                    itemCurrent.setScaleX(1f);
                    itemCurrent.setScaleY(1f);
                } else {
                    itemCurrent.setScaleX(1 - (1 - minScale) * offset);
                    itemCurrent.setScaleY(1 - (1 - minScale) * offset);
                }
            if (itemPrevious != null)
                if (doubleIndex) {
                    itemPrevious.setScaleX(minScale);
                    itemPrevious.setScaleY(minScale);
                } else {
                    itemPrevious.setScaleX(minScale + (1 - minScale) * offset);
                    itemPrevious.setScaleY(minScale + (1 - minScale) * offset);
                }
            if (itemThrid != null)
                itemThrid.setScaleX(minScale);
            if (itemThrid != null)
                itemThrid.setScaleY(minScale);
        } else {
            if (itemNext != null)
                if (doubleIndex) {
                    itemNext.setScaleX(minScale);
                    itemNext.setScaleY(minScale);
                } else {
                    itemNext.setScaleX(minScale + (1 - minScale) * offset);
                    itemNext.setScaleY(minScale + (1 - minScale) * offset);
                }
            if (itemCurrent != null)
                if (doubleIndex) {
                    itemCurrent.setScaleX(1f);
                    itemCurrent.setScaleY(1f);
                } else {
                    itemCurrent.setScaleX(minScale + (1 - offset) * (1 - minScale));
                    itemCurrent.setScaleY(minScale + (1 - offset) * (1 - minScale));
                }
            if (itemPrevious != null)
                itemPrevious.setScaleX(minScale);
            if (itemPrevious != null)
                itemPrevious.setScaleY(minScale);
            if (itemThrid != null)
                itemThrid.setScaleX(minScale);
            if (itemThrid != null)
                itemThrid.setScaleY(minScale);
        }
    }

    /**
     * 获取吸附滚轮滚动结束后停留的位置索引
     */
    public int computeSnapPosition() {
        View targetView = snapHelper.findSnapView(layoutManager);

        // Falls back to 0 when the snap helper finds no view, such as when nothing is laid out.
        if (targetView != null) return layoutManager.getPosition(targetView);
        return 0;
    }


    public void setItemWidth(float itemWidth) {
        this.itemWidth = itemWidth;
        // Half the width lost when an item shrinks to minScale: a width of 400 at 0.7 gives 60.
        this.itemMargin = this.itemWidth * (1 - minScale) / 2;
    }

    public float getItemWidth() {
        return this.itemWidth;
    }


    public float getPageWidth() {
        return pageWidth;
    }

    public float getMinScale() {
        return minScale;
    }

    public void setMinScale(float minScale) {
        // Values already derived from the old scale are not recomputed until the width setters run
        // again.
        this.minScale = minScale;
    }

    public float getPageMargin() {
        return this.pageMargin;
    }

    public float getItemMargin() {
        return itemMargin;
    }

    public void setPageSpacing(float pageSpacing) {
        this.pageSpacing = pageSpacing;
    }

    public void setItemMargin(float itemMargin) {
        this.itemMargin = itemMargin;
    }

    public float getPageSpacing() {
        return this.pageSpacing;
    }

    public PageRecyclerView.PageChangeListener getPageListener() {
        return pageListener;
    }

    public void setPageWidth(float pageWidth) {
        this.pageWidth = pageWidth;
        // A pageWidth of 400 at minScale 0.7 gives a spacing of 30 and a margin of 60; later calls
        // to setPageSpacing or setPageMargin override these.
        this.pageSpacing = this.pageWidth * (1 - minScale) / 4f;
        this.pageMargin = this.pageWidth * (1 - minScale) / 2f;
    }

    public void setPageMargin(float pageMargin) {
        this.pageMargin = pageMargin;
    }

    public float getScale() {
        return minScale;
    }

    public void setPageListener(PageRecyclerView.PageChangeListener pageChangeListener) {
        this.pageListener = pageChangeListener;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void scrollToPageInternal(int pageIndex) {
        // Jumps without animation and sets scrollOffset, currentPosition and the listener directly
        // for the target page.
        layoutManager.scrollToPositionWithOffset(pageIndex, 0);
        scrollOffset = 0;
        currentPosition = pageIndex;
        if (pageListener != null) {
            pageListener.onPageSelected(pageIndex);
        }

        // The one-pixel smooth scroll runs after this call returns and sends the list through its
        // scroll and idle callbacks again; the forced refresh then rescales around the new page.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollBy(1, 0);
                refreshScaleWithOffset(false, 1);
            }
        });
    }

    /**
     * 平滑滚动到指定页
     */
    public void smoothScrollToOffset(int pageIndex) {
        // Restarts the dx sum so the listener measures this scroll from the current page.
        scrollOffset = 0;
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // The distance uses currentPosition at the time the runnable runs: currentPosition
                // 2, pageIndex 5 and pageWidth 400 scroll 1200 pixels, and the cast drops any
                // fraction.
                getRecyclerView().smoothScrollBy((int) ((pageIndex - currentPosition) * getPageWidth()), 0);
            }
        });
    }
}
