/*
 * Hides the load-more footer; RecommendCallback posts it for every recommendation reply.
 */
package com.nornenix.bookcity;

class HideLoadingViewRunnable implements Runnable {
    final RecommendCallback callback;

    HideLoadingViewRunnable(RecommendCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.hideLoadingView();
    }
}
