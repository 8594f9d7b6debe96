/*
 * Run on the UI thread after a reply is sent, asking the dialog that sent it to reload its
 * comments.
 */
package com.nornenix.bookread.paragraphcomment;

class RefreshWebTask implements Runnable {
    private final ParagraphViewSendReplyCallback callback;

    RefreshWebTask(ParagraphViewSendReplyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.dialog.refreshComments();
    }
}
