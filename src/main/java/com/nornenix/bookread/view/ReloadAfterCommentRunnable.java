package com.nornenix.bookread.view;

import com.nornenix.bookread.ReadPresenter;

/**
 * Closes the comment dialog, then reloads the reader's current chapter. The casts assume
 * the reader is a ReadPresenter.
 */
class ReloadAfterCommentRunnable implements Runnable {
    final SendChapterCommentCallback callback;

    ReloadAfterCommentRunnable(SendChapterCommentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.dialog.hideAndDismiss();
        ((ReadPresenter) BookReadView.getReader(callback.readView)).reloadCurrentChapter();
    }
}
