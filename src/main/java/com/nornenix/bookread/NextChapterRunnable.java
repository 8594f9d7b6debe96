/*
 * Runnable posted to the UI thread by NextChapterDirectoryCallback once a next chapter is known to
 * exist; it logs and calls nextChapter on the loader's read controller.
 */
package com.nornenix.bookread;

import com.nornenix.Logger;

class NextChapterRunnable implements Runnable {
    final NextChapterDirectoryCallback callback;

    NextChapterRunnable(NextChapterDirectoryCallback cb) {
        this.callback = cb;
    }

    @Override
    public void run() {
        Logger.info(ChapterLoader.getLogger(this.callback.loader), "checkNextChapter---22222--->go to next chapter");
        ChapterLoader.getReadController(this.callback.loader).nextChapter();
    }
}
