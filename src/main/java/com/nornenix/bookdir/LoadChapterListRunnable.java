/*
 * Loads a local book's chapter list through LocalBookDirView, then stores a LoaderCallbackRunnable
 * as the view's pending task and posts it to the UI thread unless the activity is finishing.
 */
package com.nornenix.bookdir;

class LoadChapterListRunnable implements Runnable {
    final LocalBookDirView view;

    LoadChapterListRunnable(LocalBookDirView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.loadChapterList();
        LocalBookDirView.setPendingTask(view, new LoaderCallbackRunnable(this));
        if(!LocalBookDirView.getActivity(view).isFinishing()) {
            LocalBookDirView.getActivity(view).runOnUiThread(LocalBookDirView.getPendingTask(view));
        }
    }
}
