/*
 * Applies a successful comment deletion to the panel. It asks the panel to reload the affected
 * paragraph, drops the comment's reply-expand entry if it had one, removes the comment at the
 * recorded list position and refreshes the adapter with the shorter list.
 */
package com.nornenix.bookread.paragraphcomment;

import androidx.annotation.NonNull;

class DeleteCommentRemoveRunnable implements Runnable {
    @NonNull
    final ParagraphPanelDeleteCommentCallback callback;

    DeleteCommentRemoveRunnable(@NonNull final ParagraphPanelDeleteCommentCallback deleteCommentCallback) {
        this.callback = deleteCommentCallback;
    }

    @Override
    public void run() {
        callback.panel.loadSingleParagraph(ParagraphCommentPanel.getPosition(callback.panel).ChapterID, "" + ParagraphCommentPanel.getPosition(callback.panel).index, callback.comment.ID);
        if (callback.comment.replyExpand) {
            // remove expand state
            ParagraphCommentPanel.getExpandState(callback.panel).remove(Integer.valueOf(callback.comment.hashCode()));
            callback.panel.adapter.setReplyMap(ParagraphCommentPanel.getExpandState(callback.panel));
        }
        // Removes by index, so the list must be in the same order as when the delete was started.
        callback.panel.comments.remove(callback.position);
        callback.panel.adapter.setComments(callback.panel.comments, ParagraphCommentPanel.isAllCommentsLoaded(callback.panel));
        callback.panel.adapter.notifyDataSetChanged();
    }
}
