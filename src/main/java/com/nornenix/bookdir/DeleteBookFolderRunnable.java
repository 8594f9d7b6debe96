/*
 * Performs the deletion queued by DeleteClickListener. The directory at filePath is removed first.
 * If the catalog view still yields an activity, an anonymous runnable then checks the result on
 * that activity's UI thread. It cancels the confirmation dialog and refreshes the catalog adapter,
 * or it shows a failure toast.
 */
package com.nornenix.bookdir;

import com.nornenix.FileUtils;
import com.nornenix.ToastUtil;

/**
 * Deletes the book's folder, then updates the item on the UI thread.
 */
class DeleteBookFolderRunnable implements Runnable {

    final String filePath;
    final DeleteClickListener
            owner;

    DeleteBookFolderRunnable(DeleteClickListener deleteclicklistener, String filePath) {
        owner = deleteclicklistener;
        this.filePath = filePath;

    }

    @Override
    public void run() {
        FileUtils.deleteDirectory(filePath);
        // If no activity is available, the deletion still happens, but the dialog is not cancelled
        // and no toast is shown.
        if (BookCatalogView.getActivity(owner.owner.chapterLongClickListener.catalogView) != null) {
            BookCatalogView.getActivity(owner.owner.chapterLongClickListener.catalogView).runOnUiThread((new Runnable() {

                final DeleteBookFolderRunnable cancelRunnable;

                @Override
                public void run() {
                    // Success means the folder no longer exists; the result of deleteDirectory is
                    // not consulted.
                    if (!FileUtils.isFileExists(cancelRunnable.filePath)) {
                        // Cancels the TextConfirmDialog held by the listener, then redraws the
                        // catalog list.
                        cancelRunnable.owner.bookDirItem.cancel();
                        BookCatalogView.getAdapter(cancelRunnable.owner.owner.chapterLongClickListener.catalogView).notifyDataSetChanged();
                    } else {
                        ToastUtil.show("删除失败");
                    }
                }

            {
                // This instance initializer of the anonymous class stores the enclosing runnable
                // so its filePath and owner can be read from run().
                cancelRunnable = DeleteBookFolderRunnable.this;

            }
            }
            ));
        }
    }
}
