/*
 * Runnable that logs and moves the reader to the next chapter through the read controller of the
 * loader held by a NextDirCallback.
 */
package com.nornenix.bookread;

import com.nornenix.Logger;

class NextChapterRetryRunnable implements Runnable {
    final NextDirCallback callback;

    NextChapterRetryRunnable(NextDirCallback cb) {
        this.callback = cb;
    }

    @Override
    public void run() {
        Logger.info(ChapterLoader.getLogger(this.callback.loader), "checkNextChapter---22222--->go to next chapter");
        ChapterLoader.getReadController(this.callback.loader).nextChapter();
    }
}
