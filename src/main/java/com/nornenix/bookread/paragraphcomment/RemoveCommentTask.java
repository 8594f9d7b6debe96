/*
 * Applies a confirmed comment delete to the view's local data on its handler thread. It asks for
 * the paragraph to be reloaded, drops the comment and rebinds the adapter.
 */
package com.nornenix.bookread.paragraphcomment;

import com.nornenix.app.webservice.Entity;

import java.util.ArrayList;

class RemoveCommentTask implements Runnable {
    private final ParagraphViewDeleteCommentCallback callback;

    RemoveCommentTask(ParagraphViewDeleteCommentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // ChapterID and PID are read before the removals below, because the paragraph at
        // paragraphIndex may be taken out of the list.
        callback.view.loadSingleParagraph(
                callback.view.paragraphs.get(callback.paragraphIndex).ChapterID,
                callback.view.paragraphs.get(callback.paragraphIndex).PID,
                callback.comment.ID);

        if (callback.comment.replyExpand) {
            callback.view.replyPositions.remove(callback.expandKey);
        }
        ArrayList<Entity.ChapterComment> comments =
                callback.view.paragraphs.get(callback.paragraphIndex).Comments;
        comments.remove(callback.commentIndex);
        // A paragraph left with no comments is dropped. For example, a paragraph holding a single
        // comment at index 0 disappears, and every later paragraph shifts down by one.
        if (comments.size() == 0) {
            callback.view.paragraphs.remove(callback.paragraphIndex);
        }
        callback.view.paragraphAdapter.setData(callback.view.paragraphs, callback.view.replyPositions);
        callback.view.paragraphAdapter.notifyDataSetChanged();

    }
}
