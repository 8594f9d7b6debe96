package com.nornenix.bookshelf.views;

import com.nornenix.app.webservice.Entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shelf refresh callbacks: the end of a pull to refresh, the redraw of a tab's shelf, the empty
 * shelf hint; onRefreshData carries the refreshed shelf contents and items, tagged with pType.
 */
public interface BookshelfRefreshListener {
    void onRefreshComplete();

    void onShelfRefreshed(int tab);

    void updateEmptyHint();

    void onRefreshData(int pType, ArrayList<Entity.Book> allBooksList, ArrayList<Entity.Book> recentReadList,
                       ArrayList<Entity.Book> membershipBooksList, List<Entity.BookFolder> folders,
                       HashMap<String, ArrayList<Entity.Book>> categoriesBooks, ArrayList<Entity.Book> items);
}
