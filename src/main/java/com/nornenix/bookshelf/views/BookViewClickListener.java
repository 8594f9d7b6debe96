/*
 * Receives short and long clicks on a book view, v.
 */
package com.nornenix.bookshelf.views;

import android.view.View;

public interface BookViewClickListener {
    void onViewClick(View v);

    void onViewLongClick(View v);
}
