/*
 * Snaps a carousel to its centre item when a drag or fling comes to rest. The snap is a smooth
 * scroll by the layout manager's offset to centre on the orientation's axis. snapPending starts
 * true and is cleared when a drag or settle begins, and the next idle state then performs one snap
 * and sets it again. The snap's own settle clears the flag once more, so the idle after it asks
 * for another snap by whatever offset remains.
 */
package com.nornenix.view.carousel;

import androidx.recyclerview.widget.RecyclerView;

public class CenterScrollListener extends RecyclerView.OnScrollListener {

    private boolean snapPending = true;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if ((layoutManager instanceof CarouselLayoutManager)) {
            CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager) layoutManager;
            // The idle check comes before the dragging check, so an idle state never both snaps
            // and changes the flag through the second branch.
            if (!snapPending && RecyclerView.SCROLL_STATE_IDLE == newState) {
                int offsetToCenter = carouselLayoutManager.getOffsetToCenter();
                if (carouselLayoutManager.getOrientation() == RecyclerView.HORIZONTAL) {
                    recyclerView.smoothScrollBy(offsetToCenter, 0);
                } else {
                    recyclerView.smoothScrollBy(0, offsetToCenter);
                }
                snapPending = true;
            }
            if (RecyclerView.SCROLL_STATE_DRAGGING == newState || RecyclerView.SCROLL_STATE_SETTLING == newState) {
                snapPending = false;
            }
        } else {
            // With any other layout manager no snap is owed, so the flag is reset.
            snapPending = true;
        }
    }
}
