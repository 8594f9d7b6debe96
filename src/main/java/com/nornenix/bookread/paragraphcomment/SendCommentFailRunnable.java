/*
 * Dismisses the panel's dialog on the UI thread when the server rejects a new comment.
 */
package com.nornenix.bookread.paragraphcomment;

class SendCommentFailRunnable implements Runnable {
    @Override
    public void run() {
        owner.panel.dismissDialog();
    }

    SendCommentFailRunnable(SendCommentCallback owner) {
        super();
        this.owner = owner;
    }

    final SendCommentCallback owner;
}
