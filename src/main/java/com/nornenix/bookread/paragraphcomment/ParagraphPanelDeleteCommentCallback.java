/*
 * Handles the server's answer to deleting a top-level comment. A network error, a missing response
 * or a nonzero response code posts a dialog dismissal and shows a toast. Otherwise it posts
 * DeleteCommentRemoveRunnable, which removes the comment at position from the panel.
 */
package com.nornenix.bookread.paragraphcomment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;

class ParagraphPanelDeleteCommentCallback extends WebWrapper.DelCommentCb {

    @NonNull final ParagraphCommentPanel panel;

    @NonNull final Entity.ChapterComment comment;

    /**
     * Index of the comment in panel.comments, used later to remove it by position.
     */
    final int position;

    ParagraphPanelDeleteCommentCallback(@NonNull final ParagraphCommentPanel panel,
                          @NonNull final Entity.ChapterComment comment,
                          final int position) {
        this.panel = panel;
        this.comment = comment;
        this.position = position;
    }

    @Override
    public void onDelComment(int errCode, @Nullable final WebWrapper.DelCommentRsp rsp) {
        if ((errCode != 0) || rsp == null || rsp.Code != 0) {
            // (1) 网络异常或者服务器错误，隐藏对话框，给出提示
            this.panel.handler.post(new DeleteCommentFailRunnable(this));
            // The toast is shown straight from the callback, not through the handler post above.
            this.panel.showToast("\u5220\u9664\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
            return;
        }
        // (2) 删除成功，面板中移除这一条
        this.panel.handler.post(new DeleteCommentRemoveRunnable(this));
    }
}
