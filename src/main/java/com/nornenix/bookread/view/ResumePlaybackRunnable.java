package com.nornenix.bookread.view;

import com.nornenix.bookread.ReadPresenter;

/**
 * Resumes the comment dialog, then turns the reader to its current chapter again. The casts assume
 * the reader is a ReadPresenter.
 */
class ResumePlaybackRunnable implements Runnable {
    final SendChapterCommentCallback callback;

    ResumePlaybackRunnable(SendChapterCommentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.dialog.resumePlayback();
        ((ReadPresenter) BookReadView.getReader(callback.readView)).turnToChapter(((ReadPresenter) BookReadView.getReader(callback.readView)).getCurrentChapter(), 0L, -100, true);
    }
}
