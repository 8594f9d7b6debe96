/*
 * Runs on the panel's handler after a reply deletion succeeds: it lowers the parent comment's
 * reply count, drops the reply from its list and rebuilds the adapter's rows from the panel's
 * comments.
 */
package com.nornenix.bookread.paragraphcomment;

class DecrementReplyCountRunnable implements Runnable {
    @Override
    public void run() {
        owner.panel.comments.get(owner.parentPosition).ReplyCount--;
        // The count is clamped at zero, so a count already at 0 ends as 0 rather than -1.
        if (owner.panel.comments.get(owner.parentPosition).ReplyCount < 0) {
            owner.panel.comments.get(owner.parentPosition).ReplyCount = 0;
        }
        owner.position.replies.remove(owner.replyIndex);
        owner.panel.adapter.setData(ChapterCommentPanel.getExpandedReplies(owner.panel));
        owner.panel.adapter.refreshData(owner.panel.comments, ChapterCommentPanel.buildItems(owner.panel));
        owner.panel.adapter.notifyDataSetChanged();

    }

    DecrementReplyCountRunnable(DeleteReplyCallback owner) {
        super();
        this.owner = owner;
    }

    final DeleteReplyCallback owner;
}
