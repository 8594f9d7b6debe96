/*
 * Closes the panel's dialog after a comment deletion fails; the delete callback posts it to the
 * panel's handler, so the dismissal runs on that handler's thread.
 */
package com.nornenix.bookread.paragraphcomment;

import androidx.annotation.NonNull;

class DeleteCommentFailRunnable implements Runnable {

    @NonNull
    private final ParagraphPanelDeleteCommentCallback callback;

    DeleteCommentFailRunnable(@NonNull final ParagraphPanelDeleteCommentCallback deleteCommentCallback) {
        this.callback = deleteCommentCallback;
    }

    @Override
    public void run() {
        callback.panel.dismissDialog();
    }
}
