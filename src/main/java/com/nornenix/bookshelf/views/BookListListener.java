/*
 * Single callback that hands over a loaded list of books.
 */
package com.nornenix.bookshelf.views;

import com.nornenix.app.webservice.Entity;

import java.util.ArrayList;

public interface BookListListener {
    void onBookList(ArrayList<Entity.Book> books);
}
