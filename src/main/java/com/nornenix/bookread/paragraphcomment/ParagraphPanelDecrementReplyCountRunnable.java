/*
 * Applies a successful reply deletion on the panel's handler. It lowers the main comment's reply
 * count, removes the reply from its list and refreshes the adapter with the current expand state
 * and comments.
 */
package com.nornenix.bookread.paragraphcomment;

import androidx.annotation.NonNull;

import com.nornenix.app.webservice.Entity;

class ParagraphPanelDecrementReplyCountRunnable implements Runnable {
    @NonNull
    final ParagraphPanelDeleteReplyCallback callback;

    ParagraphPanelDecrementReplyCountRunnable(@NonNull final ParagraphPanelDeleteReplyCallback deleteReplyCallback) {
        this.callback = deleteReplyCallback;
    }

    public void run() {
        final Entity.ChapterComment mainCmt = callback.panel.comments.get(callback.position);
        -- mainCmt.ReplyCount;
        // The count is clamped, so a count already at 0 stays 0 instead of becoming -1.
        if (mainCmt.ReplyCount < 0) {
            mainCmt.ReplyCount = 0;
        }
        // Removes by index, so replyIndex must still point at the deleted reply.
        callback.reply.replies.remove(callback.replyIndex);
        // 更新列表
        callback.panel.adapter.setReplyMap(ParagraphCommentPanel.getExpandState(callback.panel));
        callback.panel.adapter.setComments(callback.panel.comments, ParagraphCommentPanel.isAllCommentsLoaded(callback.panel));
        callback.panel.adapter.notifyDataSetChanged();
    }
}
