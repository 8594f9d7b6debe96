/*
 * After a comment is posted, hides the dialog's progress and broadcasts an UpdateDataEvent
 * carrying the ccId the callback was built with.
 */
package com.nornenix.bookread.paragraphcomment;

import org.greenrobot.eventbus.EventBusWrapper;
import org.greenrobot.eventbus.UpdateDataEvent;

class SendCommentPostRunnable implements Runnable {
    @Override
    public void run() {
        owner.dialog.hideProgress();
        UpdateDataEvent e = new UpdateDataEvent();
        e.setIndex(-1);
        e.setCcId(owner.ccId);
        // Uses the panel's startIndex as the group position, where deletion uses groupPosition.
        e.setGroupPosition(owner.panel.startIndex);
        e.setCode("send_paragraph_comment");
        EventBusWrapper.post(e);
    }

    SendCommentPostRunnable(SendCommentCallback owner) {
        super();
        this.owner = owner;
    }

    final SendCommentCallback owner;
}
