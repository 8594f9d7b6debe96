package com.nornenix.bookread.paragraphcomment;

import androidx.annotation.NonNull;

/**
 * Posted on a network failure or a missing response. It closes the dialog and keeps the input
 * text.
 */
class SendCommentFailRunnable implements Runnable {

    @NonNull
    private final SendChapterCommentCallback callback;

    SendCommentFailRunnable(@NonNull final SendChapterCommentCallback sendChapterCommentCallback) {
        this.callback = sendChapterCommentCallback;
    }

    @Override
    public void run() {
        callback.panel.dismissDialog();
    }
}
