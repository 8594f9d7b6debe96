package com.nornenix.bookdir;

import android.view.View;

import com.nornenix.view.BookDirItem;

/**
 * Negative button of the clear-all confirmation; it only closes that dialog.
 */
class CancelDialogListener implements View.OnClickListener {
final BookmarkItemClickListener owner;
	@Override
	public void onClick(View v) {
		dialog.cancel();
	}
	final BookDirItem dialog;
 CancelDialogListener( BookmarkItemClickListener clickListener,BookDirItem dialog) {
	 owner=clickListener;
	 this.dialog= dialog;
}
}
