package com.nornenix.bookshelf;

/**
 * Lets a presenter redraw the bookshelf and update its empty-shelf hint.
 */
public interface BookcaseDataView {

	void refreshShelf();
	void updateEmptyHint();
}
