/*
 * Callbacks for loading the bookshelf: the user, the shelf split into all, recent, membership and
 * per-key book lists plus folders, the start, end or failure of a load, and a plain book list.
 */
package com.nornenix.bookshelf.views;

import com.nornenix.app.webservice.Entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface BookshelfDataListener {
    void onUserLoaded(Entity.User user);

    void onShelfDataLoaded(ArrayList<Entity.Book> allBooksList, ArrayList<Entity.Book> recentReadList,
                           ArrayList<Entity.Book> membershipBooksList, List<Entity.BookFolder> folders,
                           HashMap<String, ArrayList<Entity.Book>> categoriesBooks);

    void onLoadStart();

    void onLoadFinish();

    void onLoadFailed();

    void onShelfBooks(ArrayList<Entity.Book> list);
}
