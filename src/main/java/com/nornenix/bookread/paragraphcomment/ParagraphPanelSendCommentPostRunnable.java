/*
 * Runs on the UI thread after a comment is posted. It clears the dialog's input and posts an
 * update event carrying the panel's paragraph index, group position and ccId.
 */
package com.nornenix.bookread.paragraphcomment;

import androidx.annotation.NonNull;

import org.greenrobot.eventbus.EventBusWrapper;
import org.greenrobot.eventbus.UpdateDataEvent;

class ParagraphPanelSendCommentPostRunnable implements Runnable {

    @NonNull private final ParagraphPanelSendChapterCommentCallback callback;

    ParagraphPanelSendCommentPostRunnable(
        @NonNull final ParagraphPanelSendChapterCommentCallback sendChapterCommentCallback) {
        this.callback = sendChapterCommentCallback;
    }

    @Override public void run() {
        callback.dialog.clearInput();
        UpdateDataEvent event = new UpdateDataEvent();
        event.setIndex(ParagraphCommentPanel.getPosition(this.callback.panel).index);
        event.setCcId(this.callback.ccId);
        event.setGroupPosition(ParagraphCommentPanel.getPosition(this.callback.panel).groupPosition);
        // ReplyEventRunnable uses the same code when no paragraph data came back.
        event.setCode("send_paragraph_comment");
        EventBusWrapper.post(event);
    }
}
