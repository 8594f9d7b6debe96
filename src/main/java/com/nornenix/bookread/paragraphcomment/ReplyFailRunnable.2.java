package com.nornenix.bookread.paragraphcomment;

import androidx.annotation.NonNull;

/**
 * Closes the dialog after a failed reply. The typed input is not cleared.
 */
class ReplyFailRunnable implements Runnable {

    @NonNull
    final SendReplyCallback callback;

    ReplyFailRunnable(@NonNull final SendReplyCallback sendReplyCallback) {
        this.callback = sendReplyCallback;
    }

    @Override
    public void run() {
        callback.panel.dismissDialog();
    }
}
