/*
 * Handles carousel taps so that tapping an off-centre item smooth-scrolls the RecyclerView to that
 * item, while tapping the centred item is passed to a caller-supplied listener. Building an
 * instance through create or a subclass runs the base constructor, which registers the attach
 * listener, so construction alone wires up every child attached afterwards.
 */
package com.nornenix.view.carousel;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class CarouselSnapClickHandler extends CarouselClickHandler {

    /**
     * Receives the RecyclerView and layout manager the handler was built with, plus the tapped
     * child view.
     */
    public interface OnCenterItemClickListener {
        void onItemClick(@NonNull RecyclerView recyclerView,
                         @NonNull CarouselLayoutManager carouselLayoutManager,
                         @NonNull View v);
    }

    @NonNull
    private final OnCenterItemClickListener centerListener;

    /**
     * The caller need not keep the returned handler: the listeners registered on the RecyclerView
     * hold a reference to it and keep it working.
     */
    public static CarouselSnapClickHandler create(@NonNull OnCenterItemClickListener centerListener,
                                                  @NonNull RecyclerView recyclerView,
                                                  @NonNull CarouselLayoutManager layoutManager) {
        return new CarouselSnapClickHandler(centerListener, recyclerView, layoutManager);
    }

    protected CarouselSnapClickHandler(@NonNull OnCenterItemClickListener centerListener,
                                       @NonNull RecyclerView recyclerView,
                                       @NonNull CarouselLayoutManager layoutManager) {
        super(recyclerView, layoutManager);
        this.centerListener = centerListener;
    }

    @Override
    protected void onNonCenterItemClick(@NonNull RecyclerView recyclerView,
                                        @NonNull CarouselLayoutManager layoutManager,
                                        @NonNull View v) {
        // This uses the layout manager's position for the view, while the base class compared the
        // adapter position when it chose this path.
        int touchedItemPosition = layoutManager.getPosition(v);
        recyclerView.smoothScrollToPosition(touchedItemPosition);
    }

    @Override
    protected void onCenterItemClick(@NonNull RecyclerView recyclerView,
                                     @NonNull CarouselLayoutManager layoutManager,
                                     @NonNull View v) {
        // A centred tap is only forwarded; no scrolling happens here.
        centerListener.onItemClick(recyclerView, layoutManager, v);
    }
}
