/*
 * Callbacks for history and favourites changes and for refreshing the bookshelf.
 */
package com.nornenix.javascript;

public interface OnAddOrDeleteBookListener
{
    public void addBookToHistory();

    public void addBookToFavorites();

    public void removeBookFromFavorites();

    public void refreshBookshelf();
}
