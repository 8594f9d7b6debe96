/*
 * Posted with a delay on the list view to open the paragraph-comment popup beside the first
 * visible line whose showComments is set. It refreshes the list's line snapshot when needed and
 * stops if that line's chapter load state is rejected by isNormalChapter. If the paragraph has
 * comments, it opens the popup over the line's comment marker; while the bubble tip setting is
 * still on, it highlights the line and opens the popup just past its last segment, with a listener
 * that undoes the highlight.
 */
package com.nornenix.bookread.view.updown;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.bookread.ReadSettings2;

class CommentPopupRunnable implements Runnable {
    final UpDownExpandableListView listView;

    CommentPopupRunnable(UpDownExpandableListView view) {
        listView = view;
    }

    @Override
    public void run() {
        // The pending line view comes from the snapshot, so the snapshot is rebuilt when it is
        // empty or held no showComments line; if none is found after that, there is nothing to
        // anchor a popup to.
        if (listView.visibleLines.isEmpty() || UpDownExpandableListView.getPendingLineView(listView) == null) {
            UpDownExpandableListView.refreshLines(listView);
        }

        if (UpDownExpandableListView.getPendingLineView(listView) == null) {
            return;
        }

        TextLine line = UpDownExpandableListView.getPendingLineView(listView).line;

        if (line != null) {
            if (!UpDownExpandableListView.isNormalChapterFor(listView, listView.upDownAdapter.getGroupItem(line.lineIndex).getCursor().getLoadState())) {
                return;
            }
        }

        if (line != null && line.paragraph != null) {
            if (line.paragraph.Count > 0 && line.commentBounds != null) {
                Rect pendingViewRect = new Rect();
                UpDownExpandableListView.getPendingLineView(listView).getGlobalVisibleRect(pendingViewRect);
                // commentBounds is relative to the line view, so only its horizontal edges are
                // shifted by the view's on-screen left, and the rectangle spans the view's full
                // visible height; e.g. bounds 600..660 in a view at left 20 give 620..680.
                Rect rect = new Rect(line.commentBounds.left + pendingViewRect.left,
                        pendingViewRect.top, line.commentBounds.right + pendingViewRect.left, pendingViewRect.bottom);
                UpDownExpandableListView.showCommentPopupAt(listView, UpDownExpandableListView.getPendingLineView(listView), rect, null);
                ReadSettings2.getInstance().setCommentBubbleTipEnabled(false);
            }
        }

        if (ReadSettings2.getInstance().isCommentBubbleTipEnabled() && line != null) {
            line.highlighted = true;
            UpDownExpandableListView.getPendingLineView(listView).invalidate();

            Rect pendingViewRect = new Rect();
            UpDownExpandableListView.getPendingLineView(listView).getGlobalVisibleRect(pendingViewRect);

            // 在LINE最后添加一个快捷评论入口
            Rect rect = new Rect();
            BitmapDrawable drawable = (BitmapDrawable) AppGlobals.getApplication().getResources().
                    getDrawable(R.drawable.paragraph_comment_brown);
            int width = drawable.getIntrinsicWidth();

            // Right-aligned lines get a slot 1.3 times the icon width, e.g. a 40 px icon gives 52
            // px.
            if (line.isRightAligned) {
                width = (int) (width * 1.3f);
            }

            // The slot starts one slot width past the end of the last segment, shifted to screen
            // x, and is one slot wide: end 500, width 40, view left 0 gives 540..580.
            rect.left = line.getLastSegment().end + width + pendingViewRect.left;
            rect.top = pendingViewRect.top;
            rect.right = rect.left + width;
            rect.bottom = pendingViewRect.bottom;

            // 评论区域为当前行的下一个字的位置 + width, 评论的y等当前行的y
            UpDownExpandableListView.showCommentPopupAt(listView, UpDownExpandableListView.getPendingLineView(listView), rect, new CommentPopupDismissListener(this, line));
        }
    }
}
