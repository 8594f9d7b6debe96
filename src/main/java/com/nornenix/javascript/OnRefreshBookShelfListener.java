/*
 * Single callback asking the implementer to refresh the bookshelf.
 */
package com.nornenix.javascript;

public interface OnRefreshBookShelfListener
{
    public void refreshBookshelf();
}
