package com.nornenix.bookshelf;

/**
 * A shelf presenter that loads its books when asked.
 */
public interface ShelfDataLoader {

	void loadData();
}
