/*
 * Handles taps on the popup menu opened for one bookmark row. Menu row 0 deletes that bookmark
 * from the list and from BookCacheManager. Menu row 1 opens a confirmation dialog whose positive
 * button is a DeleteConfirmListener built from this listener.
 */
package com.nornenix.bookdir;

import android.view.View;
import android.widget.AdapterView;

import com.nornenix.R;
import com.nornenix.app.BookCacheManager;
import com.nornenix.app.webservice.Entity;
import com.nornenix.view.TextConfirmDialog;
import com.nornenix.view.ListDialog;

class BookmarkMenuListener implements AdapterView.OnItemClickListener {
	final BookmarkView bookmarkView;
	final ListDialog listDialog;
	/**
	 * Adapter row of the bookmark. The onItemClick parameter of the same name is the tapped menu
	 * row instead.
	 */
	final int position;
	final Entity.BookMarkInfo bookmark;

	BookmarkMenuListener(BookmarkView bookmarkView,
			ListDialog listDialog, int position, Entity.BookMarkInfo bookmark) {
		this.bookmarkView = bookmarkView;
		this.listDialog = listDialog;
		this.position = position;
		this.bookmark = bookmark;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ListDialog listDialog;
		BookCacheManager cacheManager;
		boolean isEmpty;

		// Other menu rows fall through with no action.
		switch (position) {
		case 0:
			this.listDialog.cancel();
			// The adapter count is read after the removal, so deleting the last bookmark shows the
			// empty hint.
			BookmarkView.getAdapterOf(this.bookmarkView).removeItem(this.position);
			if (BookmarkView.getAdapterOf(this.bookmarkView).getCount() == 0)
				isEmpty = true;
			else
				isEmpty = false;
			BookmarkView.setHintVisibleFor(this.bookmarkView, isEmpty);
			cacheManager = BookCacheManager.getInstance();
			cacheManager.deleteBookmark(this.bookmark);
			break;
		case 1:
			listDialog = this.listDialog;
			listDialog.cancel();
			final TextConfirmDialog confirmDialog = new TextConfirmDialog(
					BookmarkView.getActivityOf(this.bookmarkView));
			confirmDialog.setTitle(R.string.title_dialog);
			confirmDialog.setMessage(R.string.ensure_clear_bookmark);
			// This listener is passed along so the confirm action can reach its bookmarkView and
			// bookmark.
			confirmDialog.setPositiveButton(R.string.certain,
					new DeleteConfirmListener(this, confirmDialog));
			confirmDialog.setNegativeButton(R.string.cancel,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							confirmDialog.cancel();
						}
					});
			confirmDialog.show();
			break;
		}
	}
}
