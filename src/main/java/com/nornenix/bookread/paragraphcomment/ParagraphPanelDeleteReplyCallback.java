/*
 * Handles the server's answer to deleting a reply. On failure it only shows a toast and leaves the
 * dialog and list untouched. On success it shows a toast and posts
 * ParagraphPanelDecrementReplyCountRunnable, which reads position, reply and replyIndex to update
 * the list.
 */
package com.nornenix.bookread.paragraphcomment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;

class ParagraphPanelDeleteReplyCallback extends WebWrapper.DelReplyCb {
    @NonNull
    final ParagraphCommentPanel panel;
    /**
     * 主评论在列表中的位置
     */
    final int position;
    /**
     * Holder whose replies list contains the deleted reply at replyIndex.
     */
    final Entity.ReplyForPosition reply;
    final int replyIndex;

    ParagraphPanelDeleteReplyCallback(@NonNull final ParagraphCommentPanel panel,
                        final int position,
                        @NonNull final Entity.ReplyForPosition reply,
                        final int replyIndex) {
        this.panel = panel;
        this.position = position;
        this.reply = reply;
        this.replyIndex = replyIndex;
    }

    @Override
    public void onDelReply(int errCode, @Nullable final WebWrapper.DelReplyRsp rsp) {
        // A transport error, a null response and a nonzero server code are all treated as the same
        // failure.
        if (errCode != 0 || rsp == null || rsp.Code != 0) {
            panel.showToast("\u5220\u9664\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
            return;
        }

        // 删除成功，提示操作成功、删除列表中该子评论、更新界面
        panel.showToast("\u5220\u9664\u6210\u529f");
        panel.handler.post(new ParagraphPanelDecrementReplyCountRunnable(this));
    }
}
