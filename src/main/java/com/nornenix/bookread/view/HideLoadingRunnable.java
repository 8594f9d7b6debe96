/*
 * UI-thread task that dismisses the reader's loading dialog after a comment was sent successfully
 * but the reader has no read view to post to.
 */
package com.nornenix.bookread.view;

class HideLoadingRunnable implements Runnable {
    final SendChapterCommentCallback callback;

    HideLoadingRunnable(SendChapterCommentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        BookReadView.dismissLoadingDialog(callback.readView);
    }
}
