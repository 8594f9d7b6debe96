/*
 * Runs when the tip popup opened by CommentPopupRunnable closes: it clears that line's highlight,
 * redraws the list's current pending line view and turns the comment bubble tip setting off, so
 * later scroll-idle checks no longer queue the tip.
 */
package com.nornenix.bookread.view.updown;

import android.widget.PopupWindow;

import com.nornenix.bookread.ReadSettings2;

class CommentPopupDismissListener implements PopupWindow.OnDismissListener {
    final TextLine line;
    final CommentPopupRunnable owner;

    CommentPopupDismissListener(CommentPopupRunnable runnable, TextLine v) {
        owner = runnable;
        line = v;
    }

    @Override
    public void onDismiss() {
        line.highlighted = false;
        UpDownExpandableListView.getPendingLineView(owner.listView).invalidate();

        ReadSettings2.getInstance().setCommentBubbleTipEnabled(false);
    }
}
