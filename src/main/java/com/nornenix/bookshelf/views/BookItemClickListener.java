package com.nornenix.bookshelf.views;

import android.view.View;

public interface BookItemClickListener {
    /**
     * The more button of a shelf row was tapped: v is the row, and source tells which adapter
     * raised it, and so which holder the row's tag holds.
     */
    void onItemMoreClick(View v, int source);
}
