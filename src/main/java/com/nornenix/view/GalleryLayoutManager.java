/*
 * attachToRecyclerView wires everything together: it installs this manager on the RecyclerView,
 * attaches the LinearSnapHelper and adds a scroll listener. Item transforms run on every scroll
 * step and after every layout pass. Selection runs when scrolling comes to rest and after a
 * programmatic scrollToPosition. selectedPosition remembers the last reported item, so the
 * selected listener fires only when the centred position changes. Listeners may be set before or
 * after attaching, since both fields are read afresh on each event.
 */
package com.nornenix.view;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the book city's covers out in one row, snaps the nearest cover to the centre and reports
 * it as selected. While scrolling, each visible item is handed to the transform listener with its
 * distance from the centre in item sizes (0 in the centre, -1/1 one item to the left/right).
 */
public class GalleryLayoutManager extends LinearLayoutManager {
    public interface ItemTransformListener {
        void transformItem(GalleryLayoutManager layoutManager, View item, float fraction);
    }

    public interface ItemSelectedListener {
        void onItemSelected(RecyclerView recyclerView, View item, int position);
    }

    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private RecyclerView recyclerView;
    private ItemTransformListener transformListener;
    private ItemSelectedListener selectedListener;
    /**
     * Starts at NO_POSITION, so the first centred item found is always reported, position 0
     * included.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public GalleryLayoutManager(int orientation) {
        super(null, orientation, false);
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setLayoutManager(this);
        // The same helper is used below both to find the centred child and to measure a child's
        // distance to the centre, so both agree on what centred means.
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                // Only the idle state selects, so drag and fling steps do not report every item
                // passed over.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    selectCenterItem();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                transformItems();
            }
        });
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        attachToRecyclerView(recyclerView);
    }

    public void setItemTransformListener(ItemTransformListener listener) {
        this.transformListener = listener;
    }

    public void setTransformListener(ItemTransformListener listener) {
        setItemTransformListener(listener);
    }

    public void setItemSelectedListener(ItemSelectedListener listener) {
        this.selectedListener = listener;
    }

    public void setSelectedListener(ItemSelectedListener listener) {
        setItemSelectedListener(listener);
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        if (recyclerView != null) {
            // After the jump the item is only on screen; snap it to the centre and select it.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // The post runs after the pending layout has placed the target;
                    // findViewByPosition returns null if it is still not laid out, and then only
                    // the selection step runs.
                    View view = findViewByPosition(position);
                    if (view != null) {
                        int[] distance = snapHelper.calculateDistanceToFinalSnap(GalleryLayoutManager.this, view);
                        if (distance != null) {
                            // The distance is the [x, y] pixel offset that would centre the view;
                            // scrolling by it also fires onScrolled, so the transforms follow.
                            recyclerView.scrollBy(distance[0], distance[1]);
                        }
                    }
                    selectCenterItem();
                }
            });
        }
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // Transforming here gives items their look on first display and after data changes, before
        // any scroll has happened.
        transformItems();
    }

    private void transformItems() {
        if (transformListener == null) {
            return;
        }
        boolean horizontal = getOrientation() == HORIZONTAL;
        float center = horizontal ? getWidth() / 2.0f : getHeight() / 2.0f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float size = horizontal ? child.getWidth() : child.getHeight();
            // Skips children not yet measured, which would otherwise divide by zero.
            if (size <= 0) {
                continue;
            }
            float childCenter = horizontal ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2.0f
                    : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2.0f;
            // Example: a width of 1080 gives a centre of 540; a 300-pixel child spanning 690 to
            // 990 has its centre at 840, so the fraction is (840 - 540) / 300 = 1.0.
            transformListener.transformItem(this, child, (childCenter - center) / size);
        }
    }

    private void selectCenterItem() {
        View view = snapHelper.findSnapView(this);
        if (view == null) {
            return;
        }
        int position = getPosition(view);
        // The same item snapping again after a small drag is not reported twice.
        if (position != selectedPosition) {
            selectedPosition = position;
            if (selectedListener != null) {
                selectedListener.onItemSelected(recyclerView, view, position);
            }
        }
    }
}
