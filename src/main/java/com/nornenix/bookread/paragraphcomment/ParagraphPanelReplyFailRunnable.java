/*
 * Dismisses the panel's dialog after a reply fails to send; ParagraphPanelSendReplyCallback posts
 * it to the panel's handler.
 */
package com.nornenix.bookread.paragraphcomment;

import androidx.annotation.NonNull;

class ParagraphPanelReplyFailRunnable implements Runnable {

    @NonNull
    final ParagraphPanelSendReplyCallback callback;

    ParagraphPanelReplyFailRunnable(@NonNull final ParagraphPanelSendReplyCallback sendReplyCallback) {
        this.callback = sendReplyCallback;
    }

    @Override
    public void run() {
        callback.panel.dismissDialog();
    }
}
