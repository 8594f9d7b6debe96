package com.nornenix.bookread.paragraphcomment;

import androidx.annotation.NonNull;

/**
 * Clears the reply input after a successful reply, which also closes the dialog.
 */
class ReplySuccessRunnable implements Runnable {
    @NonNull
    final ParagraphPanelSendReplyCallback callback;

    ReplySuccessRunnable(@NonNull final ParagraphPanelSendReplyCallback sendReplyCallback) {
        this.callback = sendReplyCallback;
    }

    @Override
    public void run() {
        // 清除输入内容
        callback.dialog.clearInput();
    }
}
