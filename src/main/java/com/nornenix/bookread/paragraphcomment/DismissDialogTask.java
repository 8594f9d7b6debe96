package com.nornenix.bookread.paragraphcomment;

/**
 * Failure path of a comment delete; it only closes the dialog.
 */
class DismissDialogTask implements Runnable {
    private final DeleteCommentCallback callback;

    DismissDialogTask(DeleteCommentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.view.dismissDialog();
    }
}
