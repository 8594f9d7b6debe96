/*
 * Run on the UI thread when sending a reply fails, closing the comment view's progress dialog.
 */
package com.nornenix.bookread.paragraphcomment;

class DismissProgressTask implements Runnable {
    private final ParagraphViewSendReplyCallback callback;

    DismissProgressTask(ParagraphViewSendReplyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.view.dismissDialog();
    }
}
