/*
 * Handles the server's answer to posting a reply to a comment. On success it hides the dialog's
 * progress through the panel's handler and passes the returned reply to the panel via sendMessage.
 * On failure it dismisses the dialog and toasts a message.
 */
package com.nornenix.bookread.paragraphcomment;

import android.text.TextUtils;

import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentDialog;

class SendReplyCallback extends WebWrapper.SendReplyCb {
    @Override
    public void onSendReply(int code, WebWrapper.SendReplyRsp rsp) {
        if (code == 0 && rsp != null && rsp.Code == 0 && rsp.Data != null) {
            panel.handler.post(new ReplyPostRunnable(this));


            Entity.CommentReply reply = rsp.Data;
            // The reply is tagged with the parent index captured when the callback was built.
            reply.parentPos = parentPosition;
            panel.sendMessage(67371013, reply);
        } else {
            panel.handler.post(new ReplyFailRunnable(this));

            // rsp may be null on this path, so it is checked before Message is read.
            if (rsp != null && !TextUtils.isEmpty(rsp.Message)) {
                panel.showToast(rsp.Message);
            } else {
                panel.showToast("发表失败");
            }

        }
    }

    SendReplyCallback(ChapterCommentPanel panel, ParagraphCommentDialog dialog, int parentPosition) {
        super();
        this.panel = panel;
        this.dialog = dialog;
        this.parentPosition = parentPosition;
    }

    final ChapterCommentPanel panel;
    final ParagraphCommentDialog dialog;
    final int parentPosition;
}
