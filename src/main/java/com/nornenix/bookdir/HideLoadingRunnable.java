package com.nornenix.bookdir;

/**
 * Ends the loading state once a directory response arrives, whatever its outcome.
 */
class HideLoadingRunnable implements Runnable {

    final DirectoryCallback callback;

    HideLoadingRunnable(DirectoryCallback directorycallback) {
        super();
        callback = directorycallback;

    }

    @Override
    public void run() {
        if (BookCatalogView.getRefreshLayout(callback.catalogView).isRefreshing()) {
            BookCatalogView.getRefreshLayout(callback.catalogView).refreshComplete();
        }
        // 0 and 8 are View.VISIBLE and View.GONE.
        if (BookCatalogView.getProgressBar(callback.catalogView).getVisibility() == 0) {
            BookCatalogView.getProgressBar(callback.catalogView).setVisibility(8);
        }
    }
}
