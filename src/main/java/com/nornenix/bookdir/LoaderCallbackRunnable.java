package com.nornenix.bookdir;

/**
 * UI-thread step queued by LoadChapterListRunnable once the chapter list has loaded.
 */
class LoaderCallbackRunnable implements Runnable {
    final LoadChapterListRunnable outer;

    LoaderCallbackRunnable(LoadChapterListRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.view.reloadChapters();
    }
}
