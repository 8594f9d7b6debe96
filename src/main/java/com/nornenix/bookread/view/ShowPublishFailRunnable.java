/*
 * UI-thread task queued when the server rejects a comment; it only dismisses the loading dialog,
 * and the toast is shown by the caller.
 */
package com.nornenix.bookread.view;

class ShowPublishFailRunnable implements Runnable {
    final SendChapterCommentCallback callback;

    ShowPublishFailRunnable(SendChapterCommentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        BookReadView.dismissLoadingDialog(callback.readView);
    }
}
