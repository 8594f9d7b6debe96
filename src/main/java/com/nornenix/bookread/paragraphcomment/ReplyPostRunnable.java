/*
 * Hides the reply dialog's progress indicator once a reply has been sent successfully.
 */
package com.nornenix.bookread.paragraphcomment;

class ReplyPostRunnable implements Runnable {
    @Override
    public void run() {
        owner.dialog.hideProgress();
    }

    ReplyPostRunnable(SendReplyCallback owner) {
        super();
        this.owner = owner;
    }

    final SendReplyCallback owner;
}
