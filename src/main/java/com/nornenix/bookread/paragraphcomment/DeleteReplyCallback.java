/*
 * Handles the server's answer to deleting one reply under a comment. On success it toasts and
 * posts DecrementReplyCountRunnable, which uses parentPosition to find the parent comment and
 * replyIndex to remove the reply from position's replies.
 */
package com.nornenix.bookread.paragraphcomment;

import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;

class DeleteReplyCallback extends WebWrapper.DelReplyCb {
    @Override
    public void onDelReply(int code, WebWrapper.DelReplyRsp rsp) {
        // Success needs a zero transport code, a non-null rsp and a zero rsp.Code.
        if (code == 0 && rsp != null && rsp.Code == 0) {
            panel.showToast("删除成功");
            panel.handler.post(new DecrementReplyCountRunnable(this));

        } else {
            panel.showToast("删除失败，请重试");
        }
    }

    DeleteReplyCallback(ChapterCommentPanel panel, int parentPosition, Entity.ReplyForPosition position, int replyIndex) {
        super();
        this.panel = panel;
        this.parentPosition = parentPosition;
        this.position = position;
        this.replyIndex = replyIndex;
    }

    final ChapterCommentPanel panel;
    final int parentPosition;
    final Entity.ReplyForPosition position;
    final int replyIndex;
}
