/*
 * Runs when the clear-all confirmation is accepted. It closes the dialog, clears the adapter, sets
 * the empty hint from the remaining count, and then asks BookCacheManager to delete the bookmarks
 * stored under this bookmark's book id.
 */
package com.nornenix.bookdir;

import android.view.View;

import com.nornenix.app.BookCacheManager;
import com.nornenix.view.TextConfirmDialog;

class DeleteConfirmListener implements View.OnClickListener {
	/**
	 * Supplies the bookmark view and the bookmark whose bookId selects which bookmarks to delete.
	 */
	final BookmarkMenuListener outer;
	final TextConfirmDialog dialog;

	DeleteConfirmListener(BookmarkMenuListener menuListener,
			TextConfirmDialog confirmDialog) {
		this.outer = menuListener;
		this.dialog = confirmDialog;
	}

	@Override
	public void onClick(View v) {
		TextConfirmDialog confirmDialog = this.dialog;
		confirmDialog.cancel();
		BookmarkView.getAdapterOf(this.outer.bookmarkView)
				.clearItems();
		BookmarkMenuListener menuListener = this.outer;
		BookmarkView bookmarkView = menuListener.bookmarkView;
		boolean isEmpty;
		if (BookmarkView
				.getAdapterOf(menuListener.bookmarkView)
				.getCount() == 0) {
			isEmpty = true;
		} else {
			isEmpty = false;
		}
		BookmarkView.setHintVisibleFor(bookmarkView, isEmpty);
		// Deletion goes by book id, not by the single bookmark that opened the menu.
		BookCacheManager.getInstance().deleteBookmarks(this.outer.bookmark.bookId);
	}
}
