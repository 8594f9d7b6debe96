/*
 * Posted with a 2000 ms delay on the reader's view after a comment is accepted; it dismisses the
 * loading dialog and then shows the success toast.
 */
package com.nornenix.bookread.view;

class ShowPublishSuccessRunnable implements Runnable {
    final SendChapterCommentCallback callback;

    ShowPublishSuccessRunnable(SendChapterCommentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        BookReadView.dismissLoadingDialog(callback.readView);
        BookReadView.showToastFor(callback.readView, "发表成功");
    }
}
