/*
 * Handles the server's answer to deleting a paragraph comment. On success it toasts and posts
 * DeleteCommentPostRunnable to the panel's handler, which reads this object's panel, comment and
 * position; otherwise it shows a retry toast.
 */
package com.nornenix.bookread.paragraphcomment;

import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;

class DeleteCommentCallback extends WebWrapper.DelCommentCb {
    @Override
    public void onDelComment(int code, WebWrapper.DelCommentRsp rsp) {
        // A null rsp counts as failure, so rsp.Code is never read from a null response.
        if (code == 0 && rsp != null && rsp.Code == 0) {
            panel.showToast("删除成功");
            panel.handler.post(new DeleteCommentPostRunnable(this));
        } else {
            panel.showToast("删除失败，请重试");
        }
    }

    DeleteCommentCallback(ChapterCommentPanel panel, Entity.ChapterComment comment, int position) {
        super();
        this.panel = panel;
        this.comment = comment;
        this.position = position;
    }

    final ChapterCommentPanel panel;
    final Entity.ChapterComment comment;
    final int position;
}
