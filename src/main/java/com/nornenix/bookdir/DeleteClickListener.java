/*
 * Handles a click on the delete confirmation. It builds the book's folder path from the prefix and
 * the chapter's BookId, then posts the deletion to the catalog list view's message queue.
 */
package com.nornenix.bookdir;

import android.view.View;

import com.nornenix.AppConstants;
import com.nornenix.view.TextConfirmDialog;

class DeleteClickListener implements View.OnClickListener {

    final ChapterDownloadMenuListener owner;
    final TextConfirmDialog bookDirItem;

    DeleteClickListener(ChapterDownloadMenuListener owner, TextConfirmDialog bookdiritem) {
        this.owner = owner;
        this.bookDirItem = bookdiritem;

    }

    @Override
    public void onClick(View view) {
        String filePath = AppConstants.FILE_PATH_PREFIX + owner.chapter.BookId;
        BookCatalogView.getListView(this.owner.chapterLongClickListener.catalogView)
                .post(new DeleteBookFolderRunnable(this, filePath));
    }

}
