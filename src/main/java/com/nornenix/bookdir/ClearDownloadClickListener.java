package com.nornenix.bookdir;

import android.view.View;

import com.nornenix.AppConstants;
import com.nornenix.view.BookDirItem;

class ClearDownloadClickListener implements View.OnClickListener{
	final DownloadMenuListener outer;
	final BookDirItem confirmDialog;
	
	ClearDownloadClickListener(DownloadMenuListener outer,BookDirItem confirmDialog){
		this.outer = outer;
		this.confirmDialog = confirmDialog;
	}	
	
	public void onClick(View v) {
		final String path = AppConstants.CHAPTER_CONTENT_DIR
				+ outer.chapter.BookId;
		BookCatalogView.getListView(outer.longClickListener.outer).post(new ClearDownloadRunnable(this,path));
	}
}
