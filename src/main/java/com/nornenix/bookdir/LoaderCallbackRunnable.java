package com.nornenix.bookdir;

/**
 * UI-thread step queued by HideLoadingRunnable once the chapter list has loaded.
 */
class LoaderCallbackRunnable implements Runnable {
    final HideLoadingRunnable outer;

    LoaderCallbackRunnable(HideLoadingRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.view.reloadChapters();
    }
}
