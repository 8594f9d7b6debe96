/*
 * Posted to the UI thread by DirectoryCallback after an incremental update has stored chapters, to
 * reload the catalog list.
 */
package com.nornenix.bookdir;

class RefreshListRunnable implements Runnable {

    final DirectoryCallback callback;

    RefreshListRunnable(DirectoryCallback directorycallback) {
        super();
        callback = directorycallback;

    }

    @Override
    public void run() {
        BookCatalogView.reloadChapterList(callback.catalogView);
    }
}
