/*
 * Reacts to a choice in one bookmark's option dialog. Index 0 closes the dialog, removes the
 * bookmark at its position from the panel's adapter and deletes it through the data manager. Index
 * 1 closes the dialog and asks for confirmation before clearing. Any other index does nothing.
 */
package com.nornenix.bookdir;

import android.view.View;
import android.widget.AdapterView;

import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity;
import com.nornenix.view.BottomListDialog;
import com.nornenix.view.TextConfirmDialog;

class BookmarkOptionListener implements AdapterView.OnItemClickListener {
	final BookmarkPanel panel;
	final BottomListDialog dialog;
	final int position;
	final Entity.BookMarkInfo info;

	BookmarkOptionListener(BookmarkPanel panel, BottomListDialog dialog, int position, Entity.BookMarkInfo info) {
		this.panel = panel;
		this.dialog = dialog;
		this.position = position;
		this.info = info;
	}

	public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
		if (which == 0) { // delete
			dialog.cancel();
			BookmarkPanel.getAdapter(panel).removeItem(position);
			// This runs after the removal so the count is the new one, and a panel left empty gets
			// its hint shown.
			BookmarkPanel.setHintVisibility(panel, BookmarkPanel.getAdapter(panel).getCount() == 0 ? true : false);
			AppGlobals.getDataManager().deleteBookmark(info);
		} else if (which == 1) { // clear
			dialog.cancel();
			final TextConfirmDialog confirmDialog = new TextConfirmDialog(BookmarkPanel.getActivity(panel));
			confirmDialog.setTitle(R.string.title_dialog);
			confirmDialog.setMessage(R.string.ensure_clear_bookmark);
			// The confirm button hands off to ClearConfirmListener, which reads the panel and info
			// from this listener.
			confirmDialog.setPositiveButton(R.string.certain, new ClearConfirmListener(this, confirmDialog));
			confirmDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {

				public void onClick(View v) {
					confirmDialog.cancel();
				}
			});
			confirmDialog.show();
		}
	}
}
