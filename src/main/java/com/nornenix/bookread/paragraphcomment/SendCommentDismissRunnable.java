/*
 * Dismisses the panel's dialog when the server rejects a new comment or returns no data; the send
 * callback runs it through runOnUiThread.
 */
package com.nornenix.bookread.paragraphcomment;

import androidx.annotation.NonNull;

class SendCommentDismissRunnable implements Runnable {
    @NonNull
    final ParagraphPanelSendChapterCommentCallback callback;

    SendCommentDismissRunnable(@NonNull final ParagraphPanelSendChapterCommentCallback sendChapterCommentCallback) {
        this.callback = sendChapterCommentCallback;
    }

    public void run() {
        this.callback.panel.dismissDialog();
    }
}
