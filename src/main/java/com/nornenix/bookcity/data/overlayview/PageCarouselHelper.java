/*
 * Turns a horizontal RecyclerView into a carousel: the snapped item is drawn full size and opaque,
 * while its neighbors are shrunk, faded, pulled toward the center and lowered. A scroll listener
 * adds each dx to scrollOffset and calls transformItems. That method styles the views at the snap
 * position and one step to either side, based on how far the scroll has moved from the settled
 * page. A CenterFocusSnapHelper picks the snap position. When scrolling stops exactly on it,
 * scrollOffset goes back to 0, currentPage is updated and the PageChangeListener is told. Nothing
 * is styled until setItemWidth is called.
 */
package com.nornenix.bookcity.data.overlayview;

import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nornenix.NetworkUtil;

public class PageCarouselHelper {
    private LinearLayoutManager layoutManager;
    /**
     * Scale of side items; 0.83 shrinks neighbors by 17 percent.
     */
    private float sideScale = 0.83F;
    private RecyclerView recyclerView;
    private float sideAlpha = 0.3F;
    /**
     * Horizontal pixels scrolled since the last settle or jump, summed from dx.
     */
    private int scrollOffset;
    private CenterFocusSnapHelper snapHelper;
    /**
     * transformItems does nothing while this is 0, which also keeps its divisions away from zero.
     */
    private float itemWidth;
    private float sideOffsetX;
    private float offsetY;
    private int currentPage;
    private float pageWidthRatio;
    private PageRecyclerView.PageChangeListener pageListener;
    private float flingOffset;

    /**
     * translationZ exists only from Lollipop, so older devices get no elevation ordering.
     */
    private void setViewElevation(View view, float elevation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setTranslationZ(elevation);
        }

    }

    private void transformItems(boolean left) {
        if (this.itemWidth != 0.0F) {
            int snapPos = this.findSnapPosition();
            // This is the distance from the snap item's settled place, doubled and capped at 1.
            // Example: itemWidth 300, currentPage 2, snapPos 2, scrollOffset 90 gives 90 / 300 * 2
            // = 0.6. Reaching 1 skips all restyling.
            float absScrollOffset = Math.min(Math.abs((float) this.scrollOffset - (float) (snapPos - this.currentPage) * this.itemWidth) * 1.0F / this.itemWidth * 2.0F, 1.0F);
            if (absScrollOffset != 1.0F) {
                // If oddMain holds, the three views get fixed resting styles; otherwise they are
                // blended by absScrollOffset. Example: 90 / 300 = 0.3, doubled 0.6, ceil 1 is odd,
                // so the views are blended. At rest, 0 gives ceil 0, so resting styles are used.
                double pageOffset = this.scrollOffset / this.itemWidth;
                // true when |scrollOffset / itemWidth| falls in (k - 0.5, k] for a whole number k
                boolean oddMain = Math.ceil(Math.abs(pageOffset * 2.0D)) % 2.0D == 0.0D;
                View view;
                // For a positive offset, the left neighbor is held at side styling while the
                // center shrinks and the right neighbor grows; zero or negative offsets take the
                // mirrored branch below.
                if (this.scrollOffset > 0) {

                    //left
                    view = layoutManager.findViewByPosition(snapPos - 2);
                    //left
                    view = layoutManager.findViewByPosition(snapPos - 1);
                    if (view != null) {
                        view.setScaleX(sideScale);
                        view.setScaleY(sideScale);
                        view.setAlpha(sideAlpha);
                        // Side items shift 3.8 * sideOffsetX toward the center; with itemWidth 300
                        // and sideScale 0.83 that is 12.75 * 3.8 = 48.45 px.
                        view.setTranslationX(sideOffsetX * 3.8F);
                        view.setTranslationY(offsetY);
                        setViewElevation(view, 0);
                    }
                    //center
                    view = layoutManager.findViewByPosition(snapPos);
                    if (view != null) {
                        if (oddMain) {
                            view.setScaleX(1.0F);
                            view.setScaleY(1.0F);
                            view.setAlpha(1.0F);
                            view.setTranslationX(0.0F);
                            view.setTranslationY(0.0F);
                            setViewElevation(view, 10);
                        } else {
                            // At absScrollOffset 0.6 and sideScale 0.83, the scale is 1 - 0.17 *
                            // 0.6 = 0.898 and the alpha is 1 - 0.7 * 0.6 = 0.58. Elevation is left
                            // as it was.
                            view.setScaleX(1.0F - (1.0F - sideScale) * absScrollOffset);
                            view.setScaleY(1.0F - (1.0F - sideScale) * absScrollOffset);
                            view.setAlpha(1.0F - (1.0F - sideAlpha) * absScrollOffset);
                            view.setTranslationX(sideOffsetX * 3.8F * absScrollOffset);
                            view.setTranslationY(this.offsetY * absScrollOffset);
                        }
                    }
                    //right
                    view = layoutManager.findViewByPosition(snapPos + 1);
                    if (view != null) {
                        if (oddMain) {
                            view.setScaleX(sideScale);
                            view.setScaleY(sideScale);
                            view.setAlpha(sideAlpha);
                            view.setTranslationX(-3.8F * sideOffsetX);
                            view.setTranslationY(offsetY);
                        } else {
                            // The right neighbor grows from side styling toward full size, e.g.
                            // 0.83 + 0.17 * 0.6 = 0.932.
                            view.setScaleX(sideScale + (1.0F - sideScale) * absScrollOffset);
                            view.setScaleY(sideScale + (1.0F - sideScale) * absScrollOffset);
                            view.setAlpha(sideAlpha + (1.0F - sideAlpha) * absScrollOffset);
                            view.setTranslationX(-3.8F * sideOffsetX * (1 - absScrollOffset));
                            view.setTranslationY(offsetY * (1 - absScrollOffset));
                            setViewElevation(view, 0);
                        }

                    }
                } else {
                    //left
                    view = layoutManager.findViewByPosition(snapPos - 2);
                    //left
                    view = layoutManager.findViewByPosition(snapPos - 1);
                    // A settled list has scrollOffset 0 and lands in this branch, where the left
                    // neighbor blends and the right one is held at side styling.
                    if (view != null) {
                        if (oddMain) {
                            view.setScaleX(sideScale);
                            view.setScaleY(sideScale);
                            view.setAlpha(sideAlpha);
                            view.setTranslationX(sideOffsetX * 3.8F);
                            view.setTranslationY(offsetY);
                        } else {
                            view.setScaleX(sideScale + (1.0F - sideScale) * absScrollOffset);
                            view.setScaleY(sideScale + (1.0F - sideScale) * absScrollOffset);
                            view.setAlpha(sideAlpha + (1.0F - sideAlpha) * absScrollOffset);
                            view.setTranslationX(sideOffsetX * 3.8F * (1 - absScrollOffset));
                            view.setTranslationY(offsetY * (1 - absScrollOffset));
                            setViewElevation(view, 0);
                        }


                    }
                    //center
                    view = layoutManager.findViewByPosition(snapPos);
                    if (view != null) {
                        if (oddMain) {
                            view.setScaleX(1.0F);
                            view.setScaleY(1.0F);
                            view.setAlpha(1.0F);
                            view.setTranslationX(0.0F);
                            view.setTranslationY(0.0F);
                            setViewElevation(view, 10);
                        } else {
                            // sideScale + (1 - a) * (1 - sideScale) equals 1 - (1 - sideScale) *
                            // a, the same scale the other branch gives the center.
                            view.setScaleX((sideScale + (1.0F - absScrollOffset) * (1.0F - sideScale)));
                            view.setScaleY((sideScale + (1.0F - absScrollOffset) * (1.0F - sideScale)));
                            view.setAlpha(1.0F - (1.0F - sideAlpha) * absScrollOffset);
                            view.setTranslationX(-3.8F * sideOffsetX * absScrollOffset);
                            view.setTranslationY(offsetY * absScrollOffset);

                        }
                    }
                    //right
                    view = layoutManager.findViewByPosition(snapPos + 1);
                    if (view != null) {

                        view.setScaleX(sideScale);
                        view.setScaleY(sideScale);
                        view.setAlpha(sideAlpha);
                        view.setTranslationX(-3.8F * sideOffsetX);
                        view.setTranslationY(offsetY);

                        setViewElevation(view, 0);

                    }
                }

            }
        }
    }

    /**
     * Both callers in this class pass flag 1.
     */
    private void transformWithFlag(boolean left, int flag) {
        // bit 1 of flag forces left to true
        if ((flag & 1) != 0) {
            left = true;
        }
        transformItems(left);
    }

    public PageCarouselHelper(@NonNull RecyclerView recyclerView) {
        // A LinearLayoutManager must be set before construction; it is cast and kept below.
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            throw new RuntimeException("need set LinearLayoutManager first ");
        }
        this.recyclerView = recyclerView;
        recyclerView.setItemViewCacheSize(10);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Summing dx lets scrollOffset track the total drift from currentPage across many
                // callbacks.
                scrollOffset += dx;
                transformItems(dx >= 0);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Settling is accepted only when the snap helper reports no horizontal
                    // distance left; otherwise the offset and page wait for a later idle state.
                    if (getSnapHelper().getDistanceToFinal()[0] == 0) {
                        scrollOffset = 0;
                        currentPage = findSnapPosition();
                        // With scrollOffset 0, this applies resting styles: the snap item at full
                        // size, its neighbors at side styling.
                        transformWithFlag(false, 1);
                        if (getPageListener() != null) {
                            getPageListener().onPageSelected(currentPage);
                        }
                    }
                    getSnapHelper().setCenterSnapEnabled(false);
                } else {
                    getSnapHelper().setCenterSnapEnabled(true);
                }

            }
        });
        this.layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setItemPrefetchEnabled(true);
        this.snapHelper = new CenterFocusSnapHelper();
        // The snap point is shifted by 1/55 of the screen width, applied as a negative offset.
        snapHelper.setCenterOffset(-NetworkUtil.getScreenWidth() / 55);
        snapHelper.attachToRecyclerView(recyclerView);
    }

    public void setPageWidthRatio(float pageWidthRatio) {
        this.pageWidthRatio = pageWidthRatio;
        // Uses the current sideScale, so set that first; setOffsetY can overwrite the result.
        // Example: ratio 400 with sideScale 0.83 gives 400 * 0.17 / 2 = 34.
        this.offsetY = pageWidthRatio * (1.0f - this.sideScale) / 2.0F;
    }

    public void setSideScale(float sideScale) {
        this.sideScale = sideScale;
    }

    public void setSideOffsetX(float sideOffsetX) {
        this.sideOffsetX = sideOffsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setItemWidth(float itemWidth) {
        this.itemWidth = itemWidth;
        // With itemWidth 300 and sideScale 0.83, sideOffsetX is 300 * 0.17 / 4 = 12.75 and
        // flingOffset is 25.5; a later setSideScale does not recompute these.
        this.sideOffsetX = itemWidth * (1.0f - this.sideScale) / 4.0F;
        this.flingOffset = itemWidth * (1.0f - this.sideScale) / 2.0F;
    }


    public void setPageListener(PageRecyclerView.PageChangeListener pageListener) {
        this.pageListener = pageListener;
    }

    public void scrollToPageWithOffset(int position) {
        // This jumps back to currentPage, not to position, and smooth-scrolls the rest once the
        // jump is laid out. Example: currentPage 1, position 3 and itemWidth 300 give a 600 px
        // scroll, handled by the normal scroll and snap logic.
        layoutManager.scrollToPositionWithOffset(currentPage, 0);
        scrollOffset = 0;
        recyclerView.post(new Runnable() {
            @Override
            public final void run() {
                getRecyclerView().smoothScrollBy((int) ((float) (position - currentPage) * itemWidth), 0);
            }
        });
    }

    public void scrollToPageInternal(int position) {
        // Jumps straight to position and notifies the listener at once, without waiting for a
        // snap.
        layoutManager.scrollToPositionWithOffset(position, 0);
        scrollOffset = 0;
        currentPage = position;
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }

        recyclerView.post(new Runnable() {
            @Override
            public final void run() {
                // The 1 px smooth scroll produces scroll callbacks, so snapping and idle handling
                // run again; resting styles are applied right away.
                getRecyclerView().smoothScrollBy(1, 0);
                transformWithFlag(false, 1);
            }
        });
    }

    public float getFlingOffset() {
        return this.flingOffset;
    }

    public float getOffsetY() {
        return this.offsetY;
    }

    public LinearLayoutManager getLayoutManager() {
        return this.layoutManager;
    }

    public float getSideOffsetX() {
        return this.sideOffsetX;
    }

    public RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    public void setFlingOffset(float flingOffset) {
        this.flingOffset = flingOffset;
    }

    public int findSnapPosition() {
        View snapView = this.snapHelper.findSnapView(this.layoutManager);
        // With no snap view, as in an empty list, position 0 is returned.
        return snapView != null ? layoutManager.getPosition(snapView) : 0;
    }

    public float getPageWidthRatio() {
        return this.pageWidthRatio;
    }

    public float getItemWidth() {
        return this.itemWidth;
    }

    public float getSideScale() {
        return this.sideScale;
    }

    public PageRecyclerView.PageChangeListener getPageListener() {
        return this.pageListener;
    }

    public float getSideScaleFactor() {
        return this.sideScale;
    }

    public CenterFocusSnapHelper getSnapHelper() {
        return this.snapHelper;
    }
}
