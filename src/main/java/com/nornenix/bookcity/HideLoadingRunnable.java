/*
 * Ends the fragment's loading indicators; BookcityDataCallback posts it when a reply fails or has
 * no data.
 */
package com.nornenix.bookcity;

class HideLoadingRunnable implements Runnable {
    final BookcityDataCallback callback;

    HideLoadingRunnable(BookcityDataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.setLoadingState(false);
    }
}
