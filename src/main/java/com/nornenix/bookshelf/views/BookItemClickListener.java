package com.nornenix.bookshelf.views;

import android.view.View;

public interface BookItemClickListener {
    /**
     * Called with the clicked view and its position in the list.
     */
    void onItemClick2(View v, int position);
}
