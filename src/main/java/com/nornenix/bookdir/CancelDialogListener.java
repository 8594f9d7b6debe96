/*
 * Closes the clear-bookmarks confirmation dialog without deleting anything when its negative
 * button is pressed.
 */
package com.nornenix.bookdir;

import android.view.View;

import com.nornenix.view.TextConfirmDialog;

class CancelDialogListener implements View.OnClickListener {
final BookmarkItemClickListener owner;
	@Override
	public void onClick(View v) {
		dialog.cancel();
	}
	final TextConfirmDialog dialog;
 CancelDialogListener( BookmarkItemClickListener clickListener,TextConfirmDialog dialog) {
	 owner=clickListener;
	 this.dialog= dialog;
}
}
