package com.nornenix.bookread.paragraphcomment;

/**
 * Success path of a reply; it reloads the dialog's comment list.
 */
class RefreshWebTask implements Runnable {
    private final SendReplyCallback callback;

    RefreshWebTask(SendReplyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.dialog.refreshComments();
    }
}
