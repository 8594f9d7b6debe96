/*
 * Relays scroll events of one RecyclerView to any number of ScrollListener callbacks. Building the
 * hub hooks one listener onto the view; that listener loops over the list and passes each state
 * change and dx/dy offset on, in the order callbacks were added.
 */
package com.nornenix.bookcity;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ScrollListenerHub {
    private RecyclerView recyclerView;
    private List<ScrollListener> listeners=new ArrayList<>();

    public ScrollListenerHub(RecyclerView recyclerView){
        this.recyclerView=recyclerView;
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Iterates the live list, so a callback that adds a new listener while being
                // notified makes the iterator throw ConcurrentModificationException.
                for (ScrollListener listener:listeners){
                    listener.onScrollStateChanged(recyclerView,newState);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                for (ScrollListener listener:listeners){
                    listener.onScrolled(recyclerView,dx,dy);
                }
            }
        });
    }

    public void addScrollListener(ScrollListener listener){
        // Duplicates are ignored by equals, keeping one delivery per callback.
        if (!listeners.contains(listener)){
            listeners.add(listener);
        }
    }


    public interface ScrollListener{

        void onScrollStateChanged(final RecyclerView view, int scrollState);
        void onScrolled(final RecyclerView view, int dx, int dy);
    }
}
