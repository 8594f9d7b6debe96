/*
 * Dismisses the panel's dialog when posting a comment fails at the transport level; the send
 * callback runs it through the activity's runOnUiThread.
 */
package com.nornenix.bookread.paragraphcomment;

import androidx.annotation.NonNull;

class ParagraphPanelSendCommentFailRunnable implements Runnable {

    @NonNull
    private final ParagraphPanelSendChapterCommentCallback callback;

    ParagraphPanelSendCommentFailRunnable(@NonNull final ParagraphPanelSendChapterCommentCallback sendChapterCommentCallback) {
        this.callback = sendChapterCommentCallback;
    }

    @Override
    public void run() {
        callback.panel.dismissDialog();
    }
}
