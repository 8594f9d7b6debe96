/*
 * Runs on the UI thread once a displayed chapter has loaded, dismissing the loader's progress
 * dialog and then refreshing the read controller.
 */
package com.nornenix.bookread;

class RefreshRunnable implements Runnable {

    final ChapterDetailCallback2 callback;

    RefreshRunnable(ChapterDetailCallback2 callback){
        this.callback=callback;
    }

    @Override
    public void run() {
        ChapterLoader.dismissProgressDialogFor(callback.loader);
        ChapterLoader.getReadController(callback.loader).refresh();
    }
}
