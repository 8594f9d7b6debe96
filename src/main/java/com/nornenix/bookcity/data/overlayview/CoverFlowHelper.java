/*
 * Gives a horizontal RecyclerView a cover-flow look. A scroll listener adds up the horizontal
 * pixels scrolled since the last settled page in scrollOffset. On every scroll step,
 * transformPages rescales and shifts the snap item, the card before it and up to five cards after
 * it, so the following cards stack behind the centred one. When scrolling goes idle with the snap
 * helper already aligned, the offset resets, currentPosition takes the snap position and the page
 * listener is told. The derived sizes come from the scale factors in effect when setPageSize,
 * setItemWidth or setFarScale run, so set the scales first and call setPageGap, setScaleOffset or
 * setEdgeOffset after those. A zero page width turns the transforms off.
 */
package com.nornenix.bookcity.data.overlayview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CoverFlowHelper {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LeftFocusSnapHelper snapHelper;
    /**
     * Adapter position of the last settled page, set by the idle handler or by scrollToPage;
     * scrollOffset and the snap distance in transformPages are measured from it.
     */
    private int currentPosition;
    private float pageWidth;
    private float itemWidth;
    private float halfPageWidth;
    /**
     * Step between stacked tail cards, derived as a quarter of the width lost at farScale, so a
     * 400 px page with farScale 0.6 gives 40.
     */
    private float pageGap;
    /**
     * Upward shift, applied as negative translationY, for cards at farScale; setItemWidth sets it
     * to half the width lost at farScale, e.g. 300 * 0.4 / 2 = 60.
     */
    private float scaleOffset;
    private float sideScale = 0.8f;
    private float farScale = 0.6f;
    /**
     * Half the page width lost at sideScale, e.g. 400 * 0.2 / 2 = 40, subtracted from the side
     * card's horizontal shifts in transformPages.
     */
    private float edgeOffset;
    private PageRecyclerView.PageChangeListener pageListener;
    /**
     * Pixels scrolled since the last reset, positive for forward movement; it can grow past one
     * page until the idle handler, scrollToPage or smoothScrollToPosition resets it.
     */
    private int scrollOffset;

    /**
     * The layout manager must be installed before construction, because it is checked and cached
     * here.
     */
    public CoverFlowHelper(@NonNull RecyclerView recyclerView) {
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            throw new RuntimeException("need set LinearLayoutManager first ");
        }
        this.recyclerView = recyclerView;
        recyclerView.setItemViewCacheSize(10);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                    // Only an idle state whose first snap-distance component is zero counts as a
                    // settled page; otherwise offset and position stay as they are.
                    if (getSnapHelper().getDistance()[0] == 0) {
                        // Resetting before the refresh makes transformPages see offset 0 with snap
                        // equal to current, so rate is 0 and the backward branch draws the rest
                        // pose.
                        scrollOffset = 0;
                        currentPosition = getSnapPosition();
                        refreshPages(true);
                        if (getPageListener() != null) {
                            getPageListener().onPageSelected(currentPosition);
                        }
                    }
                    getSnapHelper().setCenterSnapEnabled(false);
                } else {
                    getSnapHelper().setCenterSnapEnabled(true);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // dx is summed across pages, so the offset can exceed one page width during a
                // fling.
                scrollOffset += dx;

                refreshPages(dx >= 0);
            }
        });

        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setItemPrefetchEnabled(true);
        snapHelper = new LeftFocusSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
    }

    private void refreshPages(boolean isScrollRight) {
        transformPages(isScrollRight);
    }

    /**
     * Uses the current farScale; a later setFarScale leaves scaleOffset unchanged.
     */
    public void setItemWidth(float itemWidth) {
        this.itemWidth = itemWidth;
        scaleOffset = itemWidth * (1 - farScale) / 2;
    }

    /**
     * Only stores the value; edgeOffset keeps what the last setPageSize derived, so call this
     * before setPageSize.
     */
    public void setSideScale(float sideScale) {
        this.sideScale = sideScale;
    }

    /**
     * Jumps without animation and reports the page at once instead of waiting for an idle event.
     */
    public void scrollToPage(int position) {
        layoutManager.scrollToPositionWithOffset(position, 0);
        scrollOffset = 0;
        currentPosition = position;
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
        // Posted so it runs after the jump; the 1 px smooth scroll makes the listener run for the
        // new position, and refreshPages draws the transforms for the new views.
        recyclerView.post(() -> {
            recyclerView.smoothScrollBy(1, 0);
            refreshPages(true);
        });
    }

    /**
     * setPageSize and setFarScale overwrite this, so call it after them.
     */
    public void setPageGap(float pageGap) {
        this.pageGap = pageGap;
    }

    /**
     * Animates by whole page widths from the settled page, e.g. from page 2 to 5 with 400 px pages
     * it scrolls 1200 px; currentPosition changes later, in the idle handler.
     */
    public void smoothScrollToPosition(int position) {
        // Realigns exactly onto the settled page first, so the posted distance lands on a page
        // boundary.
        layoutManager.scrollToPositionWithOffset(currentPosition, 0);
        scrollOffset = 0;
        recyclerView.post(() -> {
            recyclerView.smoothScrollBy((int) ((position - currentPosition) * pageWidth), 0);
        });


    }

    /**
     * setItemWidth overwrites this, so call it afterwards.
     */
    public void setScaleOffset(float scaleOffset) {
        this.scaleOffset = scaleOffset;
    }

    /**
     * With pageW 400, farScale 0.6 and sideScale 0.8 this gives halfPageWidth 200, pageGap 40 and
     * edgeOffset 40.
     */
    public void setPageSize(float pageW) {
        this.pageWidth = pageW;
        halfPageWidth = pageWidth / 2;
        pageGap = (1 - farScale) * pageW / 4;
        edgeOffset = pageWidth * (1 - sideScale) / 2;
    }


    public void setPageListener(PageRecyclerView.PageChangeListener pageListener) {
        this.pageListener = pageListener;
    }


    /**
     * pageGap is recomputed from the stored page width, so it becomes 0 if no page size was set
     * yet.
     */
    public void setFarScale(float farScale) {
        this.farScale = farScale;
        pageGap = pageWidth * (1 - farScale) / 4;
    }

    public float getEdgeOffset() {
        return edgeOffset;
    }

    public float getScaleOffset() {
        return scaleOffset;
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public float getPageGap() {
        return pageGap;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * setPageSize overwrites this, so call it afterwards.
     */
    public void setEdgeOffset(float edgeOffset) {
        this.edgeOffset = edgeOffset;
    }

    /**
     * Returns 0 when no snap view is found, so an empty list and a list settled on its first item
     * give the same result.
     */
    public int getSnapPosition() {
        View snapView = snapHelper.findSnapView(layoutManager);
        if (snapView != null) {
            return layoutManager.getPosition(snapView);
        }
        return 0;
    }

    public float getItemWidth() {
        return itemWidth;
    }

    public float getPageWidth() {
        return pageWidth;
    }

    public float getSideScale() {
        return sideScale;
    }

    public PageRecyclerView.PageChangeListener getPageListener() {
        return pageListener;
    }

    public float getFarScale() {
        return farScale;
    }

    public LeftFocusSnapHelper getSnapHelper() {
        return snapHelper;
    }

    private void transformPages(boolean isScrollRight) {
        // Guards the divisions by pageWidth below.
        if (pageWidth == 0) return;
        int snapPosition = getSnapPosition();
        // Offset at which the snap item would be aligned, since it lies (snapPosition -
        // currentPosition) pages from the settled page.
        float thresholdOfFront = ((snapPosition - currentPosition) * pageWidth);
        // Distance from that aligned offset in half pages, capped at 1; e.g. pageWidth 400,
        // scrollOffset 300 with the snap item one page ahead gives abs(300 - 400) / 400 * 2 = 0.5.
        float rate = Math.min(Math.abs((scrollOffset - thresholdOfFront)) * 1.0f / pageWidth * 2, 1.0f);

        // At exactly half a page, the views keep the transforms from the previous call.
        if (rate == 1) return;
        double scrollStateOffset = scrollOffset / pageWidth;
        // 已滚动的半页数向上取整为偶数时为 true
        boolean isScrollToRightAlready = Math.ceil(Math.abs(scrollStateOffset * 2)) % 2 == 0;
        // Positive offsets move toward higher positions; zero and negative offsets take the
        // backward branch.
        if (scrollOffset > 0) {
            View frontView2 = layoutManager.findViewByPosition(snapPosition - 2);  //前边的2个
            View frontView = layoutManager.findViewByPosition(snapPosition - 1);  //前边的1个
            if (frontView != null) {
                frontView.setScaleX(sideScale);
                frontView.setScaleY(sideScale);
                if (isScrollToRightAlready) {
                    // The front card was the centred one. At rate 1 this gives 400 - 40 - 200 =
                    // 160 for a 400 px page, which is the shift the first-half centre card
                    // reaches, so nothing jumps when the snap position switches.
                    frontView.setTranslationX(pageWidth - edgeOffset - halfPageWidth * rate);
                    setViewZ(frontView, 8f);
                } else {
                    frontView.setTranslationX(0f);
                    setViewZ(frontView, 8f);
                }
            }

            View centerView = layoutManager.findViewByPosition(snapPosition);   //中间的
            if (centerView != null) {
                centerView.setTranslationY(0);
                if (isScrollToRightAlready) {
                    centerView.setScaleX(1);
                    centerView.setScaleY(1);
                    centerView.setTranslationX(0f);
                    setViewZ(centerView, 10f);
                } else {
                    // First half forward: the centred card shrinks from 1 toward sideScale and
                    // moves right by up to halfPageWidth - edgeOffset.
                    centerView.setScaleX(1 - (1 - sideScale) * rate);
                    centerView.setScaleY(1 - (1 - sideScale) * rate);
                    centerView.setTranslationX((halfPageWidth - edgeOffset) * rate);
                }
            }

            // Tail cards drift by up to two page gaps over each half page.
            float tailShift = 2 * rate * pageGap;

            View tailView = layoutManager.findViewByPosition(snapPosition + 1);  //后边的1个
            if (tailView != null) {
                if (isScrollToRightAlready) {
                    tailView.setScaleX(farScale);
                    tailView.setScaleY(farScale);
                    tailView.setTranslationY(-scaleOffset);
                    // Tail cards sit six page gaps apart, so with pageGap 40 they rest at -240,
                    // -480, -720 and -960 before tailShift is added.
                    tailView.setTranslationX(tailShift - (pageGap * 6 - pageGap * 6 * (1 - rate)));
                } else {
                    // The next card grows from farScale and drops from -scaleOffset toward 0, so
                    // at rate 1 it matches the full-size, unshifted pose it takes once it becomes
                    // the snap item.
                    tailView.setScaleX(farScale + (1 - farScale) * rate);
                    tailView.setScaleY(farScale + (1 - farScale) * rate);
                    tailView.setTranslationY(-scaleOffset * (1 - rate));
                    tailView.setTranslationX(0.0f);
                }
                setViewZ(tailView, 8f);
            }

            View tailView2 = layoutManager.findViewByPosition(snapPosition + 2);  //后边的2个
            if (tailView2 != null) {
                tailView2.setScaleX(farScale);
                tailView2.setScaleY(farScale);
                tailView2.setTranslationY(-scaleOffset);
                if (isScrollToRightAlready) {
                    tailView2.setTranslationX(tailShift - (pageGap * 12 - pageGap * 6 * (1 - rate)));
                } else {
                    // The two formulas for one item meet at the switch. With pageGap 40 at rate 1,
                    // this card ends at 80 - 240 = -160, and the same item as the second-half
                    // first tail card gets 80 - 6 * 40 = -160.
                    tailView2.setTranslationX(tailShift - 6 * pageGap);
                }
                setViewZ(tailView2, 6f);
            }

            View tailView3 = layoutManager.findViewByPosition(snapPosition + 3);  //后边的3个
            if (tailView3 != null) {
                tailView3.setTranslationY(-scaleOffset);
                tailView3.setScaleX(farScale);
                tailView3.setScaleY(farScale);
                if (isScrollToRightAlready) {
                    tailView3.setTranslationX(tailShift - (pageGap * 18 - pageGap * 6 * (1 - rate)));
                } else {
                    tailView3.setTranslationX(tailShift - 12 * pageGap);
                }
                setViewZ(tailView3, 4f);
            }

            View tailView4 = layoutManager.findViewByPosition(snapPosition + 4);  //后边的4个
            if (tailView4 != null) {
                tailView4.setTranslationY(-scaleOffset);
                tailView4.setScaleX(farScale);
                tailView4.setScaleY(farScale);
                if (isScrollToRightAlready) {
                    tailView4.setTranslationX(tailShift - (pageGap * 24 - pageGap * 6 * (1 - rate)));
                } else {
                    tailView4.setTranslationX(tailShift - 18 * pageGap);
                }
                setViewZ(tailView4, 2f);
            }

            View tailView5 = layoutManager.findViewByPosition(snapPosition + 5);  //后边的5个
            if (tailView5 != null) {
                tailView5.setTranslationY(-scaleOffset);
                tailView5.setScaleX(farScale);
                tailView5.setScaleY(farScale);
                if (isScrollToRightAlready) {
                    // The fifth card after the snap gets the same shift in both halves.
                    tailView5.setTranslationX(tailShift - (pageGap * 24));
                } else {
                    tailView5.setTranslationX(tailShift - 24 * pageGap);
                }
                setViewZ(tailView5, 0f);
            }
        } else {    //从右向左走

            // Backward move, mirrored: the previous card grows into the centre while the centred
            // card returns to the tail stack.
            View frontView2 = layoutManager.findViewByPosition(snapPosition - 2);   //前边的2个
            View frontView = layoutManager.findViewByPosition(snapPosition - 1);    //前边的1个
            if (frontView != null) {
                if (isScrollToRightAlready) {
                    frontView.setScaleX(sideScale);
                    frontView.setScaleY(sideScale);
                    frontView.setTranslationY(0);
                    frontView.setTranslationX(0);
                    setViewZ(frontView, 8f);
                } else {
                    // First half backward: the previous card grows from sideScale toward 1, and
                    // its shift falls from pageWidth - edgeOffset to halfPageWidth, e.g. 360 to
                    // 200 for a 400 px page.
                    frontView.setScaleX(sideScale + (1 - sideScale) * rate);
                    frontView.setScaleY(sideScale + (1 - sideScale) * rate);
                    frontView.setTranslationY(0);
                    frontView.setTranslationX((pageWidth - edgeOffset) - (halfPageWidth - edgeOffset) * rate);
                }
            }

            View centerView = layoutManager.findViewByPosition(snapPosition);   //中间的
            if (centerView != null) {
                centerView.setTranslationY(0);
                centerView.setScaleX(1);
                centerView.setScaleY(1);
                if (isScrollToRightAlready) {
                    // Second half: the new snap item starts at halfPageWidth * rate, 200 at rate
                    // 1, where the first-half front card ended, and settles at 0.
                    centerView.setTranslationX(halfPageWidth * rate);
                    setViewZ(centerView, 10f);
                } else {
                    centerView.setTranslationX(0);
                }
            }

            // Negative, so the stack drifts the opposite way from the forward case.
            float tailShift = -2 * rate * pageGap;

            View tailView = layoutManager.findViewByPosition(snapPosition + 1);  //后边的1个item
            if (tailView != null) {
                if (isScrollToRightAlready) {
                    // The previously centred card shrinks from full size at rate 1 to farScale at
                    // rate 0 and rises to -scaleOffset, ending in the first tail card's rest pose.
                    tailView.setScaleX(farScale + (1 - farScale) * rate);
                    tailView.setScaleY(farScale + (1 - farScale) * rate);
                    tailView.setTranslationX(0);
                    tailView.setTranslationY(-scaleOffset * (1 - rate));
                    setViewZ(tailView, 8f);
                } else {
                    tailView.setScaleX(farScale);
                    tailView.setScaleY(farScale);
                    tailView.setTranslationX(tailShift);
                    setViewZ(tailView, 8f);
                }

            }


            View tailView2 = layoutManager.findViewByPosition(snapPosition + 2);  //后边的2个item
            if (tailView2 != null) {
                tailView2.setScaleX(farScale);
                tailView2.setScaleY(farScale);
                tailView2.setTranslationY(-scaleOffset);
                if (isScrollToRightAlready) {
                    // At rate 0 this is -6 * pageGap, the same rest shift the forward first half
                    // gives this card; at rate 1 it is -2 * pageGap, matching the first-half shift
                    // of this item.
                    tailView2.setTranslationX(tailShift - (pageGap * 6 - pageGap * 6 * rate));
                } else {
                    tailView2.setTranslationX(tailShift - 6 * pageGap);
                }
                setViewZ(tailView2, 6f);
            }

            View tailView3 = layoutManager.findViewByPosition(snapPosition + 3);  //后边的3个
            if (tailView3 != null) {
                tailView3.setTranslationY(-scaleOffset);
                tailView3.setScaleX(farScale);
                tailView3.setScaleY(farScale);
                if (isScrollToRightAlready) {
                    tailView3.setTranslationX(tailShift - (12 * pageGap - pageGap * 6 * rate));
                } else {
                    tailView3.setTranslationX(tailShift - 12 * pageGap);
                }
                setViewZ(tailView3, 4f);
            }

            View tailView4 = layoutManager.findViewByPosition(snapPosition + 4);  //后边的4个
            if (tailView4 != null) {
                tailView4.setTranslationY(-scaleOffset);
                tailView4.setScaleX(farScale);
                tailView4.setScaleY(farScale);
                if (isScrollToRightAlready) {
                    tailView4.setTranslationX(tailShift - (18 * pageGap - pageGap * 6 * rate));
                } else {
                    tailView4.setTranslationX(tailShift - 18 * pageGap);
                }
                setViewZ(tailView4, 2f);
            }

            View tailView5 = layoutManager.findViewByPosition(snapPosition + 5);  //后边的5个
            if (tailView5 != null) {
                tailView5.setTranslationY(-scaleOffset);
                tailView5.setScaleX(farScale);
                tailView5.setScaleY(farScale);
                if (isScrollToRightAlready) {
                    tailView5.setTranslationX(tailShift - (24 * pageGap - pageGap * 6 * rate));
                } else {
                    tailView5.setTranslationX(tailShift - 24 * pageGap);
                }
                setViewZ(tailView5, 0f);
            }
        }
    }

    private void setViewZ(View view, float z) {
    }


}
