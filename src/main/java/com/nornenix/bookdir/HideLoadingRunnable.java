/*
 * Posted by DirectoryCallback to the UI thread before the response is examined. It completes an
 * active pull-to-refresh and hides a visible progress bar, so both indicators stop whatever the
 * outcome.
 */
package com.nornenix.bookdir;

import android.view.View;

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
        if (BookCatalogView.getProgressBar(callback.catalogView).getVisibility() == View.VISIBLE) {
            BookCatalogView.getProgressBar(callback.catalogView).setVisibility(View.GONE);
        }
    }
}
