/*
 * Callback receiving the selected book and its index in the view flow.
 */
package com.nornenix.bookshelf;

import com.nornenix.app.webservice.Entity;

public interface BookSelectListener {
    public void onBookSelected(int indexInViewFlow, Entity.Book book);
}
