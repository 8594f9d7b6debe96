/*
 * Closes the panel's dialog on the handler's thread after sending a reply fails.
 */
package com.nornenix.bookread.paragraphcomment;

class ReplyFailRunnable implements Runnable {
    @Override
    public void run() {
        owner.panel.dismissDialog();
    }

    ReplyFailRunnable(SendReplyCallback owner) {
        super();
        this.owner = owner;
    }

    final SendReplyCallback owner;
}
