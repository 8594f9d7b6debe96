/*
 * Applies a confirmed reply delete on the view's handler thread. It removes the reply from its
 * position list and lowers the owning comment's ReplyCount by one (for example, 3 becomes 2). It
 * then rebinds the adapter and refreshes it.
 */
package com.nornenix.bookread.paragraphcomment;

class RemoveReplyTask implements Runnable {
    private final ParagraphViewDeleteReplyCallback callback;

    RemoveReplyTask(ParagraphViewDeleteReplyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.position.replies.remove(callback.replyIndex);
        callback.view.paragraphs.get(callback.paragraphIndex).Comments.get(
                callback.commentIndex).ReplyCount--;
        callback.view.paragraphAdapter.setData(callback.view.paragraphs,
                callback.view.replyPositions);
        callback.view.paragraphAdapter.notifyDataSetChanged();
    }
}
