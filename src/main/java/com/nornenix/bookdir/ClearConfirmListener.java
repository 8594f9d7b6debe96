/*
 * Confirms the clear option. It closes the confirmation dialog, empties the panel's adapter and
 * shows the panel's hint once the count is zero. It then clears stored bookmarks by the book id of
 * the bookmark the option dialog was opened for.
 */
package com.nornenix.bookdir;

import android.view.View;

import com.nornenix.app.AppGlobals;
import com.nornenix.view.TextConfirmDialog;

class ClearConfirmListener implements View.OnClickListener {
	final BookmarkOptionListener optionListener;
	final TextConfirmDialog dialog;

	ClearConfirmListener(BookmarkOptionListener optionListener, TextConfirmDialog dialog) {
		this.optionListener = optionListener;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.cancel();
		BookmarkPanel.getAdapter(optionListener.panel).clear();
		BookmarkPanel.setHintVisibility(optionListener.panel, BookmarkPanel.getAdapter(optionListener.panel).getCount() == 0 ? true : false);
		AppGlobals.getDataManager().clearBookmarks(optionListener.info.bookId);
	}
}
