/*
 * Callbacks for paged book loading: a first or appended batch, completion, retry and clearing.
 */
package com.nornenix.bookshelf.views;

import com.nornenix.app.webservice.Entity;

import java.util.ArrayList;

public interface BookshelfLoadListener {
    void onBooksLoaded(ArrayList<Entity.Book> items);

    void onBooksAppended(ArrayList<Entity.Book> items);

    void onLoadDone();

    void onLoadRetry();

    void onLoadCleared();
}
