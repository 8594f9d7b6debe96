package com.nornenix.bookread.view;

import com.nornenix.bookread.ReadPresenter;

/**
 * Closes the comment dialog, then reloads the reader's current chapter. The casts assume
 * the reader is a ReadPresenter.
 */
class ResumePlaybackRunnable implements Runnable {
    final SendChapterCommentCallback callback;

    ResumePlaybackRunnable(SendChapterCommentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.dialog.hideAndDismiss();
        ((ReadPresenter) BookReadView.getReader(callback.readView)).reloadCurrentChapter();
    }
}
