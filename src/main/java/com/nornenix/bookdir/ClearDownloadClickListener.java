/*
 * Handles the confirm button of the clear-downloads dialog by building the book's chapter-content
 * directory path and posting its deletion to the catalog list view.
 */
package com.nornenix.bookdir;

import android.view.View;

import com.nornenix.AppConstants;
import com.nornenix.view.TextConfirmDialog;

class ClearDownloadClickListener implements View.OnClickListener{
	final DownloadMenuListener outer;
	final TextConfirmDialog confirmDialog;
	
	ClearDownloadClickListener(DownloadMenuListener outer,TextConfirmDialog confirmDialog){
		this.outer = outer;
		this.confirmDialog = confirmDialog;
	}	
	
	public void onClick(View v) {
		final String path = AppConstants.CHAPTER_CONTENT_DIR
				+ outer.chapter.BookId;
		// Posting defers the deletion until after this click returns, running it later on the list
		// view's thread.
		BookCatalogView.getListView(outer.longClickListener.outer).post(new ClearDownloadRunnable(this,path));
	}
}
