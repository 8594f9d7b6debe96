/*
 * Runs on the UI thread after a successful publish. It dismisses the comment dialog, adds one to
 * the comment total of the chapter found through the line's lineIndex and stores that total. It
 * then redraws the adapter's views.
 */
package com.nornenix.bookread.view.updown;

import com.nornenix.app.AppGlobals;

class UpdateCommentCountTask implements Runnable {
    UpdateCommentCountTask(SendCommentCallback outer) {
        this.outer = outer;
    }

    private final SendCommentCallback outer;

    @Override
    public void run() {
        outer.dialog.hideAndDismiss();
        ChapterPaginator group = UpDownMenu.adapter(outer.menu).getUpDownAdapter().getGroupItem(outer.line.lineIndex);
        if(group != null) {
            group.setCommentTotal(group.getCommentTotal() + 1);
            AppGlobals.getDataManager().updateChapterCommentCount(group.getCursor().getBookId(), group.getCursor().getId(), group.getCommentTotal());
        }
        UpDownMenu.adapter(outer.menu).invalidateViews();
    }
}
