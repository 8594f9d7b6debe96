/*
 * Handles the server's answer to deleting a reply under a paragraph comment. Success needs error
 * 0, a response and a response Code of 0. It then shows a success toast and posts RemoveReplyTask
 * to the view's handler. On failure only a retry toast is shown: no dialog is closed and the local
 * list is left unchanged.
 */
package com.nornenix.bookread.paragraphcomment;

import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;

class ParagraphViewDeleteReplyCallback extends WebWrapper.DelReplyCb {
    final ParagraphCommentView view;
    final Entity.ReplyForPosition position;
    final int replyIndex;
    final int paragraphIndex;
    final int commentIndex;

    ParagraphViewDeleteReplyCallback(ParagraphCommentView view, Entity.ReplyForPosition position, int replyIndex,
            int paragraphIndex, int commentIndex) {
        super();
        this.view = view;
        this.position = position;
        this.replyIndex = replyIndex;
        this.paragraphIndex = paragraphIndex;
        this.commentIndex = commentIndex;
    }

    @Override
    public void onDelReply(int err, WebWrapper.DelReplyRsp response) {
        if (err == 0 && response != null && response.Code == 0) {
            view.showToast("删除成功");
            view.handler.post(new RemoveReplyTask(this));
        } else {
            view.showToast("删除失败，请重试");
        }
    }
}
