/*
 * UI-thread task that dismisses the reader's loading dialog when sending a comment fails at the
 * request level, before any server code is read.
 */
package com.nornenix.bookread.view;

class HideProgressAfterSendRunnable implements Runnable {
    final SendChapterCommentCallback callback;

    HideProgressAfterSendRunnable(SendChapterCommentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        BookReadView.dismissLoadingDialog(callback.readView);
    }
}
