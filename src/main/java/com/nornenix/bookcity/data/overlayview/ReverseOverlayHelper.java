/*
 * Animates a horizontal RecyclerView as a stacked page carousel: the snapped item is shown at full
 * size, the item after it is scaled to edgeScale and shifted by startOffset on Y, and earlier
 * items are scaled to sideScale and pushed left in steps of overlapOffset. The constructor
 * attaches a scroll listener and a LeftFocusSnapHelper. Each onScrolled adds dx to scrollOffset
 * and reruns applyScrollTransform. When scrolling goes idle with zero snap distance, scrollOffset
 * is reset, currentPosition is recorded and the page listener is told. The size setters share
 * derived fields: edgeScale reaches startOffset only through a later setPageSize, and setRatio
 * reads sideScale and overlapOffset as they stand.
 */
package com.nornenix.bookcity.data.overlayview;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ReverseOverlayHelper {
    /**
     * Pixels scrolled horizontally since the last reset; its sign picks the branch in
     * applyScrollTransform and its size gives the animation progress.
     */
    private int scrollOffset;
    /**
     * Adapter position recorded at the last idle settle or page jump; it does not follow the list
     * during a scroll.
     */
    private int currentPosition;
    private float sideScale = 0.6f;
    private float edgeScale = 0.8f;

    /**
     * Width in pixels that converts scrollOffset into page progress; while it is 0,
     * applyScrollTransform does nothing.
     */
    private float pageSize;
    private float ratio;
    /**
     * Unit for every translationX step in applyScrollTransform; earlier items sit 23 of these
     * units apart.
     */
    private float overlapOffset;
    private float translationYBase;
    private float startOffset;
    private PageRecyclerView.PageChangeListener pageSelectedListener;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private LeftFocusSnapHelper snapHelper;

    public ReverseOverlayHelper(@NonNull RecyclerView recyclerView) {
        // The layout manager must already be set, because it is cast and kept below.
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            throw new RuntimeException("need set LinearLayoutManager first ");
        }
        this.recyclerView = recyclerView;
        recyclerView.setItemViewCacheSize(10);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only an idle list that the snap helper reports as already aligned counts as a
                // finished page change. Otherwise the snap helper is still moving it and a later
                // idle event will report the page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (getSnapHelper().getDistance()[0] == 0) {
                        scrollOffset = 0;
                        currentPosition = getSnapPosition();
                        applyScrollTransform();
                        if (getPageSelectedListener() != null) {
                            Log.d("ReverseOverlayView", "OnScrollListener--->onScrollStateChanged----------->" + currentPosition);
                            getPageSelectedListener().onPageSelected(currentPosition);
                        }
                    }

                    // Center snapping is on while the list is dragged or settling and off once it
                    // is idle.
                    getSnapHelper().setCenterSnapEnabled(false);
                } else {
                    getSnapHelper().setCenterSnapEnabled(true);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dx is summed from the last reset, so the transform sees the whole gesture and
                // not one frame.
                scrollOffset = scrollOffset + dx;
                Log.i("ReverseOverlayView", "OnScrollListener--->onScrolled------->dx---->" + dx + ", " + scrollOffset);
                applyScrollTransform();
            }
        });
        this.layoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
        this.layoutManager.setItemPrefetchEnabled(true);
        snapHelper = new LeftFocusSnapHelper();
        snapHelper.attachToRecyclerView(this.recyclerView);
    }

    /**
     * 设置比例，并按两侧缩放比例重新计算Y轴平移基准值
     */
    public int getCurrentPage() {
        return currentPosition;
    }

    /**
     * Example: ratio 500, sideScale 0.6 and overlapOffset 10 give 500*0.4/2 - 5 = 95. setSideScale
     * and setPageSize do not recompute this value, so call this after them.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        translationYBase = ratio * (1 - sideScale) / 2 - (overlapOffset / 2);
    }

    /**
     * 右侧相邻图片的缩放比例
     */
    public void setEdgeScale(float edgeScale) {
        // Only stored here; startOffset is recomputed from it only by setPageSize.
        this.edgeScale = edgeScale;
    }

    /**
     * 正常状态左右两部分图片露出的大小
     */
    public void setOverlapOffset(float overlapOffset) {
        this.overlapOffset = overlapOffset;
    }

    /**
     * Y轴平移基准值
     */
    public void setTranslationYBase(float translationYBase) {
        // Overwrites the value derived in setRatio until setRatio is called again.
        this.translationYBase = translationYBase;
    }

    /**
     * 中间图片的宽度
     */
    public void setPageSize(float pageSize) {
        this.pageSize = pageSize;
        // Example: pageSize 400 and sideScale 0.6 give overlapOffset 400*0.4/16 = 10. setSideScale
        // uses the same formula.
        overlapOffset = pageSize * (1f - sideScale) / 16;
        // Example: pageSize 400 and edgeScale 0.8 give startOffset 400*0.2/2 = 40.
        this.startOffset = pageSize * (1f - edgeScale) / 2;
    }

    /**
     * 页面选中的监听器
     */
    public void setPageSelectedListener(PageRecyclerView.PageChangeListener pageSelectedListener) {
        this.pageSelectedListener = pageSelectedListener;
    }

    /**
     * 两侧图片的缩放比例
     */
    public void setSideScale(float sideScale) {
        this.sideScale = sideScale;
        // translationYBase still holds the old sideScale until setRatio runs again.
        this.overlapOffset = pageSize * (1f - sideScale) / 16;
    }

    /**
     * Computes progress from the distance to the nearest half-page boundary and restyles up to six
     * items around the snapped one. At idle, scrollOffset is 0 and position equals
     * currentPosition, so the ratio is 0 and the left branch applies the resting layout: center at
     * scale 1, next item at edgeScale, previous item at sideScale moved -5 units.
     */
    private void applyScrollTransform() {
        if (pageSize == 0) {
            return;
        }
        int position = getSnapPosition();
        // (currentPosition - position) * pageSize is the offset at which the snapped item was
        // reached. Example: pageSize 400, currentPosition 5, position 4, scrollOffset 300 gives
        // |300 - 400| = 100.
        float scrollDiff = Math.abs(scrollOffset - (currentPosition - position) * pageSize);
        // The factor 2 makes the ratio reach 1 at half a page: 100 px of 400 gives 0.5. At 1 the
        // views keep the values they were last given.
        float scrollRatio = Math.min(2f * 1f * scrollDiff / pageSize, 1f);
        if (scrollRatio == 1) {
            return;
        }
        // 以半页为单位的滚动区间序号是否为偶数
        boolean odd = (Math.ceil(Math.abs(2d * scrollOffset / pageSize)) % 2 == 0);
        Log.w("ReverseOverlayHelper", "onScrolledChanged------>scrollRatio=" + scrollRatio);
        if (scrollOffset > 0) {
            //向右滑动
            View topView = layoutManager.findViewByPosition(position + 2);
            View topView1 = layoutManager.findViewByPosition(position + 1);

            View firstView = layoutManager.findViewByPosition(position);
            if (firstView != null) {
                firstView.setTranslationY(0f);
                if (odd) {
                    firstView.setScaleX(1);
                    firstView.setScaleY(1);
                    firstView.setTranslationX(3 * overlapOffset * scrollRatio);
                }
            }

            // Shared drift added to every earlier item so the stack slides as one block.
            float childOffset = 8 * scrollRatio * overlapOffset;
            View secondView = layoutManager.findViewByPosition(position - 1);
            if (secondView != null) {
                // On the second half the previous item is already at side size and slides from 5
                // units left (ratio 0) to 29 units left (ratio 1), which is the slot the next item
                // occupies.
                if (odd) {
                    secondView.setScaleX(sideScale);
                    secondView.setScaleY(sideScale);
                    secondView.setTranslationY(translationYBase);
                    secondView.setTranslationX(childOffset - (29 * overlapOffset - overlapOffset * 24 * (1 - scrollRatio)));
                } else {
                    // On the first half it grows from sideScale to full size. Example: sideScale
                    // 0.6 at ratio 0.5 gives 0.8, and its Y shift halves as well.
                    secondView.setScaleX(sideScale + (1 - sideScale) * scrollRatio);
                    secondView.setScaleY(sideScale + (1 - sideScale) * scrollRatio);
                    secondView.setTranslationY(translationYBase * (1 - scrollRatio));
                    secondView.setTranslationX(childOffset - overlapOffset * 5);
                }

            }
            View thirdView = layoutManager.findViewByPosition(position - 2);
            if (thirdView != null) {

                // Items from two to five positions back keep side size and base Y; only their X
                // moves. Their slots lie 23 units apart.
                thirdView.setScaleX(sideScale);
                thirdView.setScaleY(sideScale);
                thirdView.setTranslationY(translationYBase);
                if (odd) {
                    thirdView.setTranslationX(childOffset - (52 * overlapOffset - overlapOffset * 24 * (1 - scrollRatio)));
                } else {
                    thirdView.setTranslationX(childOffset - 28 * overlapOffset - overlapOffset * scrollRatio);
                }
            }
            View forthView = layoutManager.findViewByPosition(position - 3);
            if (forthView != null) {

                forthView.setScaleX(sideScale);
                forthView.setScaleY(sideScale);
                forthView.setTranslationY(translationYBase);
                if (odd) {
                    forthView.setTranslationX(childOffset - (75 * overlapOffset - overlapOffset * 24 * (1 - scrollRatio)));
                } else {
                    forthView.setTranslationX(childOffset - 51 * overlapOffset - overlapOffset * scrollRatio);
                }
            }
            View fifthView = layoutManager.findViewByPosition(position - 4);
            if (fifthView != null) {

                fifthView.setScaleX(sideScale);
                fifthView.setScaleY(sideScale);
                fifthView.setTranslationY(translationYBase);
                if (odd) {
                    fifthView.setTranslationX(childOffset - (98 * overlapOffset - overlapOffset * 24 * (1 - scrollRatio)));
                } else {
                    fifthView.setTranslationX(childOffset - 74 * overlapOffset - overlapOffset * scrollRatio);
                }
            }
            View sixView = layoutManager.findViewByPosition(position - 5);
            if (sixView != null) {

                sixView.setScaleX(sideScale);
                sixView.setScaleY(sideScale);
                sixView.setTranslationY(translationYBase);
                if (odd) {
                    // The last styled item has no slot beyond it, so on the second half it only
                    // drifts with the block.
                    sixView.setTranslationX(childOffset - 97 * overlapOffset);
                } else {
                    sixView.setTranslationX(childOffset - 97 * overlapOffset - overlapOffset * scrollRatio);
                }
            }
        } else {
            // 向左滑动
            View topView = layoutManager.findViewByPosition(position + 2);
            View rightView = layoutManager.findViewByPosition(position + 1);
            if (rightView != null) {
                // On the second half the next item is held at edgeScale and startOffset. On the
                // first half it grows toward full size while its Y shift shrinks to 0 at ratio 1.
                if (odd) {
                    rightView.setScaleX(edgeScale);
                    rightView.setScaleY(edgeScale);
                    rightView.setTranslationX(0);
                    rightView.setTranslationY(startOffset);
                } else {
                    rightView.setScaleX(edgeScale + (1 - edgeScale) * scrollRatio);
                    rightView.setScaleY(edgeScale + (1 - edgeScale) * scrollRatio);
                    rightView.setTranslationX(0);
                    rightView.setTranslationY(startOffset * (1 - scrollRatio));
                }

            }
            View secondView = layoutManager.findViewByPosition(position);
            if (secondView != null) {
                // 中间
                secondView.setScaleX(1);
                secondView.setScaleY(1);
                secondView.setTranslationX(0);
                secondView.setTranslationY(0);
            }

            float childOffset = -8 * scrollRatio * overlapOffset;
            View thirdView = layoutManager.findViewByPosition(position - 1);
            if (thirdView != null) {
                // On the second half the previous item grows to full size, and its X and Y shifts
                // fall to 0 as the ratio reaches 1.
                if (odd) {
                    thirdView.setScaleX(sideScale + (1 - sideScale) * scrollRatio);
                    thirdView.setScaleY(sideScale + (1 - sideScale) * scrollRatio);
                    thirdView.setTranslationX(-overlapOffset * 5 * (1 - scrollRatio));
                    thirdView.setTranslationY(translationYBase * (1 - scrollRatio));
                } else {
                    thirdView.setScaleX(sideScale);
                    thirdView.setScaleY(sideScale);
                    thirdView.setTranslationX(childOffset - overlapOffset * 5 + overlapOffset * scrollRatio);
                    thirdView.setTranslationY(translationYBase);
                }
            }
            View forthView = layoutManager.findViewByPosition(position - 2);
            if (forthView != null) {

                forthView.setScaleX(sideScale);
                forthView.setScaleY(sideScale);
                forthView.setTranslationY(translationYBase);
                if (odd) {
                    // On the second half each item moves from its slot toward the next one, 24
                    // units at ratio 1.
                    forthView.setTranslationX(childOffset - (28 * overlapOffset - overlapOffset * 24 * scrollRatio));
                } else {
                    forthView.setTranslationX(childOffset - 28 * overlapOffset + overlapOffset * scrollRatio);
                }
            }
            View fifthView = layoutManager.findViewByPosition(position - 3);
            if (fifthView != null) {

                fifthView.setScaleX(sideScale);
                fifthView.setScaleY(sideScale);
                fifthView.setTranslationY(translationYBase);
                if (odd) {
                    fifthView.setTranslationX(childOffset - (51 * overlapOffset - overlapOffset * 24 * scrollRatio));
                } else {
                    fifthView.setTranslationX(childOffset - 51 * overlapOffset + overlapOffset * scrollRatio);
                }
            }
            View sixView = layoutManager.findViewByPosition(position - 4);
            if (sixView != null) {

                sixView.setScaleX(sideScale);
                sixView.setScaleY(sideScale);
                sixView.setTranslationY(translationYBase);
                if (odd) {
                    sixView.setTranslationX(childOffset - (74 * overlapOffset - overlapOffset * 24 * scrollRatio));
                } else {
                    sixView.setTranslationX(childOffset - 74 * overlapOffset + overlapOffset * scrollRatio);
                }
            }
            View sevenView = layoutManager.findViewByPosition(position - 5);
            if (sevenView != null) {

                sevenView.setScaleX(sideScale);
                sevenView.setScaleY(sideScale);
                sevenView.setTranslationY(translationYBase);
                if (odd) {
                    sevenView.setTranslationX(childOffset - (97 * overlapOffset - overlapOffset * 24 * scrollRatio));
                } else {
                    sevenView.setTranslationX(childOffset - 97 * overlapOffset + overlapOffset * scrollRatio);
                }
            }
        }
    }

    /**
     * The scroll is posted so that it runs after the current layout pass, and scrollOffset is
     * reset first so that the coming onScrolled calls start counting from 0.
     */
    public void postSmoothScroll(int position) {
        scrollOffset = 0;
        recyclerView.post(new Runnable() {
            @Override
            public final void run() {
                if (currentPosition > position) {
                    // Moves a whole number of pages. Example: currentPosition 5, position 2,
                    // pageSize 400 gives 1200 px, positive dx, which the transform treats as
                    // scrolling toward lower positions.
                    recyclerView.smoothScrollBy((int) ((currentPosition - position) * pageSize), 0);
                } else {
                    // Otherwise a 1 px nudge starts a scroll so that the snap helper and the idle
                    // callback run again.
                    recyclerView.smoothScrollBy(-1, 0);
                }

            }
        });
    }

    public float getStartOffset() {
        return startOffset;
    }

    public float getTranslationYBase() {
        return translationYBase;
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public float getOverlapOffset() {
        return overlapOffset;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setStartOffset(float startOffset) {
        this.startOffset = startOffset;
    }

    public int getSnapPosition() {
        // Returns 0 when the snap helper finds no view, for example in an empty list, which cannot
        // be told apart from a real first item.
        View snapView = snapHelper.findSnapView(layoutManager);
        int pos = 0;
        if (snapView != null) {
            pos = layoutManager.getPosition(snapView);
        }
        return pos;
    }

    public float getRatio() {
        return ratio;
    }

    public float getPageSize() {
        return pageSize;
    }

    public float getEdgeScale() {
        return edgeScale;
    }

    public PageRecyclerView.PageChangeListener getPageSelectedListener() {
        return pageSelectedListener;
    }

    public float getSideScale() {
        return sideScale;
    }

    public void scrollToPageAndSettle(int position) {
        // The jump already lands on position, so currentPosition follows it and the posted scroll
        // below only nudges the list to settle there. It is set again when that scroll settles.
        layoutManager.scrollToPosition(position);
        currentPosition = position;
        scrollOffset = 0;
        recyclerView.post(new Runnable() {
            @Override
            public final void run() {
                // currentPosition is read when the runnable runs, while position is the captured
                // argument, so an idle settle before then can change which branch runs.
                if (currentPosition > position) {
                    recyclerView.smoothScrollBy((int) ((currentPosition - position) * pageSize), 0);
                } else {
                    recyclerView.smoothScrollBy(-1, 0);
                }
            }
        });
    }

    public LeftFocusSnapHelper getSnapHelper() {
        return snapHelper;
    }
}
