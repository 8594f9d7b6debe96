/*
 * Applies a confirmed comment deletion: it broadcasts an UpdateDataEvent, then removes the comment
 * from the panel's list and rebuilds the adapter.
 */
package com.nornenix.bookread.paragraphcomment;

import org.greenrobot.eventbus.EventBusWrapper;
import org.greenrobot.eventbus.UpdateDataEvent;

class DeleteCommentPostRunnable implements Runnable {
    @Override
    public void run() {
        UpdateDataEvent e = new UpdateDataEvent();
        e.setIndex(-1);
        e.setCcId(owner.comment.ID);
        e.setGroupPosition(owner.panel.groupPosition);
        e.setCode("send_paragraph_comment");
        // The false flag sets this event apart from the one sent after posting a comment, which
        // uses the same code but does not set the flag.
        e.setIsIncreasedComment(false);
        EventBusWrapper.post(e);

        if (owner.comment.replyExpand) {
            // The comment's hash is dropped from the expanded set before the adapter receives that
            // set, so no entry outlives its comment.
            ChapterCommentPanel.getExpandedReplies(owner.panel).remove(Integer.valueOf(owner.comment.hashCode()));
            owner.panel.adapter.setData(ChapterCommentPanel.getExpandedReplies(owner.panel));
        }

        // position is the index captured when the delete was requested.
        owner.panel.comments.remove(owner.position);
        owner.panel.adapter.refreshData(owner.panel.comments, ChapterCommentPanel.buildItems(owner.panel));
        owner.panel.adapter.notifyDataSetChanged();

    }

    DeleteCommentPostRunnable(DeleteCommentCallback owner) {
        super();
        this.owner = owner;
    }

    final DeleteCommentCallback owner;
}
