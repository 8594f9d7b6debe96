/*
 * Handles the server's answer to deleting a paragraph comment. A delete counts as successful only
 * when the error is 0, the response exists and its Code is 0. In that case RemoveCommentTask
 * updates the local list on the view's handler thread. Otherwise the dialog is closed and a retry
 * toast is shown; only this failure path closes the dialog here.
 */
package com.nornenix.bookread.paragraphcomment;

import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;

class ParagraphViewDeleteCommentCallback extends WebWrapper.DelCommentCb {
    final ParagraphCommentView view;
    final int paragraphIndex;
    final Entity.ChapterComment comment;
    final String expandKey;
    final int commentIndex;

    ParagraphViewDeleteCommentCallback(ParagraphCommentView view, int paragraphIndex, Entity.ChapterComment comment,
            String expandKey, int commentIndex) {
        super();
        this.view = view;
        this.paragraphIndex = paragraphIndex;
        this.comment = comment;
        this.expandKey = expandKey;
        this.commentIndex = commentIndex;
    }

    @Override
    public void onDelComment(int err, WebWrapper.DelCommentRsp response) {
        if (err == 0 && response != null && response.Code == 0) {
            view.handler.post(new RemoveCommentTask(this));
        } else {
            view.handler.post(new DismissDialogTask(this));
            view.showToast("删除失败，请重试");
        }
    }
}
