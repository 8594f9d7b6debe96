/*
 * Fans one RecyclerView scroll listener out to a list of ScrollListener callbacks. The constructor
 * attaches a single listener to the view, which forwards each state change and scroll delta to
 * every registered callback in the order they were added.
 */
package com.nornenix.bookcity;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ScrollDispatcher {
    private RecyclerView recyclerView;
    private List<ScrollListener> listeners=new ArrayList<>();

    public ScrollDispatcher(RecyclerView recyclerView){
        this.recyclerView=recyclerView;
        // Attached once here, so later addScrollListener calls only grow the list and never touch
        // the view again.
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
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
        // Skips a listener already present, judged by equals, so no callback receives the same
        // event twice.
        if (!listeners.contains(listener)){
            listeners.add(listener);
        }
    }


    public interface ScrollListener{

        void onScrollStateChanged(final RecyclerView view, int scrollState);
        void onScrolled(final RecyclerView view, int dx, int dy);
    }
}
