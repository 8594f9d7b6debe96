/*
 * Run on the UI thread when the server rejects a comment; it hides loading while the callback
 * toasts the reason.
 */
package com.nornenix.bookread.view.updown;

class ShowPublishFailureTask implements Runnable {
    ShowPublishFailureTask(SendCommentCallback outer) {
        this.outer = outer;
    }

    private final SendCommentCallback outer;

    @Override
    public void run() {
        UpDownMenu.hideLoading(outer.menu);
    }
}
