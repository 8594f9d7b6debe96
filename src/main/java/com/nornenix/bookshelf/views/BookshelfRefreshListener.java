package com.nornenix.bookshelf.views;

import com.nornenix.app.webservice.Entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Refresh lifecycle callbacks; onRefreshData carries the refreshed shelf contents and items,
 * tagged with pType.
 */
public interface BookshelfRefreshListener {
    void onRefreshStart();

    void onRefreshProgress(int progress);

    void onRefreshFinish();

    void onRefreshData(int pType, ArrayList<Entity.Book> allBooksList, ArrayList<Entity.Book> recentReadList,
                       ArrayList<Entity.Book> membershipBooksList, List<Entity.BookFolder> folders,
                       HashMap<String, ArrayList<Entity.Book>> categoriesBooks, ArrayList<Entity.Book> items);
}
