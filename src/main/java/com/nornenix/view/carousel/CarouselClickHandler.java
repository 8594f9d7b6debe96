/*
 * Routes each tap on a RecyclerView child to one of two abstract hooks, depending on whether the
 * tapped item's adapter position equals the position the carousel layout manager reports as
 * centred. The constructor builds one shared click listener. It then registers a child attach
 * listener that puts that click listener on each child as it attaches and removes it on detach.
 * Subclasses only implement the two callbacks, which receive the RecyclerView and layout manager
 * given at construction.
 */
package com.nornenix.view.carousel;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class CarouselClickHandler {

    @NonNull
    private final RecyclerView recyclerView;
    @NonNull
    private final CarouselLayoutManager layoutManager;

    @NonNull
    private final View.OnClickListener clickListener;

    protected CarouselClickHandler(@NonNull RecyclerView recyclerView, @NonNull CarouselLayoutManager layoutManager) {
        this.recyclerView = recyclerView;
        this.layoutManager = layoutManager;

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the holder has no current adapter position this is RecyclerView.NO_POSITION,
                // and the comparison below runs with that value.
                int touchedPosition = recyclerView.getChildViewHolder(v).getAdapterPosition();
                int centerPosition = layoutManager.getCenterItemPosition();

                if (touchedPosition == centerPosition) {
                    onCenterItemClick(recyclerView, layoutManager, v);
                } else {
                    onNonCenterItemClick(recyclerView, layoutManager, v);
                }
            }
        };

        // The attach listener only sees attach events after it is registered, so children already
        // attached get no click listener until they are attached again.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(clickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Clearing on detach stops a detached or recycled view from routing taps through
                // this handler.
                view.setOnClickListener(null);
            }
        });
    }

    protected abstract void onNonCenterItemClick(@NonNull RecyclerView recyclerView,
                                                 @NonNull CarouselLayoutManager layoutManager,
                                                 @NonNull View view);

    protected abstract void onCenterItemClick(@NonNull RecyclerView recyclerView,
                                              @NonNull CarouselLayoutManager layoutManager,
                                              @NonNull View view);
}
