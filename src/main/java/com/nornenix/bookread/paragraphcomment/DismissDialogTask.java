/*
 * Posted to the comment view's handler when a comment delete fails, so the view's dialog closes on
 * that handler's thread.
 */
package com.nornenix.bookread.paragraphcomment;

class DismissDialogTask implements Runnable {
    private final ParagraphViewDeleteCommentCallback callback;

    DismissDialogTask(ParagraphViewDeleteCommentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.view.dismissDialog();
    }
}
